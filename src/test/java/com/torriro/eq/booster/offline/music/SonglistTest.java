/*
 * Robolectric tests of songlists and of the song row menu, over three songs added before each
 * test, with the library already open. The tests move through the songlists tab and the
 * random-play tab with the Screens helpers. They then check what the lists show and what
 * DatabaseManager, MusicLibrary, PlayerController and the file system hold afterwards.
 * addToSonglist files one song through the row menu's picker dialog. songlist() finds a stored
 * songlist by title so that its id can be queried.
 */
package com.torriro.eq.booster.offline.music;

import static com.torriro.eq.booster.offline.music.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.bean.Songlist;
import com.torriro.eq.booster.offline.music.db.DatabaseManager;
import com.torriro.eq.booster.offline.music.player.PlayerController;
import com.torriro.eq.booster.offline.music.playlist.RandomPlayFragment;
import com.torriro.eq.booster.offline.music.playlist.SonglistFragment;
import com.torriro.eq.booster.offline.music.util.MusicLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Songlists tab and the song row menu, over the songs Alpha, Bravo and Charlie.
 */
@RunWith(RobolectricTestRunner.class)
public class SonglistTest {
    private LocalMusicActivity library;
    /**
     * The Bravo file is kept so that a test can check that the delete menu removed it from
     * storage.
     */
    private File bravo;

    @Before
    public void startApp() throws Exception {
        AppHost.boot();
        AppHost.addSong(AppHost.musicDir(), "Alpha", "Ann", "One");
        bravo = AppHost.addSong(AppHost.musicDir(), "Bravo", "Bob", "Two");
        AppHost.addSong(AppHost.musicDir(), "Charlie", "Cid", "Three");
        // The songs are added before the library starts, so its first listing holds all three.
        library = AppHost.start();
        AppHost.settle();
    }

    /** Job 4: create, rename, open, remove a song from, and delete a songlist. */
    @Test
    public void songlistsTabCreatesRenamesOpensAndDeletes() {
        RecyclerView lists = tab(library, R.id.title_5, SonglistFragment.class);
        // A new library already has one songlist, Favourites, which stays at row 0.
        assertEquals(Arrays.asList("Favourites"), titles(lists));
        floatButton(library, SonglistFragment.class).performClick();
        answer("Road Trip");
        assertEquals(Arrays.asList("Favourites", "Road Trip"), titles(lists));

        rowMenu(lists, 1, R.string.menu_rename);
        answer("Night Trip");
        assertEquals(Arrays.asList("Favourites", "Night Trip"), titles(lists));

        // Files Bravo (song row 1) into Night Trip (picker row 1).
        addToSonglist(1, 1);
        // The tab is fetched again after the picker so that its list shows the updated song count.
        lists = tab(library, R.id.title_5, SonglistFragment.class);
        assertEquals(library.getString(R.string.footer, 1), text(lists, 1, R.id.subtitle));
        // Favourites' screen, given Night Trip as a new intent, acts on Night Trip's songs.
        row(lists, 0).performClick();
        // Tapping Favourites starts the contents screen; Robolectric does not launch it, so the
        // started intent is built into an activity by hand.
        ActivityController<SonglistContentsActivity> screen = Robolectric.buildActivity(SonglistContentsActivity.class,
                shadowOf(library).getNextStartedActivity()).setup();
        AppHost.settle();
        row(lists, 1).performClick();
        // The second tap's intent reaches the same activity through newIntent, and the checks
        // below show that the activity takes Night Trip's title and songs from that intent.
        screen.newIntent(shadowOf(library).getNextStartedActivity());
        Activity contents = screen.get();
        AppHost.settle();
        assertEquals("Night Trip", ((TextView) contents.findViewById(R.id.pageTitle)).getText().toString());
        RecyclerView songs = contents.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Bravo"), titles(songs));
        row(songs, 0).performClick();
        AppHost.idle();
        // A tap on a row inside a songlist plays that song.
        assertEquals("Bravo", PlayerController.getInstance().getCurrentMusic().title);
        rowMenu(songs, 0, R.string.menu_delete);
        // Delete in this screen's row menu removes Bravo from the list shown, and the query below
        // shows that Night Trip then holds no songs in the database.
        assertEquals(0, songs.getAdapter().getItemCount());
        contents.finish();
        String id = songlist("Night Trip").id;
        assertTrue(DatabaseManager.getInstance().queryMusics(library, id).isEmpty());

        // Night Trip is still at row 1 of the tab's list; deleting it leaves Favourites as the
        // only songlist, both on screen and in storage.
        rowMenu(lists, 1, R.string.menu_delete);
        AppHost.settle();
        assertEquals(Arrays.asList("Favourites"), titles(lists));
        assertEquals(1, DatabaseManager.getInstance().querySonglists(library).size());
    }

    /** Job 5: the song row menu plays, queues, files into songlists, shares and deletes. */
    @Test
    public void songMenuPlaysQueuesFilesSharesAndDeletes() {
        RecyclerView songs = tab(library, R.id.title_1, RandomPlayFragment.class);
        rowMenu(songs, 0, R.string.menu_play);
        AppHost.idle();
        // Playing row 0 makes Alpha the current song.
        assertEquals("Alpha", PlayerController.getInstance().getCurrentMusic().title);
        rowMenu(songs, 2, R.string.menu_play_next);
        rowMenu(songs, 1, R.string.menu_add_to_queue);
        // The expected queue reads as Alpha, Bravo, Charlie, with Charlie put right after the
        // playing Alpha by play-next and Bravo added at the end by add-to-queue.
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo", "Charlie", "Bravo"),
                titlesOf(PlayerController.getInstance().getPlayingList()));

        // Bravo goes into the songlist at picker row 0 before a new songlist is made from the same
        // picker.
        addToSonglist(1, 0);
        rowMenu(songs, 1, R.string.menu_add_to_songlist);
        AppHost.settle();
        Dialog select = ShadowDialog.getLatestDialog();
        // The picker's create entry opens the naming dialog, which answer then fills in.
        select.findViewById(R.id.layoutCreate).performClick();
        answer("Fresh");
        assertEquals(Arrays.asList("Favourites", "Fresh"), titles(tab(library, R.id.title_5, SonglistFragment.class)));
        // Bravo is read back from the songlist with this fixed id, the one filed through picker
        // row 0, so creating Fresh did not change that songlist.
        assertEquals(Arrays.asList("Bravo"), titlesOf(DatabaseManager.getInstance().queryMusics(library, "0x0x0x0x0x0x0x0x")));

        songs = tab(library, R.id.title_1, RandomPlayFragment.class);
        rowMenu(songs, 0, R.string.menu_share);
        // The share is a chooser intent whose wrapped SEND intent carries the song's content URI
        // as its stream extra.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The URI is resolved through the content resolver to confirm that it names Alpha.
        assertEquals("Alpha", titleAt((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));

        rowMenu(songs, 1, R.string.menu_delete);
        AppHost.settle();
        // Delete removes Bravo's file, its row and its place in the music library.
        assertFalse(bravo.exists());
        assertEquals(Arrays.asList("Alpha", "Charlie"), titles(songs));
        assertEquals(Arrays.asList("Alpha", "Charlie"), titlesOf(MusicLibrary.getAllMusics(library)));
        // With Bravo gone, row 1 is Charlie, so the tap checks that rows still map to the right
        // songs after the removal.
        row(songs, 1).performClick();
        AppHost.idle();
        assertEquals("Charlie", PlayerController.getInstance().getCurrentMusic().title);
    }

    /** A song filed twice into one songlist is kept once there, and still goes into another. */
    @Test
    public void songFiledTwiceIsKeptOncePerSonglist() {
        tab(library, R.id.title_5, SonglistFragment.class);
        floatButton(library, SonglistFragment.class).performClick();
        answer("Mix");
        // Alpha goes twice into picker row 0; then Alpha, Charlie and Alpha again go into Mix at
        // row 1.
        addToSonglist(0, 0);
        addToSonglist(0, 0);
        addToSonglist(0, 1);
        addToSonglist(2, 1);
        addToSonglist(0, 1);
        DatabaseManager db = DatabaseManager.getInstance();
        // The songlist at row 0 holds Alpha once, despite two filings.
        assertEquals(Arrays.asList("Alpha"), titlesOf(db.queryMusics(library, "0x0x0x0x0x0x0x0x")));
        assertEquals(Arrays.asList("Alpha", "Charlie"), titlesOf(db.queryMusics(library, songlist("Mix").id)));
        RecyclerView lists = tab(library, R.id.title_5, SonglistFragment.class);
        // Mix's subtitle counts its two distinct songs, not its three filings.
        assertEquals(library.getString(R.string.footer, 2), text(lists, 1, R.id.subtitle));
    }

    /** Empty songlist names are refused wherever a name is asked for; Favourites has no row menu. */
    @Test
    public void emptySonglistNamesAreRefused() {
        RecyclerView lists = tab(library, R.id.title_5, SonglistFragment.class);
        // Favourites, at row 0, shows no overflow button, so it offers no rename or delete from
        // the list.
        assertEquals(View.GONE, row(lists, 0).findViewById(R.id.overflow).getVisibility());
        floatButton(library, SonglistFragment.class).performClick();
        answer("");
        // An empty name gives the playlist_not_null toast and adds no row.
        assertEquals(library.getString(R.string.playlist_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Favourites"), titles(lists));

        floatButton(library, SonglistFragment.class).performClick();
        answer("Keep");
        // Toasts are reset before each later step so that the toast read next comes from that
        // step.
        ShadowToast.reset();
        rowMenu(lists, 1, R.string.menu_rename);
        answer("");
        assertEquals(library.getString(R.string.playlist_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals("Keep", text(lists, 1, R.id.title));
        // The refused rename leaves the old title both on screen and in the database.
        assertEquals("Keep", songlist("Keep").title);

        ShadowToast.reset();
        RecyclerView songs = tab(library, R.id.title_1, RandomPlayFragment.class);
        rowMenu(songs, 0, R.string.menu_add_to_songlist);
        AppHost.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutCreate).performClick();
        answer("");
        assertEquals(library.getString(R.string.playlist_not_null), ShadowToast.getTextOfLatestToast());
        // The empty name given from the picker stores nothing, so only Favourites and Keep remain.
        assertEquals(2, DatabaseManager.getInstance().querySonglists(library).size());
    }

    /** Song row menu item by its title, then the songlist picker's row (0 is Favourites). */
    private void addToSonglist(int song, int songlist) {
        // The songs tab is reopened on each call, so the helper works whichever tab was shown
        // before.
        RecyclerView songs = tab(library, R.id.title_1, RandomPlayFragment.class);
        rowMenu(songs, song, R.string.menu_add_to_songlist);
        AppHost.settle();
        // The picker's list sits in the dialog shown last, which is the one the add-to-songlist
        // item opened.
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        row(picker, songlist).performClick();
        AppHost.settle();
    }

    private Songlist songlist(String title) {
        // Searches the stored songlists in order for an exact title; the first match wins, and a
        // missing title fails the test.
        for (Songlist songlist : DatabaseManager.getInstance().querySonglists(library)) {
            if (title.equals(songlist.title)) {
                return songlist;
            }
        }
        throw new AssertionError("no songlist " + title);
    }

    private String titleAt(Uri uri) {
        // Only the TITLE column is requested, and try-with-resources closes the cursor even when
        // the assertion fails.
        try (Cursor cursor = library.getContentResolver().query(uri,
                new String[] {MediaStore.Audio.Media.TITLE}, null, null, null)) {
            // A URI that matches no row fails here rather than on getString.
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    private static List<String> titlesOf(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) {
            titles.add(music.title);
        }
        return titles;
    }

}
