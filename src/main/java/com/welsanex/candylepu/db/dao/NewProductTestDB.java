/*
 * Stores and reads rows of the newsProduct table through a DBHelper opened on
 * DBHelper.DATABASE_NAME at version 1. Each method gets a writable database from the helper, runs
 * one insert, query or delete, and closes it before returning, so no handle stays open between
 * calls. The inserts copy six NewsProduct fields into six columns, and getNewProduct reads those
 * same six column names back, so the names in both places must stay in step.
 */
package com.welsanex.candylepu.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.candylepu.model.NewsProduct;

import java.util.ArrayList;

/**  
 * @ClassName: NewProductTestDB  
 * @Description: 新品预到数据库，数据库添加，查询，删除功能
 */

public class NewProductTestDB {

	private Context context;
	/**
	 * Built once per instance; each method asks it for a database and closes that database itself.
	 */
	private DBHelper helper;

	public NewProductTestDB(Context context){
		helper = new DBHelper(context, DBHelper.DATABASE_NAME, null, 1);
		this.context = context;
	}

	/**
	 * 插入新品预到数据库信息
	 */
	public void insertNewProducts(ArrayList<NewsProduct> newProducts){

		//获取可写的数据库对象
		SQLiteDatabase db = helper.getWritableDatabase();

		// One insert per item with no surrounding transaction, so an empty list writes nothing and
		// a row that fails does not undo earlier rows; insert reports failure as -1, which is not
		// checked here.
		for(int i=0 ; i<newProducts.size(); i++){

			//将数据组装进ContentValues对象
			ContentValues values = new ContentValues();
			// These column names must match the ones getNewProduct reads; the id is taken from the
			// object as given, not generated.
			values.put("id", newProducts.get(i).getP_id());
			values.put("title", newProducts.get(i).getP_title());
			values.put("content", newProducts.get(i).getP_content());
			values.put("createtime", newProducts.get(i).getP_createtime());
			values.put("creater", newProducts.get(i).getP_creater());
			values.put("imgurl", newProducts.get(i).getP_imgurl());

			//将values插入到newsProduct表中
			db.insert("newsProduct", null, values);

		}
			// Closed once, after every item has been inserted.
			db.close();

	}

	/**
	 * 插入一条新品预到数据库信息
	 */
	public void insertNewProduct(NewsProduct newProduct){

		//获取可写的数据库对象
		SQLiteDatabase db = helper.getWritableDatabase();


			//将数据组装进ContentValues对象
			ContentValues values = new ContentValues();
			values.put("id", newProduct.getP_id());
			values.put("title", newProduct.getP_title());
			values.put("content", newProduct.getP_content());
			values.put("createtime", newProduct.getP_createtime());
			values.put("creater", newProduct.getP_creater());
			values.put("imgurl", newProduct.getP_imgurl());

			//将values插入到newsProduct表中
			db.insert("newsProduct", null, values);

		
			db.close();

	}

	/**
	 * 查询新品预到数据库信息
	 */
	public ArrayList<NewsProduct> getNewProduct(){

		//获取可写的数据库对象
		SQLiteDatabase db = helper.getWritableDatabase();

		//查询表中的数据
		//创建一个查询结果的集合
		ArrayList<NewsProduct> newProducts = new ArrayList<NewsProduct>();
		//cursor将会指向一个虚拟的边框，边框的上方是结果集的第一条记录--》也就指向了结果集的第一条记录之前
		//確定結果集中的哪些欄位，哪個where子句
		Cursor cursor = db.query("newsProduct", new String[]{"id","title","content","createtime","creater","imgurl"}, null, null, null, null, null);

		//通过遍历cursor，将表中的数据封装到对象中，然后将对象放入集合
		while(cursor.moveToNext()){
			//遍历到一条记录就将其封装到一个对象中
			//将这些对象放入到集合中
			NewsProduct newProduct = new NewsProduct();
			// Each column is looked up by name and read as a string, so the order of the
			// projection above does not matter.
			newProduct.setP_id(cursor.getString(cursor.getColumnIndex("id")));
			newProduct.setP_title(cursor.getString(cursor.getColumnIndex("title")));
			newProduct.setP_content(cursor.getString(cursor.getColumnIndex("content")));
			newProduct.setP_createtime(cursor.getString(cursor.getColumnIndex("createtime")));
			newProduct.setP_creater(cursor.getString(cursor.getColumnIndex("creater")));
			newProduct.setP_imgurl(cursor.getString(cursor.getColumnIndex("imgurl")));

			newProducts.add(newProduct);
		}

		// The values are already copied into plain objects, so the list stays usable after the
		// cursor and database are closed.
		cursor.close();
		//关闭数据库
		db.close();

		// An empty table gives an empty list, not null.
		return newProducts;
	}

	/**
	 * 删除所有新品预到数据库信息
	 */
	public void deleteAll(){

		//获取可写的数据库对象
		SQLiteDatabase db = helper.getWritableDatabase();

		// A null where clause matches every row, so the whole table is emptied.
		db.delete("newsProduct", null, null);

		db.close();
	}

}
