/*
 * Opens the SQLite database holding the pushdatas table of push records and keeps one shared
 * helper for callers. onUpgrade drops the table and creates it again empty, while rebuildTable
 * offers a copy-based rebuild that keeps the chosen columns.
 */
package com.welrenia.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrenia.util.LogUtil;

public class PushDataHelper extends SQLiteOpenHelper {

	private final String TAG = PushDataHelper.class.getSimpleName();

	/**
	 * Raising this value makes onUpgrade run on the next open, which drops all stored push rows.
	 */
	private static final int DB_VERSION =2;

	public static String TABLE_NAME = "pushdatas";

	private static PushDataHelper instance;
	
	public PushDataHelper(Context context) {
		// TABLE_NAME is also passed as the database file name.
		super(context, TABLE_NAME, null, DB_VERSION);
	}
	
	public static PushDataHelper getInstance(Context context){
		if(instance == null){
			instance = new PushDataHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE  if not exists pushdatas"
				+ " (id int,userId int not null , username text ,postbarid int,postid int,type int ,notificationid int,selfuserid int )");
		

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVresion, int newVersion) {

		if (oldVresion < newVersion) {
			String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
			try {
				db.execSQL(sql);
				db.setVersion(newVersion);
				onCreate(db);
			} catch (SQLException e) {
				LogUtil.warn(TAG, "onUpgrade(), " + e);
			}

		}

	}

	/**
	 * Renames the table aside, lets onCreate create pushdatas again, copies columnNames from the
	 * old table and then drops it; all of this runs in one transaction, so a failure rolls back to
	 * the original table.
	 */
	protected void rebuildTable(SQLiteDatabase db, String tableName,
			String columnNames) {
		try {
			db.beginTransaction();// 建议使用事务进行表的结构更新
			String tempName = tableName + "_temp";
			String sql = "ALTER TABLE " + tableName + " RENAME TO " + tempName;
			execSql(db, sql, null);
			onCreate(db);
			sql = "INSERT INTO " + tableName + " (" + columnNames + ") "
					+ " SELECT " + columnNames + " FROM " + tempName;
			execSql(db, sql, null);
			sql = "DROP TABLE IF EXISTS " + tempName;
			execSql(db, sql, null);
			db.setTransactionSuccessful();// 提交事务
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();// 结束事务
		}
	}

	private void execSql(SQLiteDatabase db, String sql, Object bindArgs) {
		db.execSQL(sql);
	}

}
