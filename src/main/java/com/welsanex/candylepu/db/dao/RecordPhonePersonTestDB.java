/*
 * Keeps phone friends in the recordPhoneName table as pairs of userName and userNum taken from
 * CenterPhoneFriend. Each call opens a writable database through one DBHelper on CandyData.db at
 * version 1, runs one statement and, in most methods, closes it. The name and number pair is the
 * only key used here: the existence check, the update and the single delete all match rows on both
 * values. To edit a record, the caller must therefore find it by its old pair. Inserts do not
 * check for an existing pair.
 */
package com.welsanex.candylepu.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.candylepu.model.CenterPhoneFriend;

import java.util.ArrayList;

/**  
 * @ClassName: RecordPhonePersonTestDB  
 * @Description: 朋友记录数据库，数据库添加，查询，更新，删除功能
 */

public class RecordPhonePersonTestDB {
	private Context context;
	private DBHelper helper;

	public RecordPhonePersonTestDB(Context context){
		helper = new DBHelper(context, "CandyData.db", null, 1);
		this.context = context;
	}

	/**
	 * 插入朋友记录数据库信息
	 */
	public void insertRecordPhonePersons(ArrayList<CenterPhoneFriend> centerPhoneFriends){

		//获取可写的数据库对象
		SQLiteDatabase db = helper.getWritableDatabase();

		// One insert per friend with no transaction; an empty list writes nothing.
		for(int i=0 ; i<centerPhoneFriends.size(); i++){

			//将数据组装进ContentValues对象
			ContentValues values = new ContentValues();

			values.put("userName", centerPhoneFriends.get(i).getPhoneFname());
			values.put("userNum", centerPhoneFriends.get(i).getPhoneFnum());

			//将values插入到recordPhoneName表中
			db.insert("recordPhoneName", null, values);

		}
		db.close();

	}


	/**
	 * 插入一条朋友记录数据库信息
	 */
	public void insertRecordPhonePerson(CenterPhoneFriend centerPhoneFriend){

		//获取可写的数据库对象
		SQLiteDatabase db = helper.getWritableDatabase();
		//将数据组装进ContentValues对象
		ContentValues values = new ContentValues();
		values.put("userName", centerPhoneFriend.getPhoneFname());
		values.put("userNum", centerPhoneFriend.getPhoneFnum());

		//将values插入到recordPhoneName表中
		db.insert("recordPhoneName", null, values);

		db.close();

	}


	/**
	 * Returns the name and number of every row, in whatever order SQLite gives them; an empty
	 * table gives an empty list.
	 */
	public ArrayList<CenterPhoneFriend> getRecordPhonePersons(){

		//获取可写的数据库对象
		SQLiteDatabase db = helper.getWritableDatabase();

		//查询表中的数据
		//创建一个查询结果的集合
		ArrayList<CenterPhoneFriend> centerPhoneFriends = new ArrayList<CenterPhoneFriend>();
		//cursor将会指向一个虚拟的边框，边框的上方是结果集的第一条记录--》也就指向了结果集的第一条记录之前
		//確定結果集中的哪些欄位，哪個where子句
		Cursor cursor = db.query("recordPhoneName", new String[]{"userName","userNum"}, null, null, null, null,null);

		//通过遍历cursor，将表中的数据封装到对象中，然后将对象放入集合
		while(cursor.moveToNext()){
			//遍历到一条记录就将其封装到一个对象中
			//将这些对象放入到集合中
			CenterPhoneFriend centerPhoneFriend = new CenterPhoneFriend();
			centerPhoneFriend.setPhoneFname(cursor.getString(cursor.getColumnIndex("userName")));
			centerPhoneFriend.setPhoneFnum(cursor.getString(cursor.getColumnIndex("userNum")));
			centerPhoneFriends.add(centerPhoneFriend);
		}
		cursor.close();
		return centerPhoneFriends;
	}


	/**
	 * True when at least one row has exactly this userName and userNum. A null in either value
	 * makes the query throw, since Android does not accept null selection arguments.
	 */
	public boolean getRecordPhonePerson(CenterPhoneFriend centerPhoneFriend){

		//获取可写的数据库对象
		SQLiteDatabase db = helper.getWritableDatabase();
		//查询是否存在该记录
		Cursor cursor = db.query("recordPhoneName",null,"userName=? and userNum=?",new String[]{centerPhoneFriend.getPhoneFname(),centerPhoneFriend.getPhoneFnum()}, null, null, null);
		boolean isExist = false;
		while(cursor.moveToNext()){
			isExist = true;
		}
		cursor.close();
		db.close();

		return isExist;
	}

	/**
	 * Rewrites every row holding the old pair so it holds the new pair, and returns the number of
	 * rows changed. For example, an old pair ("A", "100") and a new pair ("A", "101") turns each
	 * ("A", "100") row into ("A", "101") and returns how many there were, or 0 if none matched.
	 */
	public int updateRecordPhonePerson(CenterPhoneFriend recordPersonOld, CenterPhoneFriend centerPhoneFriend){
		//获取可写的数据库对象
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("userName", centerPhoneFriend.getPhoneFname());
		values.put("userNum", centerPhoneFriend.getPhoneFnum());

		// The where arguments come from recordPersonOld and the new values from centerPhoneFriend;
		// the two must not be swapped, or the wrong rows are matched.
		int i = db.update("recordPhoneName", values,"userName=? and userNum=?",new String[]{recordPersonOld.getPhoneFname(),recordPersonOld.getPhoneFnum()});

		db.close();
		return i;
	}
	
	/**
	 * Deletes every row with this exact name and number, so stored duplicates are removed
	 * together.
	 */
	public void deleteRecordPhonePerson(CenterPhoneFriend centerPhoneFriend){

		//获取可写的数据库对象
		SQLiteDatabase db = helper.getWritableDatabase();

		db.delete("recordPhoneName","userName=? and userNum=?", new String[]{centerPhoneFriend.getPhoneFname(),centerPhoneFriend.getPhoneFnum()});

		db.close();
	}

	public void deleteAllRecordPhonePerson(){

		//获取可写的数据库对象
		SQLiteDatabase db = helper.getWritableDatabase();

		// A null where clause removes all rows.
		db.delete("recordPhoneName", null, null);

		db.close();
	}
}
