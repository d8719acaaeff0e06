/*
 * Turns the three broadcasts fired by the playback notification's buttons into PlayerController
 * calls: toggle play, next track, or stop. The cancel action also removes the notification through
 * MusicNotifier, using the application context rather than the receiving one.
 */
package com.torriro.eq.booster.offline.music.player.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torriro.eq.booster.offline.music.base.App;
import com.torriro.eq.booster.offline.music.player.PlayerController;

public class MusicNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action  = intent.getAction();
        // These action strings must match the ones set on the button PendingIntents in
        // MusicNotifier.
        if (action.equals("com.android.process.player.state")){
            PlayerController.getInstance().togglePlay();
        }else if (action.equals("com.android.process.player.next")){
            PlayerController.getInstance().next();
        }else if (action.equals("com.android.process.player.cancel")){
            PlayerController.getInstance().stop();
            // cancel also clears the stored notification, so the next update builds a fresh one.
            MusicNotifier.getInstance().cancel(App.getInstance());
        }
    }
}
