/*
 * Stores the accounts saved on this device in the userlogin table of lb_userlogin.db and lists
 * them newest first. Every save or update writes the current time, which sets the order, so the
 * last account touched is the one getUserInfoLast returns. One shared instance serialises all
 * access through synchronized methods. saveDataBatch combines the lookup with an insert or an
 * update, so it inserts only names it does not find.
 */
package com.privoto.def.sdk.code.db.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privoto.def.sdk.code.bean.UserInfo;
import com.privoto.def.sdk.code.db.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本地保存的登录账号(userlogin表)
 */
public class UserLoginInfodao {
	/**
	 * Process-wide instance, built from the application context so that it does not keep an
	 * activity alive.
	 */
	private static UserLoginInfodao instance;
	private DBHelper helper;

	private UserLoginInfodao(Context context) {
		helper = new DBHelper(context.getApplicationContext(), "lb_userlogin.db", null, 1);
	}

	public static synchronized UserLoginInfodao getInstance(Context context) {
		if (instance == null) {
			instance = new UserLoginInfodao(context);
		}
		return instance;
	}

	/**
	 * True when at least one row has this username; the cursor is closed in every case.
	 */
	public synchronized boolean findUserLoginInfoByName(String username) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select _id from userlogin where username = ?", new String[] { username });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public synchronized void saveUserLoginInfo(String username, String password, Object loginImeiId, Object gamename) {
		ContentValues values = values(password, loginImeiId, gamename);
		values.put("username", username);
		helper.getWritableDatabase().insert("userlogin", null, values);
	}

	/**
	 * Updates every row with this username and refreshes its time, which moves it to the front of
	 * getUserLoginInfo.
	 */
	public synchronized void updateUserLoginByName(String username, String password, Object loginImeiId, Object gamename) {
		helper.getWritableDatabase().update("userlogin", values(password, loginImeiId, gamename),
				"username = ?", new String[] { username });
	}

	public synchronized void deleteUserLoginByName(String username) {
		helper.getWritableDatabase().delete("userlogin", "username = ?", new String[] { username });
	}

	/** 最近登录的账号，没有时为null */
	public synchronized UserInfo getUserInfoLast() {
		List<UserInfo> users = query(" limit 1");
		return users.isEmpty() ? null : users.get(0);
	}

	/** 所有账号，最近登录的在前 */
	public synchronized List<UserInfo> getUserLoginInfo() {
		return query("");
	}

	/** 保存服务器返回的设备账号列表，列表元素为账号的Map(username, password, loginImeiId, gamename) */
	public synchronized void saveDataBatch(List<UserInfo> users) {
		if (users == null) {
			return;
		}
		// Each element is read as a Map. A missing username or password becomes the text "null"
		// through String.valueOf. The calls made from here re-enter the same lock, which
		// synchronized methods allow.
		for (Object user : users) {
			Map<?, ?> map = (Map<?, ?>) user;
			String username = String.valueOf(map.get("username"));
			String password = String.valueOf(map.get("password"));
			if (findUserLoginInfoByName(username)) {
				updateUserLoginByName(username, password, map.get("loginImeiId"), map.get("gamename"));
			} else {
				saveUserLoginInfo(username, password, map.get("loginImeiId"), map.get("gamename"));
			}
		}
	}

	/**
	 * Columns shared by insert and update. loginImeiId goes to column lineid, and a null id or
	 * game name is stored as SQL NULL rather than the text "null".
	 */
	private ContentValues values(String password, Object loginImeiId, Object gamename) {
		ContentValues values = new ContentValues();
		values.put("password", password);
		values.put("time", System.currentTimeMillis());
		values.put("lineid", loginImeiId == null ? null : String.valueOf(loginImeiId));
		values.put("gamename", gamename == null ? null : String.valueOf(gamename));
		return values;
	}

	/**
	 * limit is appended after the order clause, so it must start with a space, as " limit 1" does;
	 * an empty string returns all rows. Equal times fall back to _id, so the later insert comes
	 * first; for example, rows a (time 5) and b (time 7) list b, then a.
	 */
	private List<UserInfo> query(String limit) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select username, password, lineid, gamename from userlogin"
				+ " order by time desc, _id desc" + limit, null);
		List<UserInfo> users = new ArrayList<UserInfo>();
		try {
			while (cursor.moveToNext()) {
				UserInfo user = new UserInfo();
				user.setUsername(cursor.getString(0));
				user.setPassword(cursor.getString(1));
				user.setLoginImeiId(cursor.getString(2));
				user.setGamename(cursor.getString(3));
				users.add(user);
			}
		} finally {
			cursor.close();
		}
		return users;
	}
}
