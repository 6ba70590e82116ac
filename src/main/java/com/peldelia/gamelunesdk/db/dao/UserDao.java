/*
 * Stores users in the user table keyed by uid and reads back the most recently written row. A user
 * becomes the one getLast returns only by passing through insertData, while deleteById drops one
 * uid. The DBHelper is shared with AdImageDao, so close here closes the database for both until
 * the next get reopens it.
 */
package com.peldelia.gamelunesdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.db.DBHelper;

/**
 * Users who logged in on this device, one row per uid; the last one saved is the current one.
 */
public class UserDao {
    private static UserDao instance;
    private final DBHelper helper;

    private UserDao(Context context) {
        helper = DBHelper.getInstance(context);
    }

    public static synchronized UserDao getInstance(Context context) {
        if (instance == null) {
            instance = new UserDao(context);
        }
        return instance;
    }

    /**
     * Saves the user, replacing the row of the same uid, so it becomes the last one.
     */
    public void insertData(User u) {
        ContentValues values = new ContentValues();
        values.put("uid", u.getUserId());
        values.put("open_id", u.getOpenId());
        values.put("access_token", u.getAccessToken());
        values.put("refresh_token", u.getRefreshToken());
        values.put("access_expires", u.getAccessExpires());
        values.put("refresh_expires", u.getRefreshExpires());
        values.put("type", u.getUserType());
        values.put("nick_name", u.getNickName());
        values.put("email", u.getEmail());
        values.put("username", u.getUsername());
        values.put("bind", u.getUserBind());
        values.put("login_time", u.getLogintime());
        // CONFLICT_REPLACE deletes the existing row with this uid and inserts a fresh one, which
        // normally takes a rowid above every remaining row; that new rowid is what moves the user
        // to the top for getLast. A null getter value is written as SQL NULL.
        helper.getWritableDatabase().insertWithOnConflict(DBHelper.TABLE_USER, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteById(String uid) {
        // Affects only the row whose uid equals the argument; an unknown uid deletes nothing.
        helper.getWritableDatabase().delete(DBHelper.TABLE_USER, "uid = ?", new String[]{uid});
    }

    /**
     * The user saved last, or null when there is none.
     */
    public User getLast() {
        // Newest rowid first with limit "1", so at most one row comes back. Example: rows A (rowid
        // 1) and B (rowid 2); A saved again gets rowid 3 and is the one returned.
        Cursor c = helper.getReadableDatabase().query(DBHelper.TABLE_USER, null, null, null,
                null, null, "rowid DESC", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            User u = new User();
            u.setUserId(c.getString(c.getColumnIndexOrThrow("uid")));
            u.setOpenId(c.getString(c.getColumnIndexOrThrow("open_id")));
            u.setAccessToken(c.getString(c.getColumnIndexOrThrow("access_token")));
            u.setRefreshToken(c.getString(c.getColumnIndexOrThrow("refresh_token")));
            u.setAccessExpires(c.getInt(c.getColumnIndexOrThrow("access_expires")));
            u.setRefreshExpires(c.getInt(c.getColumnIndexOrThrow("refresh_expires")));
            u.setUserType(c.getString(c.getColumnIndexOrThrow("type")));
            u.setNickName(c.getString(c.getColumnIndexOrThrow("nick_name")));
            u.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
            u.setUsername(c.getString(c.getColumnIndexOrThrow("username")));
            u.setUserBind(c.getString(c.getColumnIndexOrThrow("bind")));
            u.setLogintime(c.getString(c.getColumnIndexOrThrow("login_time")));
            return u;
        } finally {
            // Runs on every path, including the null return and a missing column thrown by
            // getColumnIndexOrThrow, so the cursor is always closed.
            c.close();
        }
    }

    public void close() {
        helper.close();
    }
}
