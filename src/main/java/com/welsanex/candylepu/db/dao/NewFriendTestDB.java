/*
 * Saves and lists entries for the newsFriend table of the shared database. The fields of each
 * NewsFriend are mapped onto seven columns: myid, Onesugar, Maxsugar, Minsugar, Testnum, friid and
 * suggest. Each method opens a writable database, performs one insert, query or delete, and closes
 * it. No uid filter is applied anywhere, so reading or clearing covers all rows in the table.
 */
package com.welsanex.candylepu.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.candylepu.model.NewsFriend;

import java.util.ArrayList;

public class NewFriendTestDB {
    private DBHelper helper;
    private Context context;

    public NewFriendTestDB(Context context) {
        helper = new DBHelper(context, DBHelper.DATABASE_NAME, null, 1);
        this.context = context;
    }

    /**
     * Adds one row per element without a transaction. A fresh ContentValues is built each time,
     * and an empty list writes nothing.
     */
    public void insertNewFriend(ArrayList<NewsFriend> newFriends) {
        SQLiteDatabase database = helper.getWritableDatabase();
        for (int i = 0; i < newFriends.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("myid", newFriends.get(i).getU_id());
            values.put("Onesugar", newFriends.get(i).getB_sugar());
            values.put("Maxsugar", newFriends.get(i).getMax_sugar());
            values.put("Minsugar", newFriends.get(i).getMin_sugar());
            values.put("Testnum", newFriends.get(i).getTest_num());
            values.put("friid", newFriends.get(i).getF_id());
            values.put("suggest", newFriends.get(i).getSuggest());
            database.insert("newsFriend", null, values);
        }
        database.close();
    }

    /**
     * Same column mapping as the list version, for one entry.
     */
    public void insertNewFriend(NewsFriend newsFriend) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("myid", newsFriend.getU_id());
        values.put("Onesugar", newsFriend.getB_sugar());
        values.put("Maxsugar", newsFriend.getMax_sugar());
        values.put("Minsugar", newsFriend.getMin_sugar());
        values.put("Testnum", newsFriend.getTest_num());
        values.put("friid", newsFriend.getF_id());
        values.put("suggest", newsFriend.getSuggest());
        database.insert("newsFriend", null, values);
        database.close();
    }

    /**
     * Returns every row with no ordering. Each column is read as text into the matching setter,
     * and an empty table yields an empty list.
     */
    public ArrayList<NewsFriend> getNewFriend() {
        SQLiteDatabase database = helper.getWritableDatabase();
        ArrayList<NewsFriend> newFriendList = new ArrayList<NewsFriend>();
        Cursor cursor = database.query("newsFriend", new String[]{"myid",
                        "Onesugar", "Maxsugar", "Minsugar", "Testnum", "friid",
                        "suggest"}, null, null, null,
                null, null);
        while (cursor.moveToNext()) {
            NewsFriend friend = new NewsFriend();
            friend.setU_id(cursor.getString(cursor.getColumnIndex("myid")));
            friend.setB_sugar(cursor.getString(cursor.getColumnIndex("Onesugar")));
            friend.setMax_sugar(cursor.getString(cursor.getColumnIndex("Maxsugar")));
            friend.setMin_sugar(cursor.getString(cursor.getColumnIndex("Minsugar")));
            friend.setTest_num(cursor.getString(cursor.getColumnIndex("Testnum")));
            friend.setF_id(cursor.getString(cursor
                    .getColumnIndex("friid")));
            friend.setSuggest(cursor.getString(cursor
                    .getColumnIndex("suggest")));
            newFriendList.add(friend);
        }
        cursor.close();
        database.close();
        return newFriendList;
    }

    /**
     * Clears the table for every myid, usually before a new list is inserted in its place.
     */
    public void deleteAll() {
        SQLiteDatabase database = helper.getWritableDatabase();
        database.delete("newsFriend", null, null);
        database.close();
    }

}
