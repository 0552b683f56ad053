/*
 * Opens or creates the local database "bbbsp.db" at version 1 and makes one table whose id grows
 * by itself.
 */
package com.elrera.bbbsp.untils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local database of the search history: table records(id, content).
 */
public class BbbDBHelper extends SQLiteOpenHelper {

    public BbbDBHelper(Context context) {
        super(context, "bbbsp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table records(id integer primary key autoincrement, content text)");
    }

    /**
     * onUpgrade is empty, so raising the version number leaves the existing table and rows as they
     * are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
