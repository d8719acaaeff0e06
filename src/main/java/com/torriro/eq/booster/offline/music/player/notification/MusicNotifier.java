/*
 * Keeps one ongoing playback notification for the app, with a custom layout that shows the track's
 * title, singer and cover, plus play, next and cancel buttons. Both update methods hand their work
 * to MainThreadPoster. The first call, or the first after cancel, builds the channel, the builder
 * and the notification; later calls only rebuild the RemoteViews and post again under the same id.
 * The cover loads through Glide afterwards and is pushed in with a second notify, but only while
 * the stored music still has the same id.
 */
package com.torriro.eq.booster.offline.music.player.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.torriro.eq.booster.offline.music.MainActivity;
import com.torriro.eq.booster.offline.music.R;
import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.util.MainThreadPoster;
import com.torriro.eq.booster.offline.music.player.PlayerController;

/**
 * Holds one ongoing playback notification with id notificationId. The first update creates it;
 * later updates give it new RemoteViews.
 */
public class MusicNotifier{
    /**
     * Single shared instance, so the receiver and the player reach the same notification state.
     */
    private static MusicNotifier instance;
    /**
     * Null when nothing has been posted yet or after cancel; update uses this to choose between
     * creating and refreshing.
     */
    Notification notification             = null;
    /**
     * Every notify and cancel uses this id, so a later notify replaces the shown notification
     * instead of adding a second one.
     */
    int notificationId                    = 1;
    /**
     * Filled lazily by getNotificationManager and kept afterwards; cancel looks the service up on
     * its own.
     */
    NotificationManager notificationManager = null;
    /**
     * Must be the same in createChannel and createOreoBuilder, or on Android O and later the
     * notification is posted to a channel that does not exist.
     */
    String channelId              = "channel_02";
    String channelName            = "Music";
    /**
     * Track last given to update; buildRemoteViews reads its fields, and the cover callback
     * compares its id with the id it loaded for.
     */
    Music music                   = null;

    private MusicNotifier(){

    }

    public static MusicNotifier getInstance(){
        if (instance == null){
            synchronized (MusicNotifier.class){
                instance = new MusicNotifier();
            }
        }

        return instance;
    }

    /**
     * The music is stored inside the posted task, so stores and redraws happen in the order the
     * tasks run. With no music stored, buildRemoteViews fails on music.title and the exception is
     * caught here.
     */
    public void update(final Context context, final Music music){
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                MusicNotifier.this.music = music;
                try {
                    if (notification == null){
                        createNotification(context);
                    }else {
                        refreshContent(context);
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Redraws with the music already stored, so only state read at build time, such as the play or
     * pause icon, can change.
     */
    public void update(final Context context){
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (notification == null){
                        createNotification(context);
                    }else {
                        refreshContent(context);
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel(Context context){
        // Creating a channel again with the same id can lower its importance, never raise it.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        getNotificationManager(context).createNotificationChannel(channel);
    }

    private NotificationManager getNotificationManager(Context context){
        if (notificationManager == null){
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    public void cancel(Context context){
        NotificationManager manager = ( NotificationManager) context
                .getSystemService( Context.NOTIFICATION_SERVICE );
        manager.cancel(notificationId);
        notification = null;
    }

    /**
     * Used on Android O and later, where a builder must name a channel; ongoing and no auto cancel
     * keep the notification from being swiped away or dismissed on tap.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private Notification.Builder createOreoBuilder(Context context, PendingIntent intent){
        return new Notification.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_music_gray)
                .setContentIntent(intent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(true);
    }

    /**
     * Used below Android O, where there are no channels; the settings match the Oreo builder.
     */
    private NotificationCompat.Builder createCompatBuilder(Context context, PendingIntent intent){
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_music_gray)
                .setContentIntent(intent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(true);
    }

    /**
     * Tapping the notification opens MainActivity; with CLEAR_TOP and SINGLE_TOP an existing
     * MainActivity in the task is brought forward and reused instead of a new one being stacked.
     */
    private void createNotification(Context context) throws NullPointerException{
        Intent intentPlayer = new Intent(context, MainActivity.class);
        intentPlayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int requestCode = 1;
        PendingIntent pendingIntentPlayer = PendingIntent.getActivity(context,requestCode, intentPlayer, PendingIntent.FLAG_UPDATE_CURRENT );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createChannel(context);
            Notification.Builder builder = createOreoBuilder(context, pendingIntentPlayer);
            // The notification must exist before buildRemoteViews, which writes its contentView
            // and starts a cover load whose callback posts it.
            notification = builder.build();
            buildRemoteViews(context);
            getNotificationManager(context).notify(notificationId, notification);
        }else {
            NotificationCompat.Builder builder = createCompatBuilder(context, pendingIntentPlayer);
            notification = builder.build();
            buildRemoteViews(context);
            getNotificationManager(context).notify(notificationId, notification);
        }
    }

    /**
     * Builds a fresh RemoteViews on each call and attaches it to notification. Request codes 2, 3
     * and 4 keep the three button PendingIntents apart from each other and from the content
     * intent's 1.
     */
    private void buildRemoteViews(Context context) throws NullPointerException{
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        // Toggle play state when clicked the toggle button
        Intent intentToggle = new Intent("com.android.process.player.state");
        int requestCode = 2;
        PendingIntent pendingIntentToggle = PendingIntent.getBroadcast( context,requestCode, intentToggle, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.playStatus, pendingIntentToggle);

        // Play next music when clicked the next button
        Intent intentNext = new Intent("com.android.process.player.next");
        requestCode = 3;
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast( context, requestCode, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.playNext, pendingIntentNext);

        // Stop and cancel the notification when clicked the cancel button
        Intent intentCancel = new Intent("com.android.process.player.cancel");
        requestCode = 4;
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast( context, requestCode, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.cancel, pendingIntentCancel);

        // Set notification layout and information
        contentView.setTextViewText(R.id.title, music.title);
        contentView.setTextViewText(R.id.singer, music.author);
        contentView.setImageViewResource(R.id.cover,R.mipmap.ic_cover_music);

        // Set toggle button state
        contentView.setImageViewResource(R.id.playStatus, PlayerController.getInstance().getCurrentState().endsWith("_music_playing_") ? R.mipmap.ic_notification_playing : R.mipmap.ic_notification_paused);

        // Set cover when loaded a bit smaller bitmap
        loadCover(context, music.pic, music.id, contentView);

        // Apply view changing
        notification.contentView = contentView;
    }

    /**
     * Loads the cover asynchronously, scaled to 144 by 144 pixels; a null or empty url returns at
     * once and leaves the default cover set in buildRemoteViews.
     */
    private void loadCover(final Context context, String url, final String id, final RemoteViews views){
        if (url == null) return;
        try {
            if (url.length() == 0) return;
            Glide.with(context).load(url).asBitmap().override(144, 144).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                    try {
                        // Only apply the cover if the music has not changed meanwhile
                        if (id.equals(music.id)){
                            // After cancel the notification is null, so a late cover does not
                            // bring back a dismissed notification.
                            if (notification != null){
                                views.setImageViewBitmap(R.id.cover, bitmap);
                                // Setting the bitmap only changes the RemoteViews object, so the
                                // notification must be posted again to show it.
                                getNotificationManager(context).notify(notificationId, notification);
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }catch (OutOfMemoryError error){
                        error.printStackTrace();
                    } catch (RuntimeException error){
                        error.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps the same Notification object and only swaps its contentView; failures, including
     * running out of memory, are printed and leave the last posted version on screen.
     */
    private void refreshContent(Context context){
        try {
            // Builds new RemoteViews with the default cover first, so the previous track's art
            // does not stay while the new one loads, and a long-lived notification does not
            // carry every earlier update's actions and bitmaps.
            buildRemoteViews(context);
            getNotificationManager(context).notify(notificationId, notification);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
