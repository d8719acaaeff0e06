/*
 * A service whose onBind returns null and that overrides no other lifecycle method.
 */
package com.torriro.eq.booster.offline.music.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class PlayNannyService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
