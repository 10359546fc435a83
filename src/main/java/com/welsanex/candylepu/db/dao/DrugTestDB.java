/*
 * Keeps the drugTest table of the shared database, with text columns id, name, weight and time, in
 * step with Drug objects. Each method opens a writable database, runs one statement and closes it.
 * Every write then calls notifyChange on a fixed content URI, so observers registered for that URI
 * learn the table changed. Reads send no notification.
 */
package com.welsanex.candylepu.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.candylepu.model.Drug;

import java.util.ArrayList;

public class DrugTestDB {
    private DBHelper helper;
    /**
     * Kept beyond the constructor because the write methods need its ContentResolver to send
     * change notifications.
     */
    private Context context;

    public DrugTestDB(Context context) {
        helper = new DBHelper(context, DBHelper.DATABASE_NAME, null, 1);
        this.context = context;
    }

    /**
     * The caller supplies id, so rows are keyed by the Drug's own id. A single notification is
     * sent after the whole list is written.
     */
    public void insertDrug(ArrayList<Drug> drugs) {
        SQLiteDatabase database = helper.getWritableDatabase();
        for (int i = 0; i < drugs.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("id", drugs.get(i).getDrugId());
            values.put("name", drugs.get(i).getDrugName());
            values.put("weight", drugs.get(i).getDrugWeight());
            values.put("time", drugs.get(i).getDrugTime());
            database.insert("drugTest", null, values);
        }
        database.close();
        // The notification is sent after close, so observers that reload at once see the committed
        // rows.
        Uri uri = Uri.parse("content://com.welsanex.candylepu.drugdb.change");
        context.getContentResolver().notifyChange(uri, null);
    }

    public ArrayList<Drug> getDrugList() {
        SQLiteDatabase database = helper.getWritableDatabase();
        ArrayList<Drug> dlist = new ArrayList<Drug>();
        Cursor cursor = database.query("drugTest", new String[]{"id", "name",
                        "weight", "time"}, null, null, null,
                null, "id desc");
        readDrugs(dlist, cursor);
        cursor.close();
        database.close();
        return dlist;
    }


    private void readDrugs(ArrayList<Drug> dlist, Cursor cursor) {
        while (cursor.moveToNext()) {
            Drug drug = new Drug();
            drug.setDrugId(cursor.getString(cursor.getColumnIndex("id")));
            drug.setDrugName(cursor.getString(cursor.getColumnIndex("name")));
            drug.setDrugWeight(cursor.getString(cursor
                    .getColumnIndex("weight")));
            drug.setDrugTime(cursor.getString(cursor.getColumnIndex("time")));
            dlist.add(drug);
        }
    }

    public int updateDrug(Drug drugold, Drug drugnew) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        int n = 0;
        values.put("id", drugnew.getDrugId());
        values.put("name", drugnew.getDrugName());
        values.put("weight", drugnew.getDrugWeight());
        values.put("time", drugnew.getDrugTime());
        // The row is found by the old id, and its id may be replaced by the new one. The return
        // value is the number of rows changed, 0 if the old id is absent.
        n = database.update("drugTest", values, "id = ?", new String[]{drugold.getDrugId()});
        database.close();
        Uri uri = Uri.parse("content://com.welsanex.candylepu.drugdb.change");
        context.getContentResolver().notifyChange(uri, null);
        return n;
    }

    public void delete(Drug drug) {
        SQLiteDatabase database = helper.getWritableDatabase();
        // Matches by id only, so every row with that id is removed and observers are notified even
        // when none matched.
        database.delete("drugTest", "id = ?", new String[]{drug.getDrugId()});
        database.close();
        Uri uri = Uri.parse("content://com.welsanex.candylepu.drugdb.change");
        context.getContentResolver().notifyChange(uri, null);
    }

}
