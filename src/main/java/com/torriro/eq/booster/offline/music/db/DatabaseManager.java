/*
 * Keeps all songlist and song storage behind one static instance, which builds its DatabaseHelper
 * from the first Context passed in and ignores later contexts once the helper exists. Each method
 * opens the readable or writable database per call and passes values as bound arguments. SONGLIST
 * rows name the lists, MENU rows hold song fields plus the menu_id of their list, and deleting a
 * list removes both. The read methods catch and print exceptions and return what they gathered, or
 * false.
 */
package com.torriro.eq.booster.offline.music.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.bean.Songlist;

import java.util.ArrayList;

public class DatabaseManager {
    private static DatabaseManager instance = null;
    private DatabaseHelper helper = null;

    private DatabaseManager() {

    }

    /**
     * Double-checked: the lock is taken only while no instance exists, and the second check stops
     * two threads that both saw null from creating two.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }

        return instance;
    }

    private DatabaseHelper getHelper(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context);
        }
        return helper;
    }

    /**
     * Because id is UNIQUE, insert or ignore leaves an existing list and its title untouched when
     * the id is already present.
     */
    public void insertSonglist(Context context, String id, String title) {
        final SQLiteDatabase db = getHelper(context).getWritableDatabase();
        db.execSQL("insert or ignore into SONGLIST(id, title) values(?,?)",
                new String[]{id, title});
    }

    public ArrayList<Songlist> querySonglists(Context context) {
        final ArrayList<Songlist> songlists = new ArrayList<>();
        Cursor cursor = null;
        try {
            // No order by is given, so rows come in whatever order SQLite returns.
            cursor = getHelper(context).getReadableDatabase().rawQuery("select * from SONGLIST", null);
            while (cursor.moveToNext()) {
                Songlist songlist = new Songlist();
                songlist.id = (cursor.getString(cursor.getColumnIndex("id")));
                songlist.title = (cursor.getString(cursor.getColumnIndex("title")));
                songlists.add(songlist);
            }
        } catch (Exception e) {
            // On error, the lists read before the failure are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return songlists;
    }

    public void updateSonglistTitle(Context context, String id, String title) {
        final SQLiteDatabase db = getHelper(context).getWritableDatabase();
        db.execSQL("update SONGLIST set title=? where id=?", new String[]{title, id});
    }

    public void deleteSonglist(Context context, String id) {
        final SQLiteDatabase db = getHelper(context).getWritableDatabase();
        db.execSQL("delete from SONGLIST where id=?", new String[]{id});
        // Clears the list's songs as well, so no MENU rows point at a removed list.
        db.execSQL("delete from MENU where menu_id=?", new String[]{id});
    }

    public void addMusicToSonglist(Context context, String menuId, Music music) {
        Cursor cursor = null;
        boolean flag = true;
        try {
            cursor = getHelper(context).getReadableDatabase()
                    .rawQuery("select * from MENU where id=? and menu_id=?", new String[]{music.id, menuId});
            // flag is true only when no row matches this song in this list; if the query throws,
            // it keeps its initial true and the insert is still tried.
            flag = cursor.getCount() > 0 ? false : true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            // This check alone keeps a song from being added twice to one list.
            if (flag) {
                getHelper(context).getWritableDatabase()
                        .execSQL("insert into MENU(menu_id, id, author, title, lrc, pic, url) values(?,?,?,?,?,?,?)",
                        new String[]{menuId, music.id, music.author, music.title, music.lrc, music.pic, music.url});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteMusicFromSonglist(Context context, String menuId, String musicId) {
        final SQLiteDatabase db = getHelper(context).getWritableDatabase();
        // Removes every matching row, not just one.
        db.execSQL("delete from MENU where menu_id=? and id=?", new String[]{menuId, musicId});
    }

    public ArrayList<Music> queryMusics(Context context, String menuId) {
        final ArrayList<Music> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // An unknown menuId gives an empty list; the adapters use the size of this list as the
            // song count.
            cursor = getHelper(context).getReadableDatabase().rawQuery("select * from MENU where menu_id=?", new String[]{menuId});
            while (cursor.moveToNext()) {
                Music music = new Music();
                music.id = (cursor.getString(cursor.getColumnIndex("id")));
                music.author = (cursor.getString(cursor.getColumnIndex("author")));
                music.title = (cursor.getString(cursor.getColumnIndex("title")));
                music.lrc = (cursor.getString(cursor.getColumnIndex("lrc")));
                music.pic = (cursor.getString(cursor.getColumnIndex("pic")));
                music.url = (cursor.getString(cursor.getColumnIndex("url")));
                list.add(music);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public boolean containsMusic(Context context, String menuId, String musicId) {
        Cursor cursor = null;
        boolean flag;
        try {
            cursor = getHelper(context).getReadableDatabase().rawQuery("select * from MENU where menu_id=? and id=?", new String[]{menuId, musicId});
            flag = cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed query reports the song as absent.
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }
}
