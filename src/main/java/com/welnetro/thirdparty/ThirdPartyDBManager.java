/*
 * Keeps one row per user and platform in a SQLite table, holding the binding state, the selected
 * flag and the stored access token. The shared instance comes from getInstance. insertBasic must
 * run for a user first, because bind and the update methods only change existing rows and never
 * insert. getInforDBList reads the rows back in platform order into ThirdPartyShowObject fields.
 */
package com.welnetro.thirdparty;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方平台绑定信息数据库，每个用户每个平台一行
 * 平台id：0新浪 1其他(不显示) 2人人 3腾讯 4网易
 */
public class ThirdPartyDBManager extends SQLiteOpenHelper {
	private static final String TABLE = "thirdparty";
	/**
	 * The array index is the platform id stored in each row, so the order here fixes which name
	 * goes with which id.
	 */
	private static final String[] NAMES = { "新浪微博", "其他", "人人网", "腾讯微博", "网易微博" };
	private static ThirdPartyDBManager instance;

	private ThirdPartyDBManager(Context context) {
		super(context, "thirdparty.db", null, 1);
	}

	public static synchronized ThirdPartyDBManager getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the shared instance holds no reference to the
			// calling activity.
			instance = new ThirdPartyDBManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite primary key lets the INSERT OR IGNORE in insertBasic create each platform
		// row only once per user.
		db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT, id INTEGER, name TEXT, binding_state INTEGER DEFAULT 0,"
				+ " be_used INTEGER DEFAULT 0, access_token TEXT, access_token_time INTEGER DEFAULT 0,"
				+ " access_token_life INTEGER DEFAULT 0, uid TEXT, PRIMARY KEY (user_id, id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 保证该用户的各平台记录都存在
	 */
	public void insertBasic(String user_id) {
		SQLiteDatabase db = getWritableDatabase();
		for (int i = 0; i < NAMES.length; i++) {
			// OR IGNORE leaves an existing row and its binding data untouched, so repeat calls
			// change nothing.
			db.execSQL("INSERT OR IGNORE INTO " + TABLE + " (user_id, id, name) VALUES (?, ?, ?)",
					new Object[] { user_id, i, NAMES[i] });
		}
	}

	public List<ThirdPartyShowObject> getInforDBList(String user_id) {
		List<ThirdPartyShowObject> list = new ArrayList<ThirdPartyShowObject>();
		Cursor c = getReadableDatabase().rawQuery("SELECT id, name, binding_state, be_used, access_token,"
				+ " access_token_time, access_token_life, uid FROM " + TABLE + " WHERE user_id = ? ORDER BY id",
				new String[] { user_id });
		while (c.moveToNext()) {
			ThirdPartyShowObject o = new ThirdPartyShowObject();
			// Column indices follow the SELECT order; a user with no rows yields an empty list.
			o.id = c.getInt(0);
			o.name = c.getString(1);
			o.binding_state = c.getInt(2);
			o.be_used = c.getInt(3);
			o.access_token = c.getString(4);
			o.access_token_time = c.getLong(5);
			o.access_token_life = c.getLong(6);
			o.uid = c.getString(7);
			list.add(o);
		}
		c.close();
		return list;
	}

	/**
	 * 返回true表示状态确有改变
	 */
	public boolean updateBe_UsedState(int id, int state, String user_id) {
		ContentValues values = new ContentValues();
		values.put("be_used", state);
		// The be_used <> ? clause skips a row already in that state. With be_used 1 and state 1 no
		// row matches and false comes back, as it also does when the row is missing.
		return getWritableDatabase().update(TABLE, values, "id = ? AND user_id = ? AND be_used <> ?",
				new String[] { String.valueOf(id), user_id, String.valueOf(state) }) > 0;
	}

	public void updateUnBindingDBItem(int id, String user_id) {
		// Leaves be_used and the token time and life untouched.
		getWritableDatabase().execSQL("UPDATE " + TABLE + " SET binding_state = 0, access_token = NULL, uid = NULL"
				+ " WHERE id = ? AND user_id = ?", new Object[] { id, user_id });
	}

	/**
	 * 保存授权结果，绑定并选中该平台
	 */
	public void bind(int id, String access_token, long access_token_time, long access_token_life, String uid,
			String user_id) {
		// Only updates; with no row from insertBasic nothing is stored.
		getWritableDatabase().execSQL("UPDATE " + TABLE + " SET binding_state = 1, be_used = 1, access_token = ?,"
				+ " access_token_time = ?, access_token_life = ?, uid = ? WHERE id = ? AND user_id = ?",
				new Object[] { access_token, access_token_time, access_token_life, uid, id, user_id });
	}
}
