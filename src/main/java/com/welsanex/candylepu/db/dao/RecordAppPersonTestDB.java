/*
 * Keeps a record of app friends in the recordAppName table, each row holding five fields of a
 * CenterAppFriend. Each method opens a writable database through one DBHelper built on
 * CandyData.db at version 1, runs one statement and, in most methods, closes it again. A single
 * record is identified by the three values UserId, userName and userNum: the existence check and
 * the single delete both match all three, while UserImg and UserMyID take no part. Inserts do not
 * look for an existing match, so a caller can use getRecordAppPerson first to avoid storing
 * duplicates.
 */
package com.welsanex.candylepu.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.candylepu.model.CenterAppFriend;

import java.util.ArrayList;

/**  
 * @ClassName: RecordAppPersonTestDB  
 * @Description: 朋友记录数据库，数据库添加，查询，删除功能
 */

public class RecordAppPersonTestDB {

	private Context context;
	/**
	 * Shared by every method; each call asks it for a fresh writable database.
	 */
	private DBHelper helper;

	public RecordAppPersonTestDB(Context context){
		helper = new DBHelper(context, "CandyData.db", null, 1);
		this.context = context;
	}

	/**
	 * 插入朋友记录数据库信息
	 */
	public void insertRecordAppPersons(ArrayList<CenterAppFriend> centerAppFriends){

		//获取可写的数据库对象
		SQLiteDatabase db = helper.getWritableDatabase();

		// One insert per friend with no transaction; an empty list writes nothing, and a friend
		// already stored is stored again.
		for(int i=0 ; i<centerAppFriends.size(); i++){

			//将数据组装进ContentValues对象
			ContentValues values = new ContentValues();
			// UserMyID is filled from getAppF_u_id; all five column names must match those read in
			// getRecordAppPersons.
			values.put("UserId", centerAppFriends.get(i).getAppFid());
			values.put("userName", centerAppFriends.get(i).getAppFname());
			values.put("userNum", centerAppFriends.get(i).getAppFnum());
			values.put("UserImg", centerAppFriends.get(i).getAppFimg());
			values.put("UserMyID", centerAppFriends.get(i).getAppF_u_id());
			//将values插入到recordAppName表中
			db.insert("recordAppName", null, values);

		}
		db.close();

	}


	/**
	 * 插入一条朋友记录数据库信息
	 */
	public void insertRecordAppPerson(CenterAppFriend centerAppFriend){

		//获取可写的数据库对象
		SQLiteDatabase db = helper.getWritableDatabase();
		//将数据组装进ContentValues对象
		ContentValues values = new ContentValues();
		values.put("UserId", centerAppFriend.getAppFid());
		values.put("userName", centerAppFriend.getAppFname());
		values.put("userNum", centerAppFriend.getAppFnum());
		values.put("UserImg", centerAppFriend.getAppFimg());
		values.put("UserMyID", centerAppFriend.getAppF_u_id());

		//将values插入到recordAppName表中
		db.insert("recordAppName", null, values);

		db.close();

	}


	/**
	 * Reads every row of recordAppName into new CenterAppFriend objects, in whatever order SQLite
	 * returns them, since no order is given; an empty table gives an empty list.
	 */
	public ArrayList<CenterAppFriend> getRecordAppPersons(){

		//获取可写的数据库对象
		SQLiteDatabase db = helper.getWritableDatabase();

		//查询表中的数据
		//创建一个查询结果的集合
		ArrayList<CenterAppFriend> centerAppFriends = new ArrayList<CenterAppFriend>();
		//cursor将会指向一个虚拟的边框，边框的上方是结果集的第一条记录--》也就指向了结果集的第一条记录之前
		//確定結果集中的哪些欄位，哪個where子句
		Cursor cursor = db.query("recordAppName", new String[]{"UserId", "userName","userNum","UserImg","UserMyID"}, null, null, null, null,null);

		//通过遍历cursor，将表中的数据封装到对象中，然后将对象放入集合
		while(cursor.moveToNext()){
			//遍历到一条记录就将其封装到一个对象中
			//将这些对象放入到集合中
			CenterAppFriend centerAppFriend = new CenterAppFriend();
			// Values are read by column name as strings, so the projection order does not matter.
			centerAppFriend.setAppFid(cursor.getString(cursor.getColumnIndex("UserId")));
			centerAppFriend.setAppFname(cursor.getString(cursor.getColumnIndex("userName")));
			centerAppFriend.setAppFnum(cursor.getString(cursor.getColumnIndex("userNum")));
			centerAppFriend.setAppFimg(cursor.getString(cursor.getColumnIndex("UserImg")));
			centerAppFriend.setAppF_u_id(cursor.getString(cursor.getColumnIndex("UserMyID")));
			centerAppFriends.add(centerAppFriend);
		}
		cursor.close();
		return centerAppFriends;
	}


	/**
	 * Returns true when at least one row matches all three of UserId, userName and userNum;
	 * several matching rows still give true. A null in any of the three values makes the query
	 * throw, because Android rejects null selection arguments.
	 */
	public boolean getRecordAppPerson(CenterAppFriend centerAppFriend){

		//获取可写的数据库对象
		SQLiteDatabase db = helper.getWritableDatabase();
		//查询是否存在该记录
		Cursor cursor = db.query("recordAppName",null,"UserId= ? and userName=? and userNum=?",new String[]{centerAppFriend.getAppFid(),centerAppFriend.getAppFname(),centerAppFriend.getAppFnum()}, null, null, null);
		// Stays false when the cursor has no rows.
		boolean isExist = false;
		while(cursor.moveToNext()){
			isExist = true;
			
		}
		cursor.close();
		db.close();
		
		return isExist;
	}

	/**
	 * Removes every row matching the three values, so duplicate records of the same friend are all
	 * removed at once.
	 */
	public void deleteRecordAppPerson(CenterAppFriend centerAppFriend){

		//获取可写的数据库对象
		SQLiteDatabase db = helper.getWritableDatabase();

		db.delete("recordAppName","UserId= ? and userName=? and userNum=?", new String[]{centerAppFriend.getAppFid(),centerAppFriend.getAppFname(),centerAppFriend.getAppFnum()});

		db.close();
	}

	public void deleteAllRecordAppPerson(){

		//获取可写的数据库对象
		SQLiteDatabase db = helper.getWritableDatabase();

		// A null where clause matches every row and clears the table.
		db.delete("recordAppName", null, null);

		db.close();
	}
}
