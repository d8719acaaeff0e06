/*
 * Creates player.db at schema version 1 with two tables: SONGLIST of lists keyed by a unique id,
 * and MENU of songs tied to a list through menu_id.
 */
package com.torriro.eq.booster.offline.music.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "player.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists SONGLIST(id varchar(100) UNIQUE, title varchar(100))");
        // MENU has no key or unique constraint, so duplicate song rows are kept out only by the
        // check in DatabaseManager.addMusicToSonglist.
        db.execSQL("create table if not exists MENU(menu_id varchar(100), id varchar(100), author varchar(100), title varchar(100), lrc varchar(100), pic varchar(100), url varchar(100))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
