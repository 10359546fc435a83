/*
 * Stores UserInfo records in the userInfo table of the local SQLite file CandyData.db: insert one
 * or many, read all, update by uid, delete one or all. Each method opens a writable database from
 * the shared helper and closes it before returning, so no connection is kept between calls.
 * Inserts and updates write the same twelve columns that readUserInfos reads back, so a new column
 * must be added in every method.
 */
package com.welsanex.candylepu.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.candylepu.model.UserInfo;

import java.util.ArrayList;

public class UserInfoTestDB {

	private DBHelper helper;
	private Context context;

	public UserInfoTestDB(Context context) {
		// The file name and version are fixed, so separate instances open the same file and share
		// rows.
		helper = new DBHelper(context, "CandyData.db", null,
				1);
		this.context = context;
	}

	/**
	 * 添加app好友
	 */
	public void insertUserInfos(ArrayList<UserInfo> list) {
		// Rows go in one at a time without a transaction; insert signals a failed row by returning
		// -1 instead of throwing, so the loop continues with the next. An empty list only opens
		// and closes the database.
		SQLiteDatabase db = helper.getWritableDatabase();
		for (int i = 0; i < list.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("uuid", list.get(i).getUuid());
			values.put("uid", list.get(i).getUid());
			values.put("hphoto", list.get(i).getHphoto());
			values.put("name", list.get(i).getName());
			values.put("sex", list.get(i).getSex());
			values.put("phone", list.get(i).getPhone());
			values.put("birthday", list.get(i).getBirthday());
			values.put("height", list.get(i).getHeight());
			values.put("weight", list.get(i).getWeight());
			values.put("age", list.get(i).getAge());
			values.put("addr", list.get(i).getAddr());
			values.put("grade", list.get(i).getGrade());
			db.insert("userInfo", null, values);
		}
		db.close();
	}

	public void insertUserInfo(UserInfo appFriend) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uuid", appFriend.getUuid());
		values.put("uid", appFriend.getUid());
		values.put("hphoto", appFriend.getHphoto());
		values.put("name", appFriend.getName());
		values.put("sex", appFriend.getSex());
		values.put("phone", appFriend.getPhone());
		values.put("birthday", appFriend.getBirthday());
		values.put("height", appFriend.getHeight());
		values.put("weight", appFriend.getWeight());
		values.put("age", appFriend.getAge());
		values.put("addr", appFriend.getAddr());
		values.put("grade", appFriend.getGrade());
		db.insert("userInfo", null, values);
		db.close();
	}

	/**
	 * 获得appFriendList
	 */
	public ArrayList<UserInfo> getUserInfo() {
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<UserInfo> list = new ArrayList<UserInfo>();
		// With no selection or ordering, every row comes back in SQLite's order; an empty table
		// gives an empty list, not null.
		Cursor cursor = db.query("userInfo", new String[] {
				"uuid", "uid",
				"hphoto", "name", "sex",
				"phone", "birthday",
				"height", "weight",
				"age", "addr", "grade" }, null, null,
				null, null, null);
			readUserInfos(list, cursor);
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Fills the list from each remaining row, finding columns by name, so the query must project
	 * all twelve; getColumnIndex gives -1 for a missing one. Every value is read as a String.
	 */
	private void readUserInfos(ArrayList<UserInfo> list, Cursor cursor) {
		while (cursor.moveToNext()) {
			UserInfo appFriend = new UserInfo();
			appFriend.setUuid(cursor.getString(cursor
					.getColumnIndex("uuid")));
			appFriend.setUid(cursor.getString(cursor
					.getColumnIndex("uid")));
			appFriend.setHphoto(cursor.getString(cursor
					.getColumnIndex("hphoto")));
			appFriend.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			appFriend.setSex(cursor.getString(cursor
					.getColumnIndex("sex")));
			appFriend.setPhone(cursor.getString(cursor
					.getColumnIndex("phone")));
			appFriend.setBirthday(cursor.getString(cursor
					.getColumnIndex("birthday")));
			appFriend.setHeight(cursor.getString(cursor
					.getColumnIndex("height")));
			appFriend.setWeight(cursor.getString(cursor
					.getColumnIndex("weight")));
			appFriend.setAge(cursor.getString(cursor
					.getColumnIndex("age")));
			appFriend.setAddr(cursor.getString(cursor
					.getColumnIndex("addr")));
			appFriend.setGrade(cursor.getString(cursor
					.getColumnIndex("grade")));
			list.add(appFriend);
		}
	}

	/**
	 * Overwrites all twelve columns of each row whose uid equals the argument and returns the
	 * number of rows changed, 0 if none. Since uid is written too, updateUserInfo("7", data with
	 * uid "8") moves the row to uid 8.
	 */
	public int updateUserInfo(String uid, UserInfo newData) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uuid", newData.getUuid());
		values.put("uid", newData.getUid());
		values.put("hphoto", newData.getHphoto());
		values.put("name", newData.getName());
		values.put("sex", newData.getSex());
		values.put("phone", newData.getPhone());
		values.put("birthday", newData.getBirthday());
		values.put("height", newData.getHeight());
		values.put("weight", newData.getWeight());
		values.put("age", newData.getAge());
		values.put("addr", newData.getAddr());
		values.put("grade", newData.getGrade());
		int count = db.update("userInfo", values,
				"uid=?", new String[] { uid });
		db.close();
		return count;
	}

	/**
	 * Only rows matching uuid, uid and name together are removed, so a record whose name changed
	 * after it was read deletes nothing.
	 */
	public void delete(UserInfo appFriend) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("userInfo", "uuid=? and uid=? and name=?",
				new String[] { appFriend.getUuid(), appFriend.getUid(),
						appFriend.getName() });
		db.close();
	}

	public void deleteAll(){
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where-clause removes every row but keeps the table.
		db.delete("userInfo", null,null);
		db.close();
	}
}
