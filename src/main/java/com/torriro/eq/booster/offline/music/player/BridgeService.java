/*
 * Service with no binder of its own that connects PlayerController to ERemotePlayerService. On API
 * 26 and up, onCreate first creates a notification channel and moves the service to the
 * foreground. It then registers the lock-screen and notification receivers and binds the player
 * service. When the bind completes, the AIDL Bridge goes to PlayerController, playListener is
 * registered, and the saved play mode and fade duration are pushed to the player. playListener
 * then relays progress, state, track and audio-session events to PlayerManager and refreshes
 * MusicNotifier. onDestroy undoes the bind, the listener and the receivers.
 */
package com.torriro.eq.booster.offline.music.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.torriro.eq.booster.offline.music.Bridge;
import com.torriro.eq.booster.offline.music.IMusicPlayListener;
import com.torriro.eq.booster.offline.music.LockScreenActivity;
import com.torriro.eq.booster.offline.music.MainActivity;
import com.torriro.eq.booster.offline.music.R;
import com.torriro.eq.booster.offline.music.base.App;
import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.player.e_player.ERemotePlayerService;
import com.torriro.eq.booster.offline.music.player.notification.MusicNotificationReceiver;
import com.torriro.eq.booster.offline.music.player.notification.MusicNotifier;
import com.torriro.eq.booster.offline.music.util.SettingsStore;

public class BridgeService extends Service {

    /**
     * Connect installs the bridge and listener in PlayerController; disconnect and onDestroy
     * remove both.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Bridge bridge = Bridge.Stub.asInterface(service);
            PlayerController.getInstance().setBridge(bridge);
            PlayerController.getInstance().addPlayListener(playListener);
            // Play mode and fade duration are sent in separate try blocks, so a failure sending
            // the mode still lets the fade duration be sent.
            try {
                // Falls back to "_music_mode_cycle_" when nothing is saved under "_music_mode_".
                bridge.setPlayMode(SettingsStore.getString(BridgeService.this, "_music_mode_", "_music_mode_cycle_"));

            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();

            }
            try {
                // Falls back to 0 when no fade duration has been saved.
                bridge.setFadeDuration(SettingsStore.getInt(BridgeService.this, "_key_music_fade_duration_", 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            PlayerController.getInstance().clearBridge();
            PlayerController.getInstance().removePlayListener(playListener);
        }
    };

    /**
     * AIDL stub that lets the player service call back into this service; it is registered with
     * PlayerController once the bridge connects.
     */
    private IMusicPlayListener playListener = new IMusicPlayListener.Stub() {
        @Override
        public void onProgressChanged(int progress, int duration) throws RemoteException {
            PlayerManager.getInstance().notifyProgressChanged(progress, duration);
        }

        @Override
        public void onStateChanged(String state) throws RemoteException {
            PlayerManager.getInstance().notifyStateChanged(state);
            // A "_music_stopped_" state skips the notification refresh.
            if(!state.equals("_music_stopped_"))
            MusicNotifier.getInstance().update(App.getInstance());
        }

        @Override
        public void onMusicChanged(Music data) throws RemoteException {
            PlayerManager.getInstance().notifyMusicChanged(data);
            // Unlike onStateChanged, this passes the new Music to MusicNotifier.update.
            MusicNotifier.getInstance().update(App.getInstance(), data);
        }

        @Override
        public void onAudioSessionChanged(int sessionId) throws RemoteException {
            PlayerManager.getInstance().notifyAudioSessionChanged(sessionId);
        }
    };

    private BroadcastReceiver lockScreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Any of the three actions registered in registerLockScreenReceiver can open the lock
            // screen.
            if (action.equals(Intent.ACTION_USER_PRESENT) || action.equals(Intent.ACTION_SCREEN_ON) ||
                    action.equals(Intent.ACTION_POWER_CONNECTED)) {
                try {
                    // Opens the lock screen only while there is a current track and the
                    // "_key_lock_screen_" setting, which defaults to true, is on.
                    if (PlayerController.getInstance().getCurrentMusic() != null && SettingsStore.getBoolean(context, "_key_lock_screen_", true)) {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                        // receiver's context, not from an activity.
                        Intent i = new Intent(context, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private MusicNotificationReceiver notificationReceiver = new MusicNotificationReceiver();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Clients that bind here receive no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels and the Notification.Builder(Context, String) constructor exist
        // only from API 26, so older devices skip the foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_02";
            // IMPORTANCE_LOW keeps this channel's notifications silent.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Music", NotificationManager.IMPORTANCE_LOW);

            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);

            Intent launchIntent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 1 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and
            // replaces its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_music_gray)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.app_name))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .build();
            // Notification id 2 runs this service in the foreground with the notification built
            // above.
            startForeground(2, notification);
        }

        // Both receivers registered here are unregistered in onDestroy, and unregisterReceiver
        // throws IllegalArgumentException for a receiver that was never registered.
        registerLockScreenReceiver();
        registerNotificationReceiver();
        bindPlayerService();
    }

    @Override
    public void onDestroy() {
        // Unbinding does not trigger onServiceDisconnected, so the listener and bridge are removed
        // from PlayerController explicitly below.
        unbindService(connection);
        super.onDestroy();
        PlayerController.getInstance().removePlayListener(playListener);
        PlayerController.getInstance().clearBridge();
        unregisterReceiver(lockScreenReceiver);
        unregisterReceiver(notificationReceiver);
    }

    private void bindPlayerService() {
        // BIND_AUTO_CREATE starts the player service if it is not running; the binder arrives in
        // connection.onServiceConnected.
        bindService(new Intent(this, ERemotePlayerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void registerLockScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        registerReceiver(lockScreenReceiver, filter);
    }

    private void registerNotificationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.process.player.state");
        filter.addAction("com.android.process.player.next");
        filter.addAction("com.android.process.player.cancel");
        registerReceiver(notificationReceiver, filter);
    }
}
