/*
 * Drives the music app under Robolectric through the songs tab, the bottom bar and the now-playing
 * screen, then checks titles, toggle selection, progress text and the shared PlayerController
 * state as taps and simulated time move on. The static helpers build a three-song library through
 * AppHost and find views by label or id. The helpers that tap also idle the main looper
 * afterwards, so posted work and song preparation have run before an assertion reads the screen.
 * Further screens are reached with AppHost.open or openKept, both of which follow the intent the
 * previous activity started. The last test uses AudioPlayer on its own, with a callback that
 * records each event as a word.
 */
package com.torriro.eq.booster.offline.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.player.PlayerController;
import com.torriro.eq.booster.offline.music.player.audio.AudioPlayer;
import com.torriro.eq.booster.offline.music.player.audio.PlaybackCallback;
import com.torriro.eq.booster.offline.music.player.e_player.ERemotePlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Playback (job 6), the play-mode and toggle rules it rests on, and AudioPlayer (job 21). The
 * static helpers serve PlayerScreensTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /** Starts the app over three songs and waits for the songs tab to list them. */
    static LocalMusicActivity library() throws Exception {
        // Boot comes before the songs are added. The order Alpha, Bravo, Charlie is what the tests
        // rely on when they tap row 1 for Bravo and row 2 for Charlie.
        AppHost.boot();
        AppHost.addSong(AppHost.musicDir(), "Alpha", "Ann", "One");
        AppHost.addSong(AppHost.musicDir(), "Bravo", "Bob", "Two");
        AppHost.addSong(AppHost.musicDir(), "Charlie", "Cid", "Three");
        // Without the settle, a row lookup could run before the list has been filled.
        LocalMusicActivity library = AppHost.start();
        AppHost.settle();
        return library;
    }

    /** Taps a row of a list; the player prepares the song as the looper idles. */
    static void tapRow(RecyclerView list, int row) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so a row
        // that is not yet shown fails here with NullPointerException.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        AppHost.idle();
    }

    /** The library's bottom bar, the last child of its layout. */
    static ViewGroup bar(Activity library) {
        // The content frame's first child is the activity's root layout. The bar is found by
        // position, so any view placed after the bar in that layout would be returned instead.
        ViewGroup root = (ViewGroup) ((ViewGroup) library.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) root.getChildAt(root.getChildCount() - 1);
    }

    /** Taps the view with this label (content description or text). */
    static void tap(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Both flags are set, so a label matches either a content description or a visible text.
        // Only the first match is clicked, and no match at all throws from get(0).
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION | View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        AppHost.idle();
    }

    /**
     * Searches the whole decor view, so views outside the content frame can be found too.
     */
    static void tap(Activity activity, String label) {
        tap(activity.getWindow().getDecorView(), label);
    }

    /**
     * Throws NullPointerException when no view under root has the id, and ClassCastException when
     * the view is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the activity that from started, keeping its controller to play its life cycle. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> openKept(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // opened only once. If nothing was started, the null intent fails at getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The cast is unchecked: a wrong T only shows up later as ClassCastException when the
        // controller's activity is used.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible in one call.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        AppHost.idle();
        return controller;
    }

    /** Another screen covers the activity and closes again, as Android runs it. */
    static void coverAndReturn(ActivityController<?> controller) {
        // Runs the full stop and restart path, so code that refreshes in onRestart, onStart or
        // onResume is exercised.
        controller.pause().stop().restart().start().resume();
        AppHost.idle();
    }

    /** Drags the seek bar to ms and lets go. */
    static void seek(SeekBar seekbar, int ms) {
        // Setting the progress from code does not count as a user drag, so the release callback is
        // called by hand afterwards, as lifting a finger would.
        seekbar.setProgress(ms);
        shadowOf(seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(seekbar);
        AppHost.idle();
    }

    private static String play(Activity main, String button) {
        tap(main, button);
        return text(main, R.id.title);
    }

    /**
     * Reads the state string of the controller singleton that every screen shares.
     */
    private static String state() {
        return PlayerController.getInstance().getCurrentState();
    }

    @Test
    public void playsFromTheSongsTabAndTheNowPlayingScreen() throws Exception {
        LocalMusicActivity library = library();
        ViewGroup bar = bar(library);
        View toggle = bar.findViewById(R.id.playState);
        tapRow((RecyclerView) library.findViewById(R.id.recyclerView), 1);
        assertEquals("Bravo", text(bar, R.id.title));
        assertEquals("Bob", text(bar, R.id.subtitle));
        assertTrue(toggle.isSelected());
        // Starting from Bravo in the default cycle mode, Next moves on to Charlie.
        tap(bar, "Next");
        assertEquals("Charlie", text(bar, R.id.title));
        // The toggle was selected while playing; this tap pauses the song.
        toggle.performClick();
        AppHost.settle();
        assertFalse(toggle.isSelected());
        ImageView cover = bar.findViewById(R.id.cover);
        // Glide fails the missing album art on its own threads, then shows the error image.
        for (int i = 0; i < 50 && cover.getDrawable() == null; i++) {
            AppHost.settle();
        }
        // The drawable that was finally set is identified by the resource it was built from.
        assertEquals(R.mipmap.bottom_cover, shadowOf(cover.getDrawable()).getCreatedFromResId());

        // Tapping the bar opens the now-playing screen and finishes the library behind it.
        bar.performClick();
        Activity main = AppHost.open(library);
        assertTrue(library.isFinishing());
        assertEquals("Charlie", text(main, R.id.title));
        assertEquals("Cid", text(main, R.id.subtitle));
        assertFalse(main.findViewById(R.id.playState).isSelected());
        tap(main, "Play or pause");
        // Three seconds of idling, less the time taken to start, leaves the progress at 0:02 or
        // 0:03.
        AppHost.idleFor(3000);
        assertTrue(main.findViewById(R.id.playState).isSelected());
        assertEquals("3:00", text(main, R.id.totalLength));
        assertTrue(text(main, R.id.currentProgress).matches("0:0[2-3]"));
        SeekBar seekbar = main.findViewById(R.id.seekbar);
        // The seek bar's maximum equals SONG_MS and the total reads 3:00, so SONG_MS is 180,000
        // ms.
        assertEquals(AppHost.SONG_MS, seekbar.getMax());
        // Seeking to 176,000 ms (2:56) and idling 2 s gives 2:57 or 2:58.
        seek(seekbar, AppHost.SONG_MS - 4000);
        AppHost.idleFor(2000);
        assertTrue(text(main, R.id.currentProgress).matches("2:5[7-8]"));
        // the song plays to its end and the next one (cycle: the first) starts
        AppHost.idleFor(3000);
        assertEquals("Alpha", text(main, R.id.title));
        // From Alpha, Next gives Bravo and Previous returns to Alpha.
        assertEquals("Bravo", play(main, "Next"));
        assertEquals("Alpha", play(main, "Previous"));

        ImageView mode = main.findViewById(R.id.playMode);
        // Starting from cycle, each tap advances the mode: random, then single, then cycle again.
        // The icon is checked after every tap.
        for (int icon : new int[] {R.drawable.ic_playmode_random, R.drawable.ic_playmode_single, R.drawable.ic_playmode_cycle}) {
            tap(main, "Play mode");
            assertEquals(icon, shadowOf(mode.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void playModesAtTheEndsOfTheList() throws Exception {
        LocalMusicActivity library = library();
        // Row 2 is Charlie, the last song, so both ends of the list are tested.
        tapRow((RecyclerView) library.findViewById(R.id.recyclerView), 2);
        bar(library).performClick();
        Activity main = AppHost.open(library);
        // cycle: next after the last wraps to the first, previous at the first stays there
        assertEquals("Alpha", play(main, "Next"));
        assertEquals("Alpha", play(main, "Previous"));
        // random: every pick is a song of the list
        tap(main, "Play mode");
        // Next and Previous alternate 12 times. Random picks can only be checked for membership in
        // the list.
        for (int i = 0; i < 12; i++) {
            assertTrue("Alpha Bravo Charlie".contains(play(main, i % 2 == 0 ? "Next" : "Previous")));
        }
        // single: next, previous and the end of the song replay the same one
        tap(main, "Play mode");
        String current = text(main, R.id.title);
        assertEquals(current, play(main, "Next"));
        assertEquals(current, play(main, "Previous"));
        // Seeking to 1 s before the end and idling 3 s lets the song finish and restart, so
        // progress reads 0:00 to 0:02.
        seek((SeekBar) main.findViewById(R.id.seekbar), AppHost.SONG_MS - 1000);
        AppHost.idleFor(3000);
        assertEquals(current, text(main, R.id.title));
        assertTrue(text(main, R.id.currentProgress).matches("0:0[0-2]"));
    }

    @Test
    public void playerServiceLeavesNoWorkBehindWhenDestroyedWhilePlaying() throws Exception {
        LocalMusicActivity library = library();
        tapRow((RecyclerView) library.findViewById(R.id.recyclerView), 1);
        AppHost.idleFor(2000);
        // onDestroy is called directly on the running service while the song plays.
        AppHost.running(ERemotePlayerService.class).onDestroy();
        AppHost.idleFor(2000);
        // A zero next-task time means nothing is left queued on the main looper, so destroying the
        // service must remove every runnable it posted.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void toggleFollowsThePlayerState() throws Exception {
        LocalMusicActivity library = library();
        View toggle = bar(library).findViewById(R.id.playState);
        // stopped with no song picked yet: nothing to replay
        toggle.performClick();
        AppHost.idle();
        assertEquals("_music_stopped_", state());
        tapRow((RecyclerView) library.findViewById(R.id.recyclerView), 1);
        // Ten seconds is enough for the song to be prepared and playing before the toggle pauses
        // it.
        AppHost.idleFor(10_000);
        toggle.performClick();
        AppHost.idle();
        assertEquals("_music_paused_", state());
        toggle.performClick();
        AppHost.idle();
        assertEquals("_music_playing_", state());
        // the notification's cancel stops the player; the toggle then replays the current song
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.process.player.cancel"));
        AppHost.idle();
        assertEquals("_music_stopped_", state());
        assertFalse(toggle.isSelected());
        toggle.performClick();
        AppHost.idle();
        assertTrue(toggle.isSelected());
        bar(library).performClick();
        Activity main = AppHost.open(library);
        // One second after the replay, progress of 0:00 or 0:01 shows the song restarted from its
        // beginning.
        AppHost.idleFor(1000);
        assertEquals("Bravo", text(main, R.id.title));
        assertTrue(text(main, R.id.currentProgress).matches("0:0[0-1]"));
        // a song whose file is gone leaves the player stopped
        new File(AppHost.musicDir(), "Charlie.mp3").delete();
        tap(main, "Next");
        assertEquals("_music_stopped_", state());
        assertFalse(main.findViewById(R.id.playState).isSelected());
    }

    @Test
    public void audioPlayerReportsItsLifeCycle() throws Exception {
        AppHost.boot();
        File song = AppHost.addSong(AppHost.musicDir(), "Alpha", "Ann", "One");
        final StringBuilder events = new StringBuilder();
        AudioPlayer player = new AudioPlayer(new PlaybackCallback() {
            public void onStarted() { events.append("started "); }
            public void onPaused() { events.append("paused "); }
            public void onStopped() { events.append("stopped "); }
            public void onCompleted() { events.append("completed "); }
            public void onError() { events.append("error "); }
        });
        Context context = RuntimeEnvironment.getApplication();
        // Null, empty and missing paths each report one error and start nothing.
        player.load(context, null);
        player.load(context, "");
        player.load(context, new File(song.getParentFile(), "Gone.mp3").getAbsolutePath());
        player.load(context, song.getAbsolutePath());
        AppHost.idle();
        assertTrue(player.isPlaying());
        assertEquals(AppHost.SONG_MS, player.getDuration());
        // Seeking to 60,000 ms and idling 1 s lands within 100 ms of 61,000.
        player.seekTo(60_000);
        AppHost.idleFor(1000);
        assertEquals(61_000, player.getPosition(), 100);
        player.pause();
        // The expected events hold only one "paused", so pausing an already paused player reports
        // nothing.
        player.pause();
        assertEquals(0, player.getPosition());
        player.play();
        player.stop();
        assertFalse(player.isPlaying());
        assertEquals("error error error started paused started stopped ", events.toString());
        // a stream goes through the cache proxy and plays to its end
        events.setLength(0);
        // A URL instead of a file path is loaded the same way. Idling for SONG_MS lets the stream
        // reach its end and report completion.
        player.load(context, "http://example.com/song.mp3");
        AppHost.idle();
        assertTrue(player.isPlaying());
        AppHost.idleFor(AppHost.SONG_MS);
        assertEquals("started completed ", events.toString());
    }
}
