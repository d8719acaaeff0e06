/*
 * Robolectric tests of the app's start. The splash screen asks for permissions, waits, then opens
 * the library, whose service connects the player controller. The other tests launch the splash
 * screen repeatedly and move the stored first-open time back in SharedPreferences. They check that
 * the analytics events the app writes to the log appear once per window of hours, reading them
 * back through events().
 */
package com.torriro.eq.booster.offline.music;

import static com.torriro.eq.booster.offline.music.NowPlayingTest.lastStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import com.torriro.eq.booster.offline.music.player.BridgeService;
import com.torriro.eq.booster.offline.music.player.PlayerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start (splash, permissions, library, player binding) and the daily-user events it logs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    private static final long HOUR = 3_600_000L;

    @Test
    public void splashAsksThenOpensLibraryWhoseServiceBindsThePlayer() throws Exception {
        AppHost.boot();
        AppHost.addSong(AppHost.musicDir(), "Morning Light", "Ada Lane", "First Album");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO)));
        // Permission is granted in the shadow and then reported to the splash screen, as the
        // system would do after its dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int[3] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so each of the
        // three permissions is reported as granted.
        splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        // At 1990 ms, nothing with a component has been started yet; 10 ms more, reaching 2000,
        // brings the library start and the splash finishing.
        AppHost.idleFor(1990);
        assertNull(lastStarted(splash.get()).getComponent());
        AppHost.idleFor(10);
        assertEquals(LocalMusicActivity.class.getName(), lastStarted(splash.get()).getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        AppHost.open(splash.get());
        // Opening the library starts BridgeService, which the following controller checks depend
        // on.
        assertNotNull(AppHost.running(BridgeService.class));
        // With its bridge the controller reads the player: its queue, its audio session, its state.
        assertNotNull(PlayerController.getInstance().getPlayingList());
        assertTrue(PlayerController.getInstance().getAudioSessionId() != -1);
        assertEquals("_music_stopped_", PlayerController.getInstance().getCurrentState());
    }

    @Test
    public void dailyUserEventsReachAnalyticsOncePerWindow() throws Exception {
        AppHost.boot();
        AppHost.start();
        // A first start logs no daily-user event.
        assertEquals(0, events().size());
        // The time stored by the first start is read back so that later moves are made relative to
        // it.
        long firstOpen = settings().getLong("openData", 0);
        firstOpenedHoursAgo(firstOpen, 30);
        launch();
        // Two launches in the same window give one event, not two.
        launch();
        assertEquals(Arrays.asList("secd_daily_user"), events());
        firstOpenedHoursAgo(firstOpen, 180);
        launch();
        launch();
        // At 180 hours the other event appears once, and the earlier event is not logged again.
        assertEquals(Arrays.asList("secd_daily_user", "sevd_daily_user"), events());
    }

    @Test
    public void dailyUserWindowsLeaveOutTheirBoundHours() throws Exception {
        AppHost.boot();
        // With the extra half hour, the cases sit at 24.5, 25.5, 47.5, 48.5, 168.5, 169.5, 191.5
        // and 192.5 hours; only the second and third of each group of four fall inside a window.
        long[] hours = {24, 25, 47, 48, 168, 169, 191, 192};
        String[] logged = {null, "secd_daily_user", "secd_daily_user", null, null, "sevd_daily_user", "sevd_daily_user", null};
        for (int i = 0; i < hours.length; i++) {
            SharedPreferences settings = settings();
            // Clearing the settings makes the next launch a first open, which stores a new time.
            settings.edit().clear().commit();
            launch();
            firstOpenedHoursAgo(settings.getLong("openData", 0), hours[i]);
            // The log is cleared so that only the event from the launch under test is read.
            ShadowLog.clear();
            launch();
            assertEquals("hour " + hours[i], logged[i] == null ? Arrays.asList() : Arrays.asList(logged[i]), events());
        }
    }

    private static void launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** Moves the first-open time that the app stored back, to half an hour past the given hour. */
    private static void firstOpenedHoursAgo(long firstOpen, long hours) {
        // For example, hours = 30 sets the stored time to firstOpen minus 30 h minus 1 800 000 ms,
        // which is 30.5 hours earlier, so no case lands exactly on an hour bound.
        settings().edit().putLong("openData", firstOpen - hours * HOUR - HOUR / 2).commit();
    }

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The analytics events that the stand-in wrote to the log. */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The "event " prefix is stripped from each log message, leaving the bare event name.
            events.add(item.msg.replace("event ", ""));
        }
        return events;
    }
}
