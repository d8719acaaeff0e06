/*
 * Queries the media store for songs, albums and artists and turns each cursor row into a Music,
 * Album or Artist bean. The song lists for all music, one album, one artist and a search differ
 * only in the selection and arguments they pass to queryMusics, which reads the MUSIC_COLUMNS
 * projection by position. Each query closes its cursor in a finally block and returns an empty
 * list when the resolver gives no cursor. Album art is not read from the store; it is built as a
 * uri from the album id.
 */
package com.torriro.eq.booster.offline.music.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.torriro.eq.booster.offline.music.bean.Album;
import com.torriro.eq.booster.offline.music.bean.Artist;
import com.torriro.eq.booster.offline.music.bean.Music;

import java.util.ArrayList;

/**
 * Reads songs, albums and artists from the media store. Music.id is the media id, url the file
 * path, duration the length in ms, and pic the album art uri of the song's album.
 */
public final class MusicLibrary {
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * queryMusics reads these by index, so their order is the order of getString(0) to
     * getString(5); reordering or inserting a column here means changing those indexes too.
     */
    private static final String[] MUSIC_COLUMNS = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA
    };

    private MusicLibrary() {
    }

    public static ArrayList<Music> getAllMusics(Context context) {
        return queryMusics(context, null, null);
    }

    public static ArrayList<Music> getMusicsByAlbum(Context context, String albumId) {
        // The id goes in as a bound argument, not into the selection text, so any string is
        // matched literally against ALBUM_ID.
        return queryMusics(context, MediaStore.Audio.Media.ALBUM_ID + "=?", new String[] {albumId});
    }

    public static ArrayList<Music> getMusicsByArtist(Context context, String artistId) {
        return queryMusics(context, MediaStore.Audio.Media.ARTIST_ID + "=?", new String[] {artistId});
    }

    /**
     * Songs whose title or artist contains key.
     */
    public static ArrayList<Music> search(Context context, String key) {
        // Wrapping key in % makes LIKE match it anywhere, so key love gives %love%, bound to both
        // placeholders; an empty key gives %% and matches every song with a non-null title or
        // artist.
        final String pattern = "%" + key + "%";
        return queryMusics(context,
                MediaStore.Audio.Media.TITLE + " LIKE ? OR " + MediaStore.Audio.Media.ARTIST + " LIKE ?",
                new String[] {pattern, pattern});
    }

    public static ArrayList<Album> getAlbums(Context context) {
        final ArrayList<Album> albums = new ArrayList<Album>();
        final Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST},
                null, null, null);
        // A null cursor means the query could not run, and callers then get an empty list instead
        // of null.
        if (cursor == null) {
            return albums;
        }
        try {
            while (cursor.moveToNext()) {
                final Album album = new Album();
                album.id = cursor.getString(0);
                album.name = cursor.getString(1);
                album.author = cursor.getString(2);
                // Column 0 is the album id, used both as the bean id and as the id appended to the
                // art uri.
                album.pic = ContentUris.withAppendedId(ALBUM_ART_URI, cursor.getLong(0)).toString();
                albums.add(album);
            }
        } finally {
            cursor.close();
        }
        return albums;
    }

    public static ArrayList<Artist> getArtists(Context context) {
        final ArrayList<Artist> artists = new ArrayList<Artist>();
        final Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST},
                null, null, null);
        if (cursor == null) {
            return artists;
        }
        try {
            while (cursor.moveToNext()) {
                final Artist artist = new Artist();
                artist.id = cursor.getString(0);
                artist.name = cursor.getString(1);
                artists.add(artist);
            }
        } finally {
            cursor.close();
        }
        return artists;
    }

    /**
     * A null selection returns every song on external storage, in the store's default order
     * because no sort order is passed.
     */
    private static ArrayList<Music> queryMusics(Context context, String selection, String[] selectionArgs) {
        final ArrayList<Music> musics = new ArrayList<Music>();
        final Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MUSIC_COLUMNS, selection, selectionArgs, null);
        if (cursor == null) {
            return musics;
        }
        try {
            while (cursor.moveToNext()) {
                final Music music = new Music();
                music.id = cursor.getString(0);
                music.title = cursor.getString(1);
                music.author = cursor.getString(2);
                // Column 3 is ALBUM_ID, so songs of the same album share one art uri.
                music.pic = ContentUris.withAppendedId(ALBUM_ART_URI, cursor.getLong(3)).toString();
                // The duration is kept as the string form of the millisecond count.
                music.duration = cursor.getString(4);
                music.url = cursor.getString(5);
                musics.add(music);
            }
        } finally {
            cursor.close();
        }
        return musics;
    }
}
