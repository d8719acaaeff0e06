// Stand-in for the ad SDK's lifecycle hooks com.android.client.b, called by SplashActivity.
// The SDK is not served by any registry; these hooks do nothing and show no ads.
package com.android.client;

import android.app.Activity;

/**
 * Lifecycle hooks of the ad SDK: a(Activity) on create, b(Activity) on resume, c() on pause,
 * a() on start and b() on stop.
 */
public final class b {
    private b() {
    }

    public static void a(Activity activity) {
    }

    public static void b(Activity activity) {
    }

    public static void c() {
    }

    public static void a() {
    }

    public static void b() {
    }
}
