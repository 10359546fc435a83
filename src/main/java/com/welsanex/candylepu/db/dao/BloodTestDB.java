/*
 * Stores blood test records in the bloodTest table of the shared database and reads them back,
 * filtered by uid together with a sync flag, a dateMonth, a day or a date range. Each public
 * method opens a writable database, runs one statement, and closes it. The full-record queries all
 * request the same thirteen columns and hand the cursor to readBloodTests, which fills a BloodTest
 * per row. updateBloodData moves a uid's rows from sync 0 to 1, and getBloodList and the
 * sync-based deletes pick rows by that flag.
 */
package com.welsanex.candylepu.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.candylepu.model.BloodTest;

import java.util.ArrayList;
import java.util.List;

public class BloodTestDB {
    private DBHelper helper;
    private Context context;

    public BloodTestDB(Context context) {
        helper = new DBHelper(context, DBHelper.DATABASE_NAME, null, 1);
        this.context = context;
    }

    /**
     * One ContentValues object is reused for every row. This works because all twelve keys are put
     * again on each pass, so no value from the previous record is left behind. id is not put, so
     * its value comes from the table.
     */
    public void insertBloodDataAll(List<BloodTest> bloodTest) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < bloodTest.size(); i++) {
            values.put("uid", bloodTest.get(i).uid);
            values.put("sync", bloodTest.get(i).sync);
            values.put("date", bloodTest.get(i).date);
            values.put("dateMonth", bloodTest.get(i).dateMonth);
            values.put("day", bloodTest.get(i).day);
            values.put("time", bloodTest.get(i).time);
            values.put("meal", bloodTest.get(i).meal);
            values.put("bloodValue", bloodTest.get(i).bloodValue);
            values.put("wine", bloodTest.get(i).wine);
            values.put("food", bloodTest.get(i).food);
            values.put("fruit", bloodTest.get(i).fruit);
            values.put("drug", bloodTest.get(i).drug);
            database.insert("bloodTest", null, values);
        }
        database.close();
    }

    public void insertBloodData(BloodTest bloodTest) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", bloodTest.uid);
        values.put("sync", bloodTest.sync);
        values.put("date", bloodTest.date);
        values.put("dateMonth", bloodTest.dateMonth);
        values.put("day", bloodTest.day);
        values.put("time", bloodTest.time);
        values.put("meal", bloodTest.meal);
        values.put("bloodValue", bloodTest.bloodValue);
        values.put("wine", bloodTest.wine);
        values.put("food", bloodTest.food);
        values.put("fruit", bloodTest.fruit);
        values.put("drug", bloodTest.drug);
        database.insert("bloodTest", null, values);
        database.close();
    }

    /**
     * sync is bound as text, for example 0 becomes "0". With updateBloodData, this lets a caller
     * fetch only the rows of this uid that have not yet been moved from 0 to 1.
     */
    public ArrayList<BloodTest> getBloodList(int sync, String uid) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ArrayList<BloodTest> bloodTestArray = new ArrayList<BloodTest>();
        Cursor cursor = database.query("bloodTest", new String[]{"id", "uid",
                        "sync", "date", "dateMonth", "day", "time", "meal", "bloodValue",
                        "wine", "food", "fruit", "drug"},
                "sync=? and uid=?", new String[]{String.valueOf(sync), uid},
                null, null, null);
        readBloodTests(bloodTestArray, cursor);
        cursor.close();
        database.close();
        return bloodTestArray;
    }

    /**
     * Matches dateMonth exactly as stored, with no ordering, so rows come back in SQLite's own
     * order.
     */
    public ArrayList<BloodTest> getBloodListDay(String dateMonth, String uid) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ArrayList<BloodTest> bloodTestArray = new ArrayList<BloodTest>();

        Cursor cursor = database.query("bloodTest", new String[]{"id", "uid",
                        "sync", "date", "dateMonth", "day", "time", "meal", "bloodValue",
                        "wine", "food", "fruit", "drug"}, "dateMonth=? and uid=?",
                new String[]{dateMonth, uid}, null, null, null);
        readBloodTests(bloodTestArray, cursor);
        cursor.close();
        database.close();
        return bloodTestArray;
    }

    /**
     * day is bound as a string, and the rows are sorted by meal ascending.
     */
    public ArrayList<BloodTest> getBloodListYearMonthDay(String dateMonth,
                                                         String day, String uid) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ArrayList<BloodTest> bloodTestArray = new ArrayList<BloodTest>();

        Cursor cursor = database.query("bloodTest", new String[]{"id", "uid",
                        "sync", "date", "dateMonth", "day", "time", "meal", "bloodValue",
                        "wine", "food", "fruit", "drug"},
                "dateMonth=? and day = ? and uid=?",
                new String[]{dateMonth, day, uid}, null, null, "meal");
        readBloodTests(bloodTestArray, cursor);
        cursor.close();
        database.close();
        return bloodTestArray;
    }

    /**
     * BETWEEN compares the bound strings with the stored date text and includes both ends. A range
     * only selects the right days if both bounds use the same zero-padded layout as the column.
     */
    public ArrayList<BloodTest> getBloodListYearMonthDay7(String currentMonday,
                                                          String currentSunday, String uid) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ArrayList<BloodTest> bloodTestArray = new ArrayList<BloodTest>();

        Cursor cursor = database.query("bloodTest", new String[]{"id", "uid",
                        "sync", "date", "dateMonth", "day", "time", "meal", "bloodValue",
                        "wine", "food", "fruit", "drug"},
                "date BETWEEN ? AND ? and uid=?", new String[]{currentMonday,
                        currentSunday, uid}, null, null, "meal");
        readBloodTests(bloodTestArray, cursor);
        cursor.close();
        database.close();
        return bloodTestArray;
    }

    /**
     * Only time, meal and bloodValue are fetched, so the other BloodTest fields keep their
     * defaults. Rows are ordered by the time text, latest first.
     */
    public ArrayList<BloodTest> getBloodValueDay(String dateMonth, String day, String uid) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ArrayList<BloodTest> bloodTestArray = new ArrayList<BloodTest>();

        Cursor cursor = database.query("bloodTest", new String[]{"time", "meal",
                        "bloodValue"},
                "dateMonth=? and day = ? and uid=?",
                new String[]{dateMonth, day, uid}, null, null, "time DESC");
        while (cursor.moveToNext()) {
            BloodTest test = new BloodTest();
            test.bloodValue = cursor.getString(cursor.getColumnIndex("bloodValue"));
            test.meal = cursor.getInt(cursor.getColumnIndex("meal"));
            test.time = cursor.getString(cursor.getColumnIndex("time"));
            bloodTestArray.add(test);
        }
        cursor.close();
        database.close();
        return bloodTestArray;
    }

    /**
     * Consumes the cursor from its current position to the end. Every column read here must be in
     * the caller's projection: getColumnIndex gives -1 for a missing column, and reading index -1
     * fails.
     */
    private void readBloodTests(ArrayList<BloodTest> bloodTestArray, Cursor cursor) {
        while (cursor.moveToNext()) {
            BloodTest test = new BloodTest();
            test.id = cursor.getInt(cursor.getColumnIndex("id"));
            test.uid = cursor.getString(cursor.getColumnIndex("uid"));
            test.sync = cursor.getInt(cursor.getColumnIndex("sync"));
            test.date = cursor.getString(cursor.getColumnIndex("date"));
            test.dateMonth = cursor.getString(cursor
                    .getColumnIndex("dateMonth"));
            test.day = cursor.getInt(cursor.getColumnIndex("day"));
            test.time = cursor.getString(cursor.getColumnIndex("time"));
            test.meal = cursor.getInt(cursor.getColumnIndex("meal"));
            test.bloodValue = cursor.getString(cursor.getColumnIndex("bloodValue"));
            test.wine = cursor.getString(cursor.getColumnIndex("wine"));
            test.food = cursor.getString(cursor.getColumnIndex("food"));
            test.fruit = cursor.getString(cursor.getColumnIndex("fruit"));
            test.drug = cursor.getString(cursor.getColumnIndex("drug"));
            bloodTestArray.add(test);
        }
    }

    /**
     * Marks every sync 0 row of this uid as 1 and returns how many changed. With three such rows
     * it returns 3, and a following getBloodList(0, uid) returns an empty list.
     */
    public int updateBloodData(String uid) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        int n = 0;
        values.put("sync", 1);
        n = database.update("bloodTest", values, "sync=? and uid=?", new String[]{String.valueOf(0), uid});
        database.close();
        return n;
    }

    /**
     * Removes every row of this uid that has the given sync flag, whatever its date.
     */
    public void delete(int sync, String uid) {
        SQLiteDatabase database = helper.getWritableDatabase();
        database.delete("bloodTest", "sync=? and uid=?",
                new String[]{String.valueOf(sync), uid});
        database.close();

    }

    /**
     * Removes only the rows of this uid that carry the given sync flag and are dated from startDate
     * to endDate ("yyyy-MM-dd"), both included.
     */
    public void delete(int sync, String uid, String startDate, String endDate) {
        SQLiteDatabase database = helper.getWritableDatabase();
        database.delete("bloodTest", "sync=? and uid=? and date BETWEEN ? AND ?",
                new String[]{String.valueOf(sync), uid, startDate, endDate});
        database.close();
    }

    /**
     * Empties the table for all users, not only one uid.
     */
    public void delete() {
        SQLiteDatabase database = helper.getWritableDatabase();
        database.delete("bloodTest", null, null);
        database.close();

    }

}
