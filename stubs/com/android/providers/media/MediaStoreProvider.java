// Stand-in for the phone's media store (the "media" authority of Android's MediaProvider), for
// runs under Robolectric, which has none: register it with
// Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
// It keeps the audio rows in SQLite and serves the MediaStore.Audio Media, Albums and Artists
// uris, and the "scan_file" call that MediaScannerConnection and MediaStore.scanFile make.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Audio part of the media store. Media rows live in the table "audio"; albums and artists are
 * views grouped from those rows, with ids kept stable by the album_ids and artist_ids tables.
 * Projections, selections, their arguments and sort orders go to SQLite as given.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String AUTHORITY = "media";
    private static final String SCAN_FILE = "scan_file";

    private static final int MEDIA = 1;
    private static final int MEDIA_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ALBUMS_ID = 4;
    private static final int ARTISTS = 5;
    private static final int ARTISTS_ID = 6;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "*/audio/media", MEDIA);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#", MEDIA_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "*/audio/albums/#", ALBUMS_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/artists", ARTISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/artists/#", ARTISTS_ID);
    }

    private DatabaseHelper helper;

    static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "external.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE audio ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "_data TEXT UNIQUE,"
                    + "_display_name TEXT,"
                    + "_size INTEGER,"
                    + "mime_type TEXT,"
                    + "date_added INTEGER,"
                    + "date_modified INTEGER,"
                    + "title TEXT,"
                    + "artist TEXT,"
                    + "artist_id INTEGER,"
                    + "album TEXT,"
                    + "album_id INTEGER,"
                    + "duration INTEGER,"
                    + "track INTEGER,"
                    + "year INTEGER,"
                    + "is_music INTEGER DEFAULT 1)");
            db.execSQL("CREATE TABLE album_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE)");
            db.execSQL("CREATE TABLE artist_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)");
            // The view's album_art column is always NULL in this stub, whereas the real media
            // store gives the path of cached album art when an album has some.
            db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, MAX(artist) AS artist,"
                    + " MAX(artist_id) AS artist_id, COUNT(*) AS numsongs, MIN(year) AS minyear,"
                    + " MAX(year) AS maxyear, NULL AS album_art FROM audio GROUP BY album_id");
            db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                    + " FROM audio GROUP BY artist_id");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = MATCHER.match(uri);
        final String table = tableFor(uri, match);
        if (match == MEDIA_ID || match == ALBUMS_ID || match == ARTISTS_ID) {
            selectionArgs = withId(uri, selection, selectionArgs);
            selection = withId(selection);
        }
        return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case MEDIA:
                return MediaStore.Audio.Media.CONTENT_TYPE;
            case MEDIA_ID:
                return MediaStore.Audio.Media.ENTRY_CONTENT_TYPE;
            case ALBUMS:
                return MediaStore.Audio.Albums.CONTENT_TYPE;
            case ALBUMS_ID:
                return MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE;
            case ARTISTS:
                return MediaStore.Audio.Artists.CONTENT_TYPE;
            case ARTISTS_ID:
                return MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE;
            default:
                return null;
        }
    }

    /**
     * Adds a media row. Missing title, artist and album get the scanner's defaults, and the row
     * gets the album and artist ids of its names.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != MEDIA) {
            throw new UnsupportedOperationException("Insert not supported on " + uri);
        }
        final ContentValues row = new ContentValues(values);
        final String path = row.getAsString(MediaStore.Audio.Media.DATA);
        if (!row.containsKey(MediaStore.Audio.Media.TITLE) && path != null) {
            row.put(MediaStore.Audio.Media.TITLE, baseName(new File(path).getName()));
        }
        if (!row.containsKey(MediaStore.Audio.Media.ARTIST)) {
            row.put(MediaStore.Audio.Media.ARTIST, MediaStore.UNKNOWN_STRING);
        }
        if (!row.containsKey(MediaStore.Audio.Media.ALBUM)) {
            row.put(MediaStore.Audio.Media.ALBUM, MediaStore.UNKNOWN_STRING);
        }
        if (!row.containsKey(MediaStore.Audio.Media.DATE_ADDED)) {
            row.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        final SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            putGroupIds(db, row);
            final long id = db.insertOrThrow("audio", null, row);
            db.setTransactionSuccessful();
            return ContentUris.withAppendedId(uri, id);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int match = MATCHER.match(uri);
        if (match != MEDIA && match != MEDIA_ID) {
            throw new UnsupportedOperationException("Delete not supported on " + uri);
        }
        if (match == MEDIA_ID) {
            selectionArgs = withId(uri, selection, selectionArgs);
            selection = withId(selection);
        }
        return helper.getWritableDatabase().delete("audio", selection, selectionArgs);
    }

    /**
     * Changes media rows; a changed album or artist name moves the row to that name's id.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = MATCHER.match(uri);
        if (match != MEDIA && match != MEDIA_ID) {
            throw new UnsupportedOperationException("Update not supported on " + uri);
        }
        if (match == MEDIA_ID) {
            selectionArgs = withId(uri, selection, selectionArgs);
            selection = withId(selection);
        }
        final ContentValues row = new ContentValues(values);
        final SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            putGroupIds(db, row);
            final int count = db.update("audio", row, selection, selectionArgs);
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * "scan_file" with the file's path as arg: indexes an audio file, or drops its row when the
     * file is gone or not audio. The result holds the row's uri under Intent.EXTRA_STREAM (null
     * when dropped).
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!SCAN_FILE.equals(method)) {
            return super.call(method, arg, extras);
        }
        final Bundle result = new Bundle();
        result.putParcelable(Intent.EXTRA_STREAM, scanFile(new File(arg)));
        return result;
    }

    private Uri scanFile(File file) {
        final String path = file.getAbsolutePath();
        final SQLiteDatabase db = helper.getWritableDatabase();
        // A file that is not audio only loses its audio row here and is not indexed. The real
        // media store also indexes images, video and other files, each in its own table.
        final String mimeType = file.isFile() ? mimeType(file.getName()) : null;
        if (mimeType == null || !mimeType.startsWith("audio/")) {
            db.delete("audio", MediaStore.Audio.Media.DATA + "=?", new String[] {path});
            return null;
        }
        final ContentValues row = readFile(file, mimeType);
        db.beginTransaction();
        try {
            putGroupIds(db, row);
            long id;
            final Cursor cursor = db.query("audio", new String[] {MediaStore.Audio.Media._ID},
                    MediaStore.Audio.Media.DATA + "=?", new String[] {path}, null, null, null);
            try {
                id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
            } finally {
                cursor.close();
            }
            if (id == -1) {
                row.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                id = db.insertOrThrow("audio", null, row);
            } else {
                db.update("audio", row, MediaStore.Audio.Media._ID + "=?", new String[] {String.valueOf(id)});
            }
            db.setTransactionSuccessful();
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The row a scan gives a file: title, artist, album, year and track from its ID3v1 tag when
     * it has one, else the file name as title and "<unknown>" artist and album.
     */
    private ContentValues readFile(File file, String mimeType) {
        final ContentValues row = new ContentValues();
        final String name = file.getName();
        row.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Audio.Media.SIZE, file.length());
        row.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
        row.put(MediaStore.Audio.Media.DURATION, readDuration(file));
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        String title = null;
        String artist = null;
        String album = null;
        // This stub reads only the ID3v1 tag at the end of the file. The real scanner also reads
        // ID3v2 and other container tags through the platform's metadata extraction, so a file
        // tagged only in ID3v2 gets its file name as title and "<unknown>" as artist and album
        // here, not its tagged values.
        final byte[] tag = readId3v1(file);
        if (tag != null) {
            title = tagText(tag, 3, 30);
            artist = tagText(tag, 33, 30);
            album = tagText(tag, 63, 30);
            final String year = tagText(tag, 93, 4);
            if (year != null && year.matches("\\d{4}")) {
                row.put(MediaStore.Audio.Media.YEAR, Integer.parseInt(year));
            }
            // ID3v1.1 keeps the track number in the comment's last byte after a zero byte.
            if (tag[125] == 0 && tag[126] != 0) {
                row.put(MediaStore.Audio.Media.TRACK, tag[126] & 0xff);
            }
        }
        row.put(MediaStore.Audio.Media.TITLE, title != null ? title : baseName(name));
        row.put(MediaStore.Audio.Media.ARTIST, artist != null ? artist : MediaStore.UNKNOWN_STRING);
        row.put(MediaStore.Audio.Media.ALBUM, album != null ? album : MediaStore.UNKNOWN_STRING);
        return row;
    }

    /**
     * The last 128 bytes of the file when they start with "TAG", else null.
     */
    private static byte[] readId3v1(File file) {
        if (file.length() < 128) {
            return null;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            final byte[] tag = new byte[128];
            in.seek(file.length() - 128);
            in.readFully(tag);
            return tag[0] == 'T' && tag[1] == 'A' && tag[2] == 'G' ? tag : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A Latin-1 tag field up to its first zero byte, trimmed; null when empty.
     */
    private static String tagText(byte[] tag, int offset, int length) {
        int end = offset;
        while (end < offset + length && tag[end] != 0) {
            end++;
        }
        final String text = new String(tag, offset, end - offset, StandardCharsets.ISO_8859_1).trim();
        return text.isEmpty() ? null : text;
    }

    /**
     * The length in ms as the platform's metadata reader gives it, 0 when it gives none.
     */
    private static long readDuration(File file) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return TextUtils.isEmpty(duration) ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // nothing left to free
            }
        }
    }

    /**
     * The type of a file from its extension, null when unknown.
     */
    private static String mimeType(String name) {
        return MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
    }

    private static String baseName(String name) {
        final int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Sets album_id and artist_id from the album and artist names in row, adding new ids for new
     * names.
     */
    private static void putGroupIds(SQLiteDatabase db, ContentValues row) {
        if (row.containsKey(MediaStore.Audio.Media.ALBUM)) {
            row.put(MediaStore.Audio.Media.ALBUM_ID,
                    groupId(db, "album_ids", "album", row.getAsString(MediaStore.Audio.Media.ALBUM)));
        }
        if (row.containsKey(MediaStore.Audio.Media.ARTIST)) {
            row.put(MediaStore.Audio.Media.ARTIST_ID,
                    groupId(db, "artist_ids", "artist", row.getAsString(MediaStore.Audio.Media.ARTIST)));
        }
    }

    private static long groupId(SQLiteDatabase db, String table, String column, String name) {
        final String key = name == null ? MediaStore.UNKNOWN_STRING : name;
        db.execSQL("INSERT OR IGNORE INTO " + table + " (" + column + ") VALUES (?)", new Object[] {key});
        final Cursor cursor = db.rawQuery("SELECT _id FROM " + table + " WHERE " + column + "=?", new String[] {key});
        try {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    private static String tableFor(Uri uri, int match) {
        switch (match) {
            case MEDIA:
            case MEDIA_ID:
                return "audio";
            case ALBUMS:
            case ALBUMS_ID:
                return "albums";
            case ARTISTS:
            case ARTISTS_ID:
                return "artists";
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    /**
     * The selection narrowed to the uri's row id, which comes first in the arguments.
     */
    private static String withId(String selection) {
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] withId(Uri uri, String selection, String[] selectionArgs) {
        final int count = TextUtils.isEmpty(selection) || selectionArgs == null ? 0 : selectionArgs.length;
        final String[] args = new String[count + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        for (int i = 0; i < count; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }
}
