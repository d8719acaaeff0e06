/*
 * Robolectric tests for the two screens reached from the drawer header's settings button: the
 * rescan screen and the privacy policy screen. On the rescan screen, a start/stop text runs a file
 * scan and shows a count. Files are written under external storage before the scan, so it has
 * something to find. settings() and open() tap buttons by the names of their click handlers and
 * return the activity that each tap starts.
 */
package com.torriro.eq.booster.offline.music;

import static com.torriro.eq.booster.offline.music.NowPlayingTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.view.PrivacyPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Settings from the now-playing drawer: the storage rescan and the privacy policy.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void rescanCountsMusicAndBringsNewFilesIntoTheLibrary() throws Exception {
        // Copied onto the phone without the system scanner noticing.
        write(new File(AppHost.musicDir(), "Fresh Tune.mp3"), 4096);
        MainActivity main = NowPlayingTest.nowPlaying(NowPlayingTest.start());
        Activity rescan = open(settings(main), "onScan");
        AppHost.settle();
        TextView count = rescan.findViewById(R.id.resultNum);
        TextView state = rescan.findViewById(R.id.scanState);
        // The scan run on opening reports three files, and its path text points into the Music
        // folder.
        assertEquals("3", count.getText().toString());
        assertTrue(((TextView) rescan.findViewById(R.id.scanPath)).getText().toString().startsWith("Scanning .../Music/"));
        assertEquals(rescan.getString(R.string.start_scan), state.getText().toString());
        // The state text starts a scan and stops it again.
        state.performClick();
        assertEquals(rescan.getString(R.string.stop_scan), state.getText().toString());
        state.performClick();
        assertEquals(rescan.getString(R.string.start_scan), state.getText().toString());
        assertEquals("0", count.getText().toString());
        AppHost.settle();

        LocalMusicActivity library = NowPlayingTest.library(main);
        AppHost.settle();
        // The new file is looked up by its title in the library list, which is reached from the
        // now-playing screen.
        NowPlayingTest.row(library.findViewById(R.id.recyclerView), "Fresh Tune");
    }

    @Test
    public void privacyPolicyOpensFromSettingsAndGoesBack() throws Exception {
        MainActivity main = NowPlayingTest.nowPlaying(NowPlayingTest.start());
        Activity policy = open(settings(main), "onPolicy");
        assertTrue(policy instanceof PrivacyPolicyActivity);
        // The policy text is checked by one of its headings, not in full.
        assertTrue(((TextView) policy.findViewById(R.id.policy)).getText().toString().contains("WHAT INFORMATION WE WILL COLLECT?"));
        button(policy.getWindow().getDecorView(), "onButtonBack").performClick();
        // Back finishes the policy screen rather than starting another screen.
        assertTrue(policy.isFinishing());
    }

    @Test
    public void scanTakesNonEmptyMusicFilesOutsideHiddenAndAndroidFolders() throws Exception {
        AppHost.boot();
        File root = Environment.getExternalStorageDirectory();
        // Seven files should count: an upper-case extension, a subfolder and a file at the storage
        // root are all included.
        String[] music = {"Music/a.MP3", "Music/b.wav", "Music/c.ogg", "Music/d.aac", "Music/e.ape",
                "Music/sub/f.flac", "g.m4a"};
        // Each of these is left out for one reason: it is zero bytes, has a non-music extension,
        // is a dot-named file or folder, or sits in an Android folder in either letter case.
        String[] skipped = {"Music/empty.mp3", "Music/notes.txt", "Music/clip.mp4", "Music/.h.mp3",
                ".secret/i.mp3", "ANDROID/j.mp3", "Android/media/k.mp3"};
        for (String path : music) {
            write(new File(root, path), 10);
        }
        for (String path : skipped) {
            // Only the name containing "empty" is written at zero bytes; every other file gets ten
            // bytes.
            write(new File(root, path), path.contains("empty") ? 0 : 10);
        }
        // Without storage permission the scan asks for it and does not run.
        Application app = RuntimeEnvironment.getApplication();
        RescanActivity rescan = (RescanActivity) AppHost.open(new Intent(app, RescanActivity.class));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(rescan).getLastRequestedPermission().requestedPermissions[0]);
        TextView state = rescan.findViewById(R.id.scanState);
        // The "off" tag shows that the scan did not start while the permission was missing.
        assertEquals("off", state.getTag());
        AppHost.settle();
        // Settling still leaves the count at 0, so nothing was scanned without the permission.
        assertEquals("0", ((TextView) rescan.findViewById(R.id.resultNum)).getText().toString());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        state.performClick();
        AppHost.settle();
        // Once access is granted, a tap runs the scan, which finds exactly the seven music files.
        assertEquals("7", ((TextView) rescan.findViewById(R.id.resultNum)).getText().toString());
    }

    private static Activity settings(MainActivity main) {
        // The settings button sits in the navigation drawer's first header view, not in the
        // activity layout.
        View header = ((NavigationView) main.findViewById(R.id.navigation)).getHeaderView(0);
        button(header, "OnSettings").performClick();
        return AppHost.open(main);
    }

    /** Taps the button with the given handler and returns the screen it opens. */
    private static Activity open(Activity from, String handler) {
        button(from.getWindow().getDecorView(), handler).performClick();
        return AppHost.open(from);
    }

    private static void write(File file, int size) throws IOException {
        // Parent folders are created first so that nested paths such as Music/sub can be written;
        // the file then holds size bytes, all zero.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
