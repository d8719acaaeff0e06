package com.torriro.eq.booster.offline.music;

import static com.torriro.eq.booster.offline.music.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.player.PlayerController;
import com.torriro.eq.booster.offline.music.playlist.AlbumFragment;
import com.torriro.eq.booster.offline.music.playlist.ArtistFragment;
import com.torriro.eq.booster.offline.music.playlist.FolderFragment;
import com.torriro.eq.booster.offline.music.playlist.RandomPlayFragment;
import com.torriro.eq.booster.offline.music.util.MusicLibrary;
import com.torriro.eq.booster.offline.music.util.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Library tabs (songs, artists, albums, folders) and search, over three songs: Morning Light (Ada Lane,
 * album Dawn), River Song (Ben Ode, Dawn) and, in the sub folder Road, Night Drive (Ada Lane, Dusk);
 * and a notes.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private LocalMusicActivity library;

    @Before
    public void startApp() throws Exception {
        AppHost.boot();
        File road = new File(AppHost.musicDir(), "Road");
        road.mkdirs();
        AppHost.addSong(AppHost.musicDir(), "Morning Light", "Ada Lane", "Dawn");
        AppHost.addSong(AppHost.musicDir(), "River Song", "Ben Ode", "Dawn");
        AppHost.addSong(road, "Night Drive", "Ada Lane", "Dusk");
        // Not audio: the media store keeps it out of the library.
        File notes = new File(AppHost.musicDir(), "notes.txt");
        notes.createNewFile();
        AppHost.scan(notes);
        library = AppHost.start();
        AppHost.settle();
    }

    /** Job 2: every song listed; a tap plays it; the float button plays the list in random mode. */
    @Test
    public void songsTabPlaysTappedSongAndFloatButtonPlaysAllAtRandom() {
        RecyclerView songs = tab(library, R.id.title_1, RandomPlayFragment.class);
        assertEquals(Arrays.asList("Morning Light", "River Song", "Night Drive"), titles(songs));

        row(songs, 1).performClick();
        AppHost.idle();
        assertEquals("River Song", PlayerController.getInstance().getCurrentMusic().title);
        assertEquals("_music_playing_", PlayerController.getInstance().getCurrentState());

        floatButton(library, RandomPlayFragment.class).performClick();
        AppHost.idle();
        assertEquals(3, PlayerController.getInstance().getPlayingList().size());
        assertEquals("_music_playing_", PlayerController.getInstance().getCurrentState());
        assertEquals("_music_mode_random_", SettingsStore.getString(library, "_music_mode_", ""));
    }

    /** Job 3: each tab lists its groups, and a tap opens a screen with that group's songs. */
    @Test
    public void artistAlbumAndFolderTabsOpenTheirSongs() {
        RecyclerView artists = tab(library, R.id.title_2, ArtistFragment.class);
        assertEquals(Arrays.asList("Ada Lane", "Ben Ode"), titles(artists));
        assertEquals(library.getString(R.string.footer, 2), text(artists, 0, R.id.subtitle));
        row(artists, 0).performClick();
        assertContents(AppHost.open(library), "Ada Lane", "Morning Light", "Night Drive");

        RecyclerView albums = tab(library, R.id.title_3, AlbumFragment.class);
        assertEquals(Arrays.asList("Dawn", "Dusk"), titles(albums));
        row(albums, 0).performClick();
        ActivityController<AlbumContentsActivity> album = Robolectric.buildActivity(AlbumContentsActivity.class,
                shadowOf(library).getNextStartedActivity()).setup();
        AppHost.settle();
        // The album screen given another album as a new intent plays that album's songs.
        row(albums, 1).performClick();
        album.newIntent(shadowOf(library).getNextStartedActivity());
        AppHost.settle();
        row((RecyclerView) album.get().findViewById(R.id.recyclerView), 0).performClick();
        AppHost.idle();
        assertEquals("Night Drive", PlayerController.getInstance().getCurrentMusic().title);
        assertContents(album.get(), "Dusk", "Night Drive");

        RecyclerView folders = tab(library, R.id.title_4, FolderFragment.class);
        List<String> names = titles(folders);
        assertEquals(2, names.size());
        assertTrue(names.containsAll(Arrays.asList("Music", "Road")));
        int road = names.indexOf("Road");
        assertEquals("1" + library.getString(R.string.scan_footer), text(folders, road, R.id.subtitle));
        row(folders, road).performClick();
        assertContents(AppHost.open(library), "Road", "Night Drive");
        // Opened without a folder name, the folder screen closes.
        assertTrue(AppHost.open(new Intent(library, FolderContentActivity.class)).isFinishing());
    }

    /** Job 3: with no songs left, the folders tab ends its loading and lists no folder. */
    @Test
    public void foldersTabOfEmptyLibraryEndsItsLoading() {
        for (Music music : MusicLibrary.getAllMusics(library)) {
            File file = new File(music.url);
            file.delete();
            AppHost.scan(file);
        }
        library = AppHost.start();
        AppHost.settle();
        tab(library, R.id.title_4, FolderFragment.class);
        View folders = fragment(library, FolderFragment.class).getView();
        assertEquals(View.GONE, folders.findViewById(R.id.loadingLayout).getVisibility());
    }

    /** Job 3: artist rows scrolled away and back show their own artist's song count only. */
    @Test
    public void artistRowsScrolledBackShowTheirOwnCount() throws Exception {
        Map<String, Integer> counts = new HashMap<>();
        counts.put("Ada Lane", 2);
        counts.put("Ben Ode", 1);
        for (int i = 0; i < 13; i++) {
            counts.put("Artist " + i, i < 3 ? 2 : 1);
            for (int song = 0; song < counts.get("Artist " + i); song++) {
                AppHost.addSong(AppHost.musicDir(), "Song " + i + "-" + song, "Artist " + i, "Mix");
            }
        }
        library = AppHost.start();
        assertCountsAfterScroll(tab(library, R.id.title_2, ArtistFragment.class), counts);
    }

    /**
     * Scrolls the list two screens down and straight back, then lets the counts arrive: the rows
     * shown get no count but their own.
     */
    static void assertCountsAfterScroll(RecyclerView list, Map<String, Integer> counts) {
        list.scrollBy(0, 2 * list.getHeight());
        list.scrollBy(0, -2 * list.getHeight());
        final Map<String, List<String>> written = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            final List<String> texts = new ArrayList<>();
            View row = list.getChildAt(i);
            written.put(((TextView) row.findViewById(R.id.title)).getText().toString(), texts);
            ((TextView) row.findViewById(R.id.subtitle)).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    texts.add(s.toString());
                }
            });
        }
        AppHost.settle();
        for (Map.Entry<String, List<String>> row : written.entrySet()) {
            for (String text : row.getValue()) {
                if (!text.isEmpty()) {
                    assertEquals(row.getKey(), list.getContext().getString(R.string.footer, counts.get(row.getKey())), text);
                }
            }
        }
    }

    /** Job 8: search mode lists the songs whose title or artist holds the typed words. */
    @Test
    public void searchListsSongsMatchingTitleOrArtist() {
        Activity main = openNowPlaying();
        assertEquals(Arrays.asList("Morning Light", "Night Drive"), search(main, "ada"));

        RecyclerView results = main.findViewById(R.id.searchRecycler);
        row(results, 1).performClick();
        AppHost.idle();
        assertEquals("Night Drive", PlayerController.getInstance().getCurrentMusic().title);

        // A second search's rows play from the second search's list.
        assertEquals(Arrays.asList("River Song"), search(main, "river"));
        row(results, 0).performClick();
        AppHost.idle();
        assertEquals("River Song", PlayerController.getInstance().getCurrentMusic().title);

        // Leaving search mode while a search runs: its result opens no list.
        EditText field = main.findViewById(R.id.searchText);
        field.setText("ada");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        main.findViewById(R.id.menu).performClick();
        AppHost.settle();
        assertEquals(View.GONE, results.getVisibility());
    }

    /** Search rules: title or artist, any case, not the album; a miss shows an empty list. */
    @Test
    public void searchMatchesTitleOrArtistInAnyCaseButNotAlbum() {
        Activity main = openNowPlaying();
        assertEquals(Arrays.asList("Morning Light"), search(main, "  LiGHT "));
        assertEquals(new ArrayList<String>(), search(main, "Dawn"));
        assertEquals(Arrays.asList("River Song"), search(main, "ode"));
        // A blank query starts no search: the last results stay.
        assertEquals(Arrays.asList("River Song"), search(main, "   "));
    }

    /** Opens the now-playing screen from the library's bottom bar and enters search mode. */
    private Activity openNowPlaying() {
        ((View) library.findViewById(R.id.playState).getParent()).performClick();
        Activity main = AppHost.open(library);
        main.findViewById(R.id.search).performClick();
        return main;
    }

    private static List<String> search(Activity main, String words) {
        EditText field = main.findViewById(R.id.searchText);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();
        RecyclerView results = main.findViewById(R.id.searchRecycler);
        assertEquals(View.VISIBLE, results.getVisibility());
        return titles(results);
    }

    private void assertContents(Activity screen, String title, String... songs) {
        AppHost.settle();
        assertEquals(title, ((TextView) screen.findViewById(R.id.pageTitle)).getText().toString());
        List<String> shown = titles((RecyclerView) screen.findViewById(R.id.recyclerView));
        assertEquals(Arrays.asList(songs), shown);
        screen.finish();
    }

}
