package com.torriro.eq.booster.offline.music.util;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.torriro.eq.booster.offline.music.R;
import com.torriro.eq.booster.offline.music.bean.Music;

import java.util.UUID;

/**
 * Small app-wide helpers: songlist ids, sharing a song, time text, the store page and the ad
 * switch.
 */
public final class AppUtil {
    /**
     * The full-screen ad is requested on every activity start.
     */
    private static final boolean FULL_AD_ENABLED = true;

    private AppUtil() {
    }

    /**
     * A new id for a songlist, unique among the stored ones.
     */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Offers the song's file to other apps. The file goes out as its media store uri, since a
     * file:// uri may not leave the app.
     */
    public static void shareMusic(Context context, Music music) {
        final Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(music.id));
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final Intent chooser = Intent.createChooser(intent, context.getString(R.string.menu_share));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Milliseconds as m:ss, so 125000 gives "2:05".
     */
    public static String formatTime(int millis) {
        final int seconds = millis / 1000;
        final int rest = seconds % 60;
        return (seconds / 60) + (rest < 10 ? ":0" : ":") + rest;
    }

    /**
     * Opens the app's store page, or its web page when no store app answers.
     */
    public static void rateApp(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static boolean isFullAdEnabled() {
        return FULL_AD_ENABLED;
    }
}
