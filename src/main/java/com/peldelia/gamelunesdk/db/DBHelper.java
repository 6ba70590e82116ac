/*
 * Keeps a single SQLite helper for the SDK's file; UserDao and AdImageDao both reach it through
 * getInstance, so they share one database.
 */
package com.peldelia.gamelunesdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: the logged-in users and the ads.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String TABLE_USER = "user";
    public static final String TABLE_AD_IMAGE = "ad_image";
    private static DBHelper instance;

    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the shared helper holds no activity alive
            // after the first caller goes away.
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DBHelper(Context context) {
        // onCreate runs only when this file does not yet exist at version 1.
        super(context, "peldelia.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uid as the primary key is what lets UserDao replace the row of a returning user instead
        // of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE_USER + " (uid TEXT PRIMARY KEY, open_id TEXT,"
                + " access_token TEXT, refresh_token TEXT, access_expires INTEGER,"
                + " refresh_expires INTEGER, type TEXT, nick_name TEXT, email TEXT, username TEXT,"
                + " bind TEXT, login_time TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_AD_IMAGE + " (id TEXT, img TEXT, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
