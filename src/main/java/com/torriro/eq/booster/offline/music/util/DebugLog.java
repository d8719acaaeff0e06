/*
 * Writes a debug message to Logcat at error level under a fixed tag.
 */
package com.torriro.eq.booster.offline.music.util;

import android.util.Log;

public class DebugLog {

    public static void logDebug(String msg) {
        Log.e("--WHAT--", msg);
    }
}
