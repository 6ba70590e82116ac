/*
 * Writes ad rows to ad_image inside a transaction and clears the table; the DBHelper it uses is
 * the one UserDao shares.
 */
package com.peldelia.gamelunesdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.peldelia.gamelunesdk.bean.AdImage;
import com.peldelia.gamelunesdk.db.DBHelper;

import java.util.List;

/**
 * The ads of the server's current ad config.
 */
public class AdImageDao {
    private static AdImageDao instance;
    private final DBHelper helper;

    private AdImageDao(Context context) {
        helper = DBHelper.getInstance(context);
    }

    public static synchronized AdImageDao getInstance(Context context) {
        if (instance == null) {
            instance = new AdImageDao(context);
        }
        return instance;
    }

    public void insertListData(List<AdImage> list) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // All rows commit together: if any step throws before setTransactionSuccessful,
        // endTransaction rolls every insert back. An empty list commits nothing.
        db.beginTransaction();
        try {
            for (AdImage ad : list) {
                ContentValues values = new ContentValues();
                values.put("id", ad.getId());
                values.put("img", ad.getImg());
                values.put("url", ad.getUrl());
                // insert returns -1 instead of throwing on a failed row, so such a row is skipped
                // and the rest still commit. The table has no key, so the same ad can be stored
                // twice.
                db.insert(DBHelper.TABLE_AD_IMAGE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAll() {
        helper.getWritableDatabase().delete(DBHelper.TABLE_AD_IMAGE, null, null);
    }

    public void close() {
        helper.close();
    }
}
