/*
 * Stores and reads friend entries in the appFriend table of the shared database. Each public
 * method opens a writable database through its own DBHelper, performs one insert, query, update or
 * delete, and closes the database before returning, so no connection stays open between calls.
 * Rows carry five text columns, uid, friendId, name, number and imgSrc, mapped one to one onto
 * CenterAppFriend getters and setters.
 */
package com.welsanex.candylepu.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.candylepu.model.CenterAppFriend;

import java.util.ArrayList;

public class AppFriendTestDB {
    /**
     * Opened at version 1 with the same empty onCreate and onUpgrade, so the appFriend table must
     * already exist in the copied database file.
     */
    private DBHelper helper;
    private Context context;

    public AppFriendTestDB(Context context) {
        helper = new DBHelper(context, DBHelper.DATABASE_NAME, null, 1);
        this.context = context;
    }

    /**
     * Inserts one row per list element without a transaction, so each insert is committed on its
     * own. An empty list just opens and closes the database.
     */
    public void insertAppFriends(ArrayList<CenterAppFriend> appFriends) {
        SQLiteDatabase database = helper.getWritableDatabase();
        for (int i = 0; i < appFriends.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("uid", appFriends.get(i).getAppFid());
            values.put("friendId", appFriends.get(i).getAppF_u_id());
            values.put("name", appFriends.get(i).getAppFname());
            values.put("number", appFriends.get(i).getAppFnum());
            values.put("imgSrc", appFriends.get(i).getAppFimg());
            database.insert("appFriend", null, values);
        }
        database.close();

    }

    public void insertAppFriend(CenterAppFriend appFriend) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", appFriend.getAppFid());
        values.put("friendId", appFriend.getAppF_u_id());
        values.put("imgSrc", appFriend.getAppFimg());
        values.put("name", appFriend.getAppFname());
        values.put("number", appFriend.getAppFnum());
        database.insert("appFriend", null, values);
        database.close();
    }

    /**
     * No selection and no ordering are given, so every row is returned in whatever order SQLite
     * yields. An empty table gives an empty list, never null.
     */
    public ArrayList<CenterAppFriend> getAppFriend() {
        SQLiteDatabase database = helper.getWritableDatabase();
        ArrayList<CenterAppFriend> appFriendList = new ArrayList<CenterAppFriend>();
        Cursor cursor = database.query("appFriend", new String[]{"uid",
                        "friendId", "name", "number", "imgSrc"}, null, null, null,
                null, null);
        while (cursor.moveToNext()) {
            CenterAppFriend friend = new CenterAppFriend();
            friend.setAppFname(cursor.getString(cursor.getColumnIndex("name")));
            friend.setAppFnum(cursor.getString(cursor.getColumnIndex("number")));
            friend.setAppFimg(cursor.getString(cursor
                    .getColumnIndex("imgSrc")));
            friend.setAppFid(cursor.getString(cursor.getColumnIndex("uid")));
            friend.setAppF_u_id(cursor.getString(cursor
                    .getColumnIndex("friendId")));
            appFriendList.add(friend);
        }
        cursor.close();
        database.close();
        return appFriendList;
    }

    /**
     * Rows are found by the old name and number only, and every column is overwritten with the new
     * values. If two rows share name "A" and number "1", both are replaced and the method returns
     * 2. No match returns 0.
     */
    public int updateAppFriend(CenterAppFriend appFriendold,
                               CenterAppFriend appFriendnew) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        int n = 0;
        values.put("uid", appFriendnew.getAppFid());
        values.put("friendId", appFriendnew.getAppF_u_id());
        values.put("name", appFriendnew.getAppFname());
        values.put("number", appFriendnew.getAppFnum());
        values.put("imgSrc", appFriendnew.getAppFimg());
        n = database.update("appFriend", values, "name=? and number=?",
                new String[]{appFriendold.getAppFname(),
                        appFriendold.getAppFnum()});
        database.close();
        return n;
    }

    /**
     * A row is removed only when all four fields match. Android rejects a null bind argument, so
     * each of these getters must return non-null.
     */
    public void delete(CenterAppFriend appFriend) {
        SQLiteDatabase database = helper.getWritableDatabase();
        database.delete("appFriend", "uid=? and friendId=? and name=? and number=?",
                new String[]{appFriend.getAppFid(), appFriend.getAppF_u_id(), appFriend.getAppFname(), appFriend.getAppFnum()});
        database.close();

    }

    /**
     * Clears the whole table regardless of uid.
     */
    public void deleteAll() {
        SQLiteDatabase database = helper.getWritableDatabase();
        database.delete("appFriend", null, null);
        database.close();
    }

}
