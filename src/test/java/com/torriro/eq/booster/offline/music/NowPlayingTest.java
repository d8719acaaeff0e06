/*
 * Drives the now-playing screen through its real views under Robolectric. Each test boots the app
 * over two songs with start, reaches MainActivity through the library's bottom bar, then clicks
 * views and checks the database, the player controller, settings and started intents. Buttons are
 * found by the handler name their layout declares rather than by id, through button, which walks
 * the view tree and reads the framework's private listener fields. Dialogs are read back from
 * ShadowDialog's latest dialog, so each lookup has to follow the click that opened it. The static
 * helpers are package-visible, and LibraryTest's scroll check is reused here.
 */
package com.torriro.eq.booster.offline.music;

import static com.torriro.eq.booster.offline.music.Screens.answer;
import static com.torriro.eq.booster.offline.music.Screens.rowMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.bean.Songlist;
import com.torriro.eq.booster.offline.music.db.DatabaseManager;
import com.torriro.eq.booster.offline.music.dialog.CreateFolderDialog;
import com.torriro.eq.booster.offline.music.dialog.InputDialog;
import com.torriro.eq.booster.offline.music.dialog.RateDialog;
import com.torriro.eq.booster.offline.music.player.PlayerController;
import com.torriro.eq.booster.offline.music.util.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The now-playing screen (MainActivity), reached from the library's bottom bar after a song is
 * tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    /**
     * The songlist id that the heart writes to and removes from, as the containsMusic checks below
     * show.
     */
    private static final String FAVOURITES = "0x0x0x0x0x0x0x0x";

    @Test
    public void showsSongHeartSonglistsDrawerAndPages() throws Exception {
        MainActivity main = playAndOpen();
        TextView title = main.findViewById(R.id.title);
        assertEquals("Morning Light", title.getText().toString());
        assertEquals("Ada Lane", ((TextView) main.findViewById(R.id.subtitle)).getText().toString());
        // Id of the song that playAndOpen tapped; the database checks and the share stream's end
        // are all matched against it.
        String id = PlayerController.getInstance().getCurrentMusic().id;

        // The heart adds the song to the favourites and takes it out again.
        View heart = main.findViewById(R.id.ic_love);
        heart.performClick();
        assertTrue(heart.isSelected());
        assertTrue(DatabaseManager.getInstance().containsMusic(main, FAVOURITES, id));
        heart.performClick();
        assertFalse(heart.isSelected());
        assertFalse(DatabaseManager.getInstance().containsMusic(main, FAVOURITES, id));

        // The songlist dialog creates a list, then adds the song to it.
        View root = main.getWindow().getDecorView();
        // The handler name stands in for an id here. With only the favourites list present, the
        // dialog's positive button leads on to a name input.
        button(root, "onCreateFolder").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CreateFolderDialog);
        dialog.findViewById(R.id.positive).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input instanceof InputDialog);
        ((EditText) input.findViewById(R.id.edittext)).setText("Road Trip");
        input.findViewById(R.id.positive).performClick();
        // songlistId throws when no list has this title, so this line also proves the list was
        // created.
        String roadTrip = songlistId("Road Trip");
        button(root, "onCreateFolder").performClick();
        dialog = ShadowDialog.getLatestDialog();
        // The dialog fills its list after it opens; settling first lets row find bound view
        // holders.
        AppHost.settle();
        row(dialog.findViewById(R.id.recyclerView), "Road Trip").performClick();
        // Tapping a songlist row both adds the song and closes the dialog.
        assertFalse(dialog.isShowing());
        assertEquals(id, DatabaseManager.getInstance().queryMusics(main, roadTrip).get(0).id);
        // Adding it to the favourites through the dialog lights the heart when it closes.
        button(root, "onCreateFolder").performClick();
        dialog = ShadowDialog.getLatestDialog();
        AppHost.settle();
        row(dialog.findViewById(R.id.recyclerView), main.getString(R.string.default_songlist)).performClick();
        // The heart updates from work posted when the dialog closes, so the looper must run before
        // it is checked.
        AppHost.idle();
        assertTrue(heart.isSelected());
        // The dialog's row menu renames a songlist and deletes it.
        button(root, "onCreateFolder").performClick();
        dialog = ShadowDialog.getLatestDialog();
        AppHost.settle();
        RecyclerView lists = dialog.findViewById(R.id.recyclerView);
        // Position 1 holds the list made above, with the favourites list at 0; the rename check
        // confirms this by comparing ids.
        rowMenu(lists, 1, R.string.menu_rename);
        answer("Long Road");
        // Renaming keeps the id, so the old id now maps to the new title.
        assertEquals(roadTrip, songlistId("Long Road"));
        rowMenu(lists, 1, R.string.menu_delete);
        assertEquals(1, lists.getAdapter().getItemCount());
        // The adapter and the database both drop to one list, which leaves only the favourites.
        assertEquals(1, DatabaseManager.getInstance().querySonglists(main).size());
        dialog.dismiss();

        // The drawer: settings, timer, lock-screen switch, rate and share.
        main.findViewById(R.id.menu).performClick();
        // The drawer slides open over time, so a second passes and a frame is drawn before
        // isDrawerOpen is asked.
        frame(main, 1000);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawerLayout)).isDrawerOpen(Gravity.START));
        View header = ((NavigationView) main.findViewById(R.id.navigation)).getHeaderView(0);
        button(header, "OnSettings").performClick();
        assertEquals(SettingsActivity.class.getName(), lastStarted(main).getComponent().getClassName());
        button(header, "onTimer").performClick();
        assertEquals(TimerActivity.class.getName(), lastStarted(main).getComponent().getClassName());
        View lock = header.findViewById(R.id.lock_switch);
        // The switch starts selected. Reading with a default of true, then getting false, proves a
        // value was stored.
        assertTrue(lock.isSelected());
        lock.performClick();
        assertFalse(lock.isSelected());
        assertFalse(SettingsStore.getBoolean(main, "_key_lock_screen_", true));
        button(header, "onRate").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        button(header, "onShare").performClick();
        // Sharing starts a chooser, so the actual send intent sits in its EXTRA_INTENT extra.
        Intent share = lastStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/" + id));

        // A swipe right shows the visualizer page, a swipe left the cover again.
        View pages = main.findViewById(R.id.Switchinglayout);
        // From x 100 to 340 is a move of 240 px to the right, which shows the visualizer page.
        swipe(pages, 100, 340);
        assertEquals(View.VISIBLE, main.findViewById(R.id.left_scroll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.right_scroll).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.visualizerView).getVisibility());
        swipe(pages, 340, 100);
        assertEquals(View.GONE, main.findViewById(R.id.left_scroll).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pageCover).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.visualizerView).getVisibility());
    }

    @Test
    public void rateDialogOnSecondStartSendsFiveStarsToTheStore() throws Exception {
        // On the first start no dialog has been shown at all.
        MainActivity first = nowPlaying(start());
        assertNull(ShadowDialog.getLatestDialog());
        // Going back to the library and opening the now-playing screen again is what brings the
        // rate dialog up.
        MainActivity second = nowPlaying(library(first));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog);
        rate.findViewById(R.id.star_5).performClick();
        assertFalse(rate.isShowing());
        Intent store = lastStarted(second);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Five stars close the dialog and open the store page for this app's package.
        assertEquals("market://details?id=" + second.getPackageName(), store.getDataString());
        // From the third start on it stays away.
        nowPlaying(library(second));
        // assertSame shows that the third start created no new dialog.
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateDialogThanksBelowFiveStars() throws Exception {
        MainActivity main = nowPlaying(start());
        View header = ((NavigationView) main.findViewById(R.id.navigation)).getHeaderView(0);
        // Confirming without a star counts as one star.
        button(header, "onRate").performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        // With no star chosen, confirming counts as one star and only thanks.
        rate.findViewById(R.id.positive).performClick();
        assertFalse(rate.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Thank You"));
        // Three stars light the first three and thank.
        button(header, "onRate").performClick();
        rate = ShadowDialog.getLatestDialog();
        // A tap on a star below five keeps the dialog open and selects every star up to it.
        rate.findViewById(R.id.star_3).performClick();
        assertTrue(rate.isShowing());
        assertTrue(rate.findViewById(R.id.star_1).isSelected() && rate.findViewById(R.id.star_3).isSelected());
        assertFalse(rate.findViewById(R.id.star_4).isSelected());
        rate.findViewById(R.id.positive).performClick();
        // Two toasts, one for each confirm below five stars.
        assertEquals(2, ShadowToast.shownToastCount());
        // Cancel only closes.
        button(header, "onRate").performClick();
        rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.negative).performClick();
        assertFalse(rate.isShowing());
        assertEquals(2, ShadowToast.shownToastCount());
        // The cancel started no store view and showed no third toast.
        assertFalse(Intent.ACTION_VIEW.equals(lastStarted(main).getAction()));
    }

    /** Job 7: the songlist dialog's rows scrolled away and back show their own song count only. */
    @Test
    public void songlistDialogRowsScrolledBackShowTheirOwnCount() throws Exception {
        MainActivity main = playAndOpen();
        Map<String, Integer> counts = new HashMap<>();
        counts.put(main.getString(R.string.default_songlist), 0);
        // Fourteen lists: 0 to 3 stay empty and 4 to 13 get the current song. With the favourites
        // list at 0, that makes 15 rows, each with a known count.
        for (int i = 0; i < 14; i++) {
            counts.put("List " + i, i < 4 ? 0 : 1);
            DatabaseManager.getInstance().insertSonglist(main, "list" + i, "List " + i);
            if (i >= 4) {
                DatabaseManager.getInstance().addMusicToSonglist(main, "list" + i, PlayerController.getInstance().getCurrentMusic());
            }
        }
        button(main.getWindow().getDecorView(), "onCreateFolder").performClick();
        AppHost.settle();
        // Scrolls the dialog's list away and back, then checks that each row's subtitle only ever
        // shows its own count.
        LibraryTest.assertCountsAfterScroll((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), counts);
    }

    /** Starts the app over two songs, taps the first and opens MainActivity from the bottom bar. */
    static MainActivity playAndOpen() throws Exception {
        LocalMusicActivity library = start();
        // The library lists songs as soon as it settles, so the tapped row is already bound.
        row(library.findViewById(R.id.recyclerView), "Morning Light").performClick();
        AppHost.settle();
        return nowPlaying(library);
    }

    /** Starts the app over two songs and waits for the library to list them. */
    static LocalMusicActivity start() throws Exception {
        AppHost.boot();
        AppHost.addSong(AppHost.musicDir(), "Morning Light", "Ada Lane", "First Album");
        AppHost.addSong(AppHost.musicDir(), "River Song", "Ben Ode", "Second Album");
        LocalMusicActivity library = AppHost.start();
        AppHost.settle();
        return library;
    }

    /** Opens MainActivity through the library's bottom bar. */
    static MainActivity nowPlaying(LocalMusicActivity library) {
        // The bottom bar is found by its declared handler, onPlayerBar, not by id.
        button(library.getWindow().getDecorView(), "onPlayerBar").performClick();
        return (MainActivity) AppHost.open(library);
    }

    /** Goes back to the library with the now-playing screen's list button. */
    static LocalMusicActivity library(MainActivity main) {
        // onPlaylist returns to the library, which AppHost.open then starts from the recorded
        // intent.
        button(main.getWindow().getDecorView(), "onPlaylist").performClick();
        return (LocalMusicActivity) AppHost.open(main);
    }

    /** The view under root whose android:onClick names the handler. */
    static View button(View root, String handler) {
        // mListenerInfo is View's private holder for listeners and is null on views that never got
        // one.
        Object info = ReflectionHelpers.getField(root, "mListenerInfo");
        Object listener = info == null ? null : ReflectionHelpers.getField(info, "mOnClickListener");
        // DeclaredOnClickListener is the framework's listener for an android:onClick attribute,
        // and mMethodName holds the handler named there.
        if (listener != null && listener.getClass().getName().endsWith("DeclaredOnClickListener")
                && handler.equals(ReflectionHelpers.getField(listener, "mMethodName"))) {
            return root;
        }
        // Depth-first in child order: the first matching view wins, and null means no view under
        // root declares the handler.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = button(((ViewGroup) root).getChildAt(i), handler);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list whose title shows text. */
    static View row(RecyclerView list, String text) {
        // Every position is assumed to have a bound holder; an unbound position returns null from
        // findViewHolderForAdapterPosition before the title is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (text.equals(((TextView) item.findViewById(R.id.title)).getText().toString())) {
                // The click target is the row's rootView child, not the holder's item view.
                return item.findViewById(R.id.rootView);
            }
        }
        throw new AssertionError("no row " + text);
    }

    static Intent lastStarted(Activity activity) {
        // peek leaves the intent queued. If the activity recorded no start, the application's
        // queue is checked instead.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private static String songlistId(String title) {
        for (Songlist songlist : DatabaseManager.getInstance().querySonglists(RuntimeEnvironment.getApplication())) {
            if (songlist.title.equals(title)) {
                return songlist.id;
            }
        }
        throw new AssertionError("no songlist " + title);
    }

    /** Lets ms pass and draws the window once, as the screen's next frame would. */
    private static void frame(Activity activity, long ms) {
        AppHost.idleFor(ms);
        View window = activity.getWindow().getDecorView();
        // Draws once into a bitmap the size of the window, which runs the drawing pass that a real
        // frame would. createBitmap rejects a zero width or height.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        AppHost.idle();
    }

    private static void swipe(View view, float fromX, float toX) {
        // A down event at time 0 and an up event 10 ms later at y 50, with no move events between,
        // make the swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 50, 0));
    }
}
