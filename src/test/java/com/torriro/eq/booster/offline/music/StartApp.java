/*
 * Runs as a JUnit test that launches the app under Robolectric over a music folder and prints the
 * titles the library lists. With no music.dir property, it adds three made-up songs. Otherwise,
 * each file in the given folder is copied into the app's music folder, replacing any file with the
 * same name, and then scanned.
 */
package com.torriro.eq.booster.offline.music;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start command (see README): launches the app under Robolectric over a folder of audio files
 * (-Dmusic.dir, default: a few made here) and prints the songs that the library lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.boot();
        // An absent property reads as empty, which selects the built-in songs.
        String given = System.getProperty("music.dir", "");
        File dir = AppHost.musicDir();
        if (given.isEmpty()) {
            AppHost.addSong(dir, "Morning Light", "Ada Lane", "First Album");
            AppHost.addSong(dir, "River Song", "Ben Ode", "Second Album");
            AppHost.addSong(dir, "Night Drive", "Ada Lane", "First Album");
        } else {
            for (File file : new File(given).listFiles()) {
                File copy = new File(dir, file.getName());
                Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                AppHost.scan(copy);
            }
        }
        LocalMusicActivity library = AppHost.start();
        AppHost.settle();
        RecyclerView list = library.findViewById(R.id.recyclerView);
        System.out.println("Library of " + library.getString(R.string.app_name) + ":");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Rows with no bound view holder print as "?" rather than failing the run.
            System.out.println("  " + (holder == null ? "?" : ((TextView) holder.itemView.findViewById(R.id.title)).getText()));
        }
        // Fails when the library lists no song, for example when the given folder held nothing
        // that the scan took.
        assertTrue(list.getAdapter().getItemCount() > 0);
    }
}
