/*
 * Stores shipping addresses in the shopAddcess table, nine columns per ShopAddcess. Each method
 * opens a writable database through DBHelper, runs one insert, query, update or delete, and closes
 * it. getShopAddcessList returns every row for a uid. Update and delete touch only rows whose uid
 * and id both match the arguments.
 */
package com.welsanex.candylepu.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.candylepu.model.ShopAddcess;

import java.util.ArrayList;

public class ShopAddcessDB {
	private Context context;
	private DBHelper helper;

	public ShopAddcessDB(Context context){
		helper = new DBHelper(context, DBHelper.DATABASE_NAME, null, 1);
		this.context = context;
	}
	public void insertShopAddcess(ShopAddcess shopAddcess){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		// The caller supplies the id; update and delete later find the row by this id together
		// with the uid.
		values.put("id", shopAddcess.getId());
		values.put("uid", shopAddcess.getUid());
		values.put("name", shopAddcess.getName());
		values.put("phone", shopAddcess.getPhone());
		values.put("code",shopAddcess.getCode());
		// isTrue() is stored in istrue and read back with getInt into setTrue.
		values.put("istrue", shopAddcess.isTrue());
		values.put("provinceAs", shopAddcess.getProvinceAs());
		values.put("cityAs", shopAddcess.getCityAs());
		values.put("countyDescAs", shopAddcess.getCountyDescAs());
		
		db.insert("shopAddcess", null, values);
		
		db.close();
		
	}
	/**
	 * Returns every address of one uid, in no set order; no match gives an empty list, and a null
	 * uid makes the query throw.
	 */
	public ArrayList<ShopAddcess> getShopAddcessList(String uid){
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<ShopAddcess> shopAddcessArray = new ArrayList<ShopAddcess>();
		Cursor cursor = db.query("shopAddcess", new String[]{"id", "uid","name","phone","code",
				"istrue","provinceAs","cityAs","countyDescAs"}, "uid=?", new String[]{uid}, null, null, null);


		while(cursor.moveToNext()){
			ShopAddcess shopAddcess = new ShopAddcess();
			shopAddcess.setId(cursor.getString(cursor.getColumnIndex("id")));
			shopAddcess.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			shopAddcess.setName(cursor.getString(cursor.getColumnIndex("name")));
			shopAddcess.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
			shopAddcess.setCode(cursor.getString(cursor.getColumnIndex("code")));
			shopAddcess.setTrue(cursor.getInt(cursor.getColumnIndex("istrue")));
			shopAddcess.setProvinceAs(cursor.getString(cursor.getColumnIndex("provinceAs")));
			shopAddcess.setCityAs(cursor.getString(cursor.getColumnIndex("cityAs")));
			shopAddcess.setCountyDescAs(cursor.getString(cursor.getColumnIndex("countyDescAs")));
			shopAddcessArray.add(shopAddcess);
		}

		cursor.close();
		db.close();
		return shopAddcessArray;
	}
	
	/**
	 * All nine columns are overwritten from shopAddcess, including id and uid. The uid and id
	 * arguments pick the row as it was before the change. For example, update("u1", "3", a) where
	 * a.getId() is "4" leaves the row stored under u1 and 4.
	 */
	public void update(String uid,String id,ShopAddcess shopAddcess){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("id", shopAddcess.getId());
		values.put("uid", shopAddcess.getUid());
		values.put("name", shopAddcess.getName());
		values.put("phone", shopAddcess.getPhone());
		values.put("code",shopAddcess.getCode());
		values.put("istrue", shopAddcess.isTrue());
		values.put("provinceAs", shopAddcess.getProvinceAs());
		values.put("cityAs", shopAddcess.getCityAs());
		values.put("countyDescAs", shopAddcess.getCountyDescAs());
		
		db.update("shopAddcess", values, "uid=? and id=?", new String[]{uid,id});
		
		db.close();
	}
	/**
	 * Removes only rows that match both uid and id; if nothing matches, nothing is deleted.
	 */
	public void delete(String uid,String id){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		db.delete("shopAddcess", "uid=? and id=?",new String[]{uid,id});
		
		db.close();
	}
	
}
