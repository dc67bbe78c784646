/*
 * Creates and migrates a local SQLite table named userlogin through SQLiteOpenHelper. onCreate
 * builds the base table of id, username and password, and then both onCreate and onUpgrade run
 * updateTable to add the time, lineid and gamename columns. A fresh install and an upgraded
 * database therefore end with the same columns.
 */
package com.privoto.def.sdk.code.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The factory argument is ignored and null is passed instead, so the default cursor
		// factory is used.
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("create table if not exists userlogin(" +
					"_id integer primary key autoincrement, username String, password String) ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateTable(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		updateTable(db);
	}
	
	/**
	 * Each ALTER has its own try block because adding a column that already exists throws.
	 * Catching per statement lets the remaining columns still be added when some are already
	 * present.
	 */
	private void updateTable(SQLiteDatabase db) {
		try {
			db.execSQL("alter table userlogin add time integer ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			db.execSQL("alter table userlogin add lineid String ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			db.execSQL("alter table userlogin add gamename String ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
