/*
 * Application class that installs MultiDex when its base context is attached and, in every process
 * except the player process, stores itself as the static instance. In the player process, and
 * before onCreate has run, getInstance returns null.
 */
package com.torriro.eq.booster.offline.music.base;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import java.util.List;

public class App extends MultiDexApplication {
    private static App instance;

    public static App getInstance() {
        return App.instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // the player runs in its own process and does not set the shared instance
        if (this.getProcessName(this).equals("com.torriro.eq.booster.offline.music:player")) {
            return;
        }
        App.instance = this;
    }

    @Override
    protected void attachBaseContext(final Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    /**
     * Looks up this process's name by matching its pid in the running-process list. It returns an
     * empty string when that list is null or no entry with a non-empty name matches, and onCreate
     * then treats the process as a non-player one.
     */
    private String getProcessName(final Context context) {
        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return "";
        }
        for (final ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            if (info.pid == android.os.Process.myPid() && !TextUtils.isEmpty(info.processName)) {
                return info.processName;
            }
        }
        return "";
    }
}
