/*
 * Saves and reads reminder settings in the remindTest table, one row per Remind, each holding a
 * user id, a type, a time string and seven day values. The insert and update methods each open a
 * writable database through DBHelper, write, and close it, and getRemindList returns the rows of
 * one uid. Rows are read back by position, so the projection order in getRemindList must stay
 * aligned with the index used in each getInt or getString call.
 */
package com.welsanex.candylepu.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.candylepu.model.Remind;

import java.util.ArrayList;

public class RemindTestDB {
	private Context context;
	private DBHelper helper;

	public RemindTestDB(Context context){
		helper = new DBHelper(context, DBHelper.DATABASE_NAME, null, 1);
		this.context = context;
	}
	/**
	 * id is not written here; getRemindList reads it back from the table.
	 */
	public void insert(Remind remind){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uid", remind.uid);
		values.put("type", remind.type);
		values.put("time", remind.time);
		values.put("monday", remind.monday);
		values.put("tuesday", remind.tuesday);
		values.put("wednesday", remind.wednesday);
		values.put("thursday", remind.thursday);
		values.put("friday", remind.friday);
		values.put("saturday", remind.saturday);
		values.put("sunday", remind.sunday);

		db.insert("remindTest", null, values);
		db.close();

	}
	public ArrayList<Remind> getRemindList(String uid){
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<Remind> remindArray = new ArrayList<Remind>();
		// uid is passed as a bound argument; a null uid makes the query throw.
		Cursor cursor = db.query("remindTest", new String[]{"id","uid","type","time","monday","tuesday","wednesday","thursday","friday","saturday","sunday"}, "uid=?", new String[]{uid}, null, null, null);

		while(cursor.moveToNext()){
			Remind remind = new Remind();
			// Index n reads the nth name in the projection above: 0 is id, 2 is type, and 4 to 10
			// are monday to sunday.
			remind.id = cursor.getInt(0);
			remind.uid = cursor.getString(1);
			remind.type = cursor.getInt(2);
			remind.time = cursor.getString(3);
			remind.monday = cursor.getInt(4);
			remind.tuesday = cursor.getInt(5);
			remind.wednesday = cursor.getInt(6);
			remind.thursday = cursor.getInt(7);
			remind.friday = cursor.getInt(8);
			remind.saturday = cursor.getInt(9);
			remind.sunday = cursor.getInt(10);
			
			remindArray.add(remind);
		}

		cursor.close();
		db.close();
		return remindArray;
	}
	/**
	 * Changes only time and the seven day values, leaving uid and type alone. Rows are chosen by
	 * type alone, so every row with this type is rewritten, whatever its uid. For example, if two
	 * users each have a type 2 row, both rows receive this remind's time and days.
	 */
	public void update(Remind remind){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("time", remind.time);
		values.put("monday", remind.monday);
		values.put("tuesday", remind.tuesday);
		values.put("wednesday", remind.wednesday);
		values.put("thursday", remind.thursday);
		values.put("friday", remind.friday);
		values.put("saturday", remind.saturday);
		values.put("sunday", remind.sunday);
		
		db.update("remindTest", values, "type=?", new String[]{String.valueOf(remind.type)});
		
		db.close();
	}
}
