// Stand-in for the ad SDK's com.android.client.AdManager, which is not served by any registry.
// Only the calls BaseActivity makes are here, and none of them shows an ad.
package com.android.client;

import android.app.Activity;
import android.content.Intent;

/**
 * Ad SDK entry point as the activities call it: lifecycle hooks and a full-screen ad request.
 */
public final class AdManager {
    private AdManager() {
    }

    /**
     * Settings passed to init; the stand-in has none.
     */
    public static class Config {
    }

    public static void init(Activity activity, Config config) {
    }

    /**
     * Requests the ad placed under the given name; no ad is shown.
     */
    public static void showAd(String placement) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause() {
    }

    public static void onStop() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
