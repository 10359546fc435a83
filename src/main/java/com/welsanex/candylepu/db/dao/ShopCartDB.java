/*
 * Stores a user's shopping-cart items in the shopCart table, ten columns per ShopCart. Each method
 * opens a writable database through DBHelper, runs one statement and closes it. Items are grouped
 * by uid, and a single item is identified by uid together with id, the pair that update and delete
 * match on. getShopCartList returns every item of one uid.
 */
package com.welsanex.candylepu.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.candylepu.model.ShopCart;

import java.util.ArrayList;

public class ShopCartDB {
	private Context context;
	private DBHelper helper;

	public ShopCartDB(Context context){
		helper = new DBHelper(context, DBHelper.DATABASE_NAME, null, 1);
		this.context = context;
	}

	public void insertShopCart(ShopCart shopCart){
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		// The caller supplies the id; it is the key that update and delete use together with uid.
		values.put("id", shopCart.getId());
		values.put("uid", shopCart.getUid());
		values.put("pid", shopCart.getPid());
		values.put("shopName", shopCart.getShopName());
		// The total is not computed here, so shopTotalPrice is stored exactly as the object holds
		// it, whatever shopOnePrice and shopNumber are.
		values.put("shopOnePrice", shopCart.getShopOnePrice());
		values.put("shopTotalPrice",shopCart.getShopTotalPrice());
		values.put("shopNumber", shopCart.getShopNumber());
		values.put("shopColor", shopCart.getShopColor());
		values.put("shopImegeUrl", shopCart.getShopImegeUrl());
		values.put("shopDesc", shopCart.getShopDesc());
		db.insert("shopCart", null, values);
		db.close();

	}
	
	public ArrayList<ShopCart> getShopCartList(String uid){
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<ShopCart> shopCartArray = new ArrayList<ShopCart>();
		// Only rows with this uid are returned, in no set order; a null uid makes the query throw.
		Cursor cursor = db.query("shopCart", new String[]{"id", "uid","pid","shopName",
				"shopOnePrice","shopTotalPrice","shopNumber","shopColor","shopImegeUrl","shopDesc"}, "uid=?", new String[]{uid}, null, null, null);


		while(cursor.moveToNext()){
			ShopCart shopCart = new ShopCart();
			shopCart.setId(cursor.getString(cursor.getColumnIndex("id")));
			shopCart.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			shopCart.setPid(cursor.getString(cursor.getColumnIndex("pid")));
			shopCart.setShopName(cursor.getString(cursor.getColumnIndex("shopName")));
			shopCart.setShopOnePrice(cursor.getString(cursor.getColumnIndex("shopOnePrice")));
			shopCart.setShopTotalPrice(cursor.getString(cursor.getColumnIndex("shopTotalPrice")));
			// shopNumber is the only column read as an int; all the others, prices included, are
			// read as strings.
			shopCart.setShopNumber(cursor.getInt(cursor.getColumnIndex("shopNumber")));
			shopCart.setShopColor(cursor.getString(cursor.getColumnIndex("shopColor")));
			shopCart.setShopImegeUrl(cursor.getString(cursor.getColumnIndex("shopImegeUrl")));
			shopCart.setShopDesc(cursor.getString(cursor.getColumnIndex("shopDesc")));
			shopCartArray.add(shopCart);
		}

		cursor.close();
		db.close();
		return shopCartArray;
	}
	
	/**
	 * Writes all ten columns from shopCart into each row that matches the given uid and id; the
	 * arguments pick the row and the object supplies every new value. To change a quantity, the
	 * caller must pass the item with its new shopNumber and a matching shopTotalPrice.
	 */
	public void update(String uid,String id,ShopCart shopCart){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("id", shopCart.getId());
		values.put("uid", shopCart.getUid());
		values.put("pid", shopCart.getPid());
		values.put("shopName", shopCart.getShopName());
		values.put("shopOnePrice", shopCart.getShopOnePrice());
		values.put("shopTotalPrice",shopCart.getShopTotalPrice());
		values.put("shopNumber", shopCart.getShopNumber());
		values.put("shopColor", shopCart.getShopColor());
		values.put("shopImegeUrl", shopCart.getShopImegeUrl());
		values.put("shopDesc", shopCart.getShopDesc());
		db.update("shopCart", values, "uid=? and id=?", new String[]{uid,id});
		
		db.close();
	}
	public void delete(String uid,String id){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		// Deletes only the item with both this uid and this id; the user's other items stay.
		db.delete("shopCart", "uid=? and id=?",new String[]{uid,id});
		
		db.close();
	}
	
}
