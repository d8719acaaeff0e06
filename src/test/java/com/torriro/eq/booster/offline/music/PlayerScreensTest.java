/*
 * Tests the screens that act on a playing song: the play-queue dialog, the status-bar
 * notification, the lock screen, and the sleep-timer and fade choices reached from the drawer.
 * Each test starts from the three-song library, usually with Bravo tapped. It then reads what
 * Robolectric's shadows expose: the latest dialog, the posted notification rebuilt from its
 * RemoteViews, the recorded started intents, and MediaPlayer volumes read by reflection. Screens
 * are opened with AppHost.open or PlaybackTest.openKept. coverAndReturn replays a pause-to-resume
 * cycle, so screens redraw their text before it is checked. Player state is read from the
 * PlayerController singleton.
 */
package com.torriro.eq.booster.offline.music;

import static com.torriro.eq.booster.offline.music.PlaybackTest.bar;
import static com.torriro.eq.booster.offline.music.PlaybackTest.coverAndReturn;
import static com.torriro.eq.booster.offline.music.PlaybackTest.library;
import static com.torriro.eq.booster.offline.music.PlaybackTest.openKept;
import static com.torriro.eq.booster.offline.music.PlaybackTest.seek;
import static com.torriro.eq.booster.offline.music.PlaybackTest.tap;
import static com.torriro.eq.booster.offline.music.PlaybackTest.tapRow;
import static com.torriro.eq.booster.offline.music.PlaybackTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.player.PlayerController;
import com.torriro.eq.booster.offline.music.player.e_player.ERemotePlayerService;
import com.torriro.eq.booster.offline.music.player.notification.MusicNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Play queue (job 9), notification (10), lock screen (11), sleep timer (15) and fade (16), each
 * reached from the library with "Bravo" playing.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    /**
     * Text colour of the queue row that is playing.
     */
    private static final int BLUE = Color.parseColor("#0092ff");
    /**
     * The Robolectric application, used to send broadcasts, get system services and inspect
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The library with "Bravo" playing. */
    private static LocalMusicActivity playing() throws Exception {
        LocalMusicActivity library = library();
        // Row 1 is Bravo, so every test that calls this starts with Bravo playing.
        tapRow((RecyclerView) library.findViewById(R.id.recyclerView), 1);
        return library;
    }

    /**
     * Keeps MainActivity's controller so tests can later cover and uncover the screen.
     */
    private static ActivityController<MainActivity> nowPlaying(LocalMusicActivity library) throws Exception {
        bar(library).performClick();
        return openKept(library);
    }

    /** Opens the drawer and gives the view with this id in its header. */
    private static View drawer(MainActivity main, int id) {
        // Clicking the menu opens the drawer. The header at index 0 holds the switches and state
        // texts looked up by id.
        main.findViewById(R.id.menu).performClick();
        return ((NavigationView) main.findViewById(R.id.navigation)).getHeaderView(0).findViewById(id);
    }

    private static View row(Dialog dialog, int position) {
        // Fails with NullPointerException if the dialog's list has not laid out that position.
        return ((RecyclerView) dialog.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int colour(View row) {
        return ((TextView) row.findViewById(R.id.title)).getCurrentTextColor();
    }

    private static String heading(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    private static Dialog queue(Activity main) {
        tap(main, "Play queue");
        // The dialog the tap just showed is the latest one Robolectric recorded.
        return ShadowDialog.getLatestDialog();
    }

    private static String state() {
        return PlayerController.getInstance().getCurrentState();
    }

    /** Queue Alpha, Bravo, Charlie, Alpha with Bravo playing; rows removed before the playing one. */
    @Test
    public void playQueueMarksPlaysRemovesAndClears() throws Exception {
        LocalMusicActivity library = playing();
        // Adds Alpha (row 0) to the queue, which makes four entries.
        Screens.rowMenu((RecyclerView) library.findViewById(R.id.recyclerView), 0, R.string.menu_add_to_queue);
        MainActivity main = nowPlaying(library).get();
        Dialog dialog = queue(main);
        assertEquals("Now playing (4)", heading(dialog));
        // Row 1, Bravo, is marked as playing and row 0 is not.
        assertEquals(BLUE, colour(row(dialog, 1)));
        assertEquals(Color.parseColor("#e6000000"), colour(row(dialog, 0)));
        // Removing Alpha at row 0, before the playing row, leaves 3 items.
        tap(row(dialog, 0), "Remove");
        assertEquals(3, ((RecyclerView) dialog.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        dialog.dismiss();
        tap(main, "Next");
        assertEquals("Charlie", text(main, R.id.title));

        dialog = queue(main);
        assertEquals("Now playing (3)", heading(dialog));
        // After that removal Bravo sits at row 0, and row 1 holds Charlie, which is now playing.
        assertEquals("Bravo", text(row(dialog, 0), R.id.title));
        assertEquals(BLUE, colour(row(dialog, 1)));
        tap(row(dialog, 0), "Remove");
        // Once Bravo is removed, row 1 is Alpha. Clicking it plays Alpha and closes the dialog.
        row(dialog, 1).performClick();
        AppHost.idle();
        assertFalse(dialog.isShowing());
        assertEquals("Alpha", text(main, R.id.title));

        dialog = queue(main);
        // Clearing closes the dialog, stops the player and empties the queue, so a reopened dialog
        // shows (0).
        dialog.findViewById(R.id.clearBtn).performClick();
        AppHost.idle();
        assertFalse(dialog.isShowing());
        assertEquals("_music_stopped_", state());
        assertEquals("Now playing (0)", heading(queue(main)));

        // songs queued after the clear play in turn, in single mode too
        RecyclerView songs = library.findViewById(R.id.recyclerView);
        // Alpha is queued again. Two mode taps move from cycle to single before Next plays it.
        Screens.rowMenu(songs, 0, R.string.menu_add_to_queue);
        tap(main, "Play mode");
        tap(main, "Play mode");
        tap(main, "Next");
        assertEquals("Alpha", text(main, R.id.title));
        // A third tap brings back cycle. Queuing Charlie (row 2) makes it the next song played.
        tap(main, "Play mode");
        Screens.rowMenu(songs, 2, R.string.menu_add_to_queue);
        tap(main, "Next");
        assertEquals("Charlie", text(main, R.id.title));
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification's view as the status bar shows it, or null. */
    private View notification() {
        // Reads notification id 1. apply inflates its RemoteViews into real views that can be read
        // and clicked, giving null when nothing is posted.
        Notification shown = shadowOf(manager()).getNotification(1);
        return shown == null ? null : shown.contentView.apply(app, null);
    }

    /** The bytes the notification's views take when posted. */
    private int notificationSize() {
        Parcel parcel = Parcel.obtain();
        // Writing the views to a parcel measures how much data they carry, so an equal size later
        // means repeated updates did not make them grow.
        shadowOf(manager()).getNotification(1).contentView.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        // The parcel comes from a pool, so it is returned once its size is read.
        parcel.recycle();
        return size;
    }

    private int playStatusIcon() {
        return shadowOf(((ImageView) notification().findViewById(R.id.playStatus)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsControlThePlayer() throws Exception {
        playing();
        assertEquals("Bravo", text(notification(), R.id.title));
        assertEquals("Bob", text(notification(), R.id.singer));
        assertEquals(R.mipmap.ic_notification_playing, playStatusIcon());
        // it updates quietly, and once round the three songs it takes no more room than before
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager().getNotificationChannel("channel_02").getImportance());
        int size = notificationSize();
        // Three Next clicks go Bravo, Charlie, Alpha and back to Bravo.
        for (int i = 0; i < 3; i++) {
            notification().findViewById(R.id.playNext).performClick();
            AppHost.idle();
        }
        assertEquals("Bravo", text(notification(), R.id.title));
        assertEquals(size, notificationSize());
        // the app's process starts anew while the player plays on: its notifier knows no song yet
        ReflectionHelpers.setStaticField(MusicNotifier.class, "instance", null);
        notification().findViewById(R.id.playStatus).performClick();
        AppHost.idle();
        assertEquals("_music_paused_", state());
        notification().findViewById(R.id.playNext).performClick();
        AppHost.idle();
        assertEquals("Charlie", text(notification(), R.id.title));
        notification().findViewById(R.id.playStatus).performClick();
        AppHost.idle();
        // The icon shows that the second play-status click left the player paused and updated the
        // notification.
        assertEquals(R.mipmap.ic_notification_paused, playStatusIcon());
        notification().findViewById(R.id.cancel).performClick();
        AppHost.idle();
        assertEquals("_music_stopped_", state());
        // Cancel stops the player and removes the notification.
        assertNull(notification());
    }

    /** The screen turns on; true if that opened the lock screen. */
    private boolean screenOnOpensLockScreen() {
        // Earlier intents are cleared, so only one started by this broadcast can match.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHost.idle();
        // peek leaves the intent recorded, so AppHost.open can still open that screen afterwards.
        Intent intent = shadowOf(app).peekNextStartedActivity();
        return intent != null && intent.getComponent().getClassName().equals(LockScreenActivity.class.getName());
    }

    @Test
    public void lockScreenControlsPlaybackAndSwipesAway() throws Exception {
        LocalMusicActivity library = library();
        // With no song chosen, turning the screen on opens no lock screen.
        assertFalse(screenOnOpensLockScreen());
        tapRow((RecyclerView) library.findViewById(R.id.recyclerView), 1);
        assertTrue(screenOnOpensLockScreen());
        Activity lock = AppHost.open(library);
        assertEquals("Bravo", text(lock, R.id.title));
        tap(lock, "Next");
        assertEquals("Charlie", text(lock, R.id.title));
        View toggle = lock.findViewById(R.id.playState);
        toggle.performClick();
        AppHost.idle();
        assertFalse(toggle.isSelected());
        toggle.performClick();
        AppHost.idle();
        assertTrue(toggle.isSelected());
        // Seeking to 60,000 ms and idling 2 s shows 1:01 or 1:02.
        seek((SeekBar) lock.findViewById(R.id.progress_seekbar), 60_000);
        AppHost.idleFor(2000);
        assertEquals("3:00", text(lock, R.id.duration));
        assertTrue(text(lock, R.id.current_time).matches("1:0[1-2]"));
        SeekBar volume = lock.findViewById(R.id.volume_seekbar);
        // Moving the volume bar to its maximum must set the music stream to its own maximum.
        volume.setProgress(volume.getMax());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        View window = lock.getWindow().getDecorView();
        int width = lock.getResources().getDisplayMetrics().widthPixels;
        // The swipe starts 10 px from the left edge. Moving to a quarter of the width keeps the
        // lock screen open; moving to 10 px from the right edge finishes it.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, width / 4, 400, 0));
        assertFalse(lock.isFinishing());
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, width - 10, 400, 0));
        assertTrue(lock.isFinishing());

        // switched off in the drawer
        View lockSwitch = drawer(nowPlaying(library).get(), R.id.lock_switch);
        lockSwitch.performClick();
        assertFalse(lockSwitch.isSelected());
        assertFalse(screenOnOpensLockScreen());
    }

    /** Picks a timer option (or types custom minutes into it) from the drawer and confirms. */
    private static TextView setTimer(ActivityController<MainActivity> main, int option, String minutes) {
        TextView timerState = (TextView) drawer(main.get(), R.id.timerState);
        ((View) timerState.getParent()).performClick();
        Activity timer = AppHost.open(main.get());
        timer.findViewById(option).performClick();
        if (minutes != null) {
            ((EditText) timer.findViewById(option)).setText(minutes);
        }
        tap(timer, "OK");
        assertTrue(timer.isFinishing());
        // The 30 s idle makes the minutes left round down. "999" shows as 719 min left, and on
        // reopening the field reads 720.
        AppHost.idleFor(30_000);
        coverAndReturn(main);
        return timerState;
    }

    @Test
    public void sleepTimerChoicesShowInTheDrawer() throws Exception {
        ActivityController<MainActivity> main = nowPlaying(playing());
        assertEquals("Off", ((TextView) drawer(main.get(), R.id.timerState)).getText().toString());
        // minutes left are whole minutes, rounded down
        assertEquals("719 min left", setTimer(main, R.id.editText, "999").getText().toString());
        ((View) drawer(main.get(), R.id.timerState).getParent()).performClick();
        Activity timer = AppHost.open(main.get());
        assertEquals("720", text(timer, R.id.editText));
        assertEquals(View.VISIBLE, timer.findViewById(R.id.tagCustom).getVisibility());
        timer.finish();
        // The 30-minute option, after the same 30 s idle, reads 29 min left.
        assertEquals("29 min left", setTimer(main, R.id.layoutTimer_30, null).getText().toString());
        assertEquals("_music_playing_", state());
    }

    @Test
    public void sleepTimerStopsPlaybackWhenItRunsOutUnlessTurnedOff() throws Exception {
        ActivityController<MainActivity> main = nowPlaying(playing());
        setTimer(main, R.id.editText, "1");
        // The 1-minute timer is turned off 30 s after being set, and the next 60 s pass with the
        // song still playing.
        setTimer(main, R.id.layoutNotOpen, null);
        AppHost.idleFor(60_000);
        assertEquals("_music_playing_", state());
        // A 2-minute timer idled 30 s reads 1 min left. Another 90 s makes two full minutes, and
        // playback stops.
        assertEquals("1 min left", setTimer(main, R.id.editText, "2").getText().toString());
        AppHost.idleFor(90_000);
        assertEquals("_music_stopped_", state());
        assertFalse(main.get().findViewById(R.id.playState).isSelected());
        coverAndReturn(main);
        // Once the timer has run out, the drawer shows Off again.
        assertEquals("Off", ((TextView) drawer(main.get(), R.id.timerState)).getText().toString());
    }

    /** The volumes of the player service's two engines, lower first. */
    private static float[] engineVolumes() {
        ERemotePlayerService service = AppHost.running(ERemotePlayerService.class);
        float[] volumes = new float[2];
        for (int i = 0; i < 2; i++) {
            // Both engines are read through private fields, and each engine's MediaPlayer gives
            // its left volume.
            Object engine = ReflectionHelpers.getField(service, i == 0 ? "leftPlayer" : "rightPlayer");
            volumes[i] = shadowOf((MediaPlayer) ReflectionHelpers.getField(engine, "mediaPlayer")).getLeftVolume();
        }
        // Sorting makes the result the same whichever engine is fading in.
        java.util.Arrays.sort(volumes);
        return volumes;
    }

    @Test
    public void fadeIsStoredPushedToThePlayerAndShownInSettings() throws Exception {
        MainActivity main = nowPlaying(playing()).get();
        ((View) drawer(main, R.id.fadeState).getParent()).performClick();
        ActivityController<Activity> settings = openKept(main);
        TextView fadeState = settings.get().findViewById(R.id.fadeState);
        assertEquals("Off", fadeState.getText().toString());
        ((View) fadeState.getParent()).performClick();
        Activity fade = AppHost.open(settings.get());
        // The test expects this option to show as 4 s once settings resume.
        fade.findViewById(R.id.layoutTimer_20).performClick();
        tap(fade, "OK");
        // Covering and uncovering settings makes it redraw the fade text.
        coverAndReturn(settings);
        assertEquals("4 s", fadeState.getText().toString());
        ((View) fadeState.getParent()).performClick();
        fade = AppHost.open(settings.get());
        // Reopening the fade screen marks the option that was stored.
        assertEquals(View.VISIBLE, fade.findViewById(R.id.layoutTimer_20_image).getVisibility());

        // the next song fades in over 4 s as the last one fades out (the host's frames now
        // follow the clock instead of running each animation through at once)
        ShadowChoreographer.setPaused(true);
        tap(main, "Next");
        // Ten 100 ms steps give 1 s of the 4 s fade.
        for (int i = 0; i < 10; i++) {
            AppHost.idleFor(100);
        }
        assertEquals(0.225f, engineVolumes()[0], 0.03f);
        assertEquals(0.775f, engineVolumes()[1], 0.03f);
        // Forty more steps bring the total to 5 s, past the fade's end, so the volumes settle at 0
        // and 1.
        for (int i = 0; i < 40; i++) {
            AppHost.idleFor(100);
        }
        float[] volumes = engineVolumes();
        assertEquals(0f, volumes[0], 0.001f);
        assertEquals(1f, volumes[1], 0.001f);
    }
}
