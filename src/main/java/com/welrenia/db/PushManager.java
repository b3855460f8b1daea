/*
 * Reads and writes push notification rows in the pushdatas table through the shared
 * PushDataHelper. Every method gets a database from the helper, runs one insert, delete or query,
 * and closes the database before returning. Each query filters by selfuserid, so only rows saved
 * for the given signed-in user match. Results are read through the shared cursor field into
 * PushInfo objects or lists of notification ids.
 */
package com.welrenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welrenia.application.PKMApplication;
import com.welrenia.bean.PushInfo;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

	/**
	 * SQLite matches column names without regard to case, so userid refers to the userId column of
	 * the schema.
	 */
	private String userIdColumn = "userid";

	private String userNameColumn = "username";

	private String postbarIdColumn = "postbarid";

	private String typeColumn = "type";

	private String postIdColumn = "postid";

	private String notificationIdColumn = "notificationid";

	private String selfUserIdColumn = "selfuserid";

	private PushDataHelper pushDataHelper;

	private Context context;

	/**
	 * Shared by every query method; each query overwrites it and closes it before returning.
	 */
	private Cursor cursor;

	private final String TAG = PushManager.class.getSimpleName();

	public PushManager(Context context) {
		this.context = context;
		pushDataHelper = PushDataHelper.getInstance(context);
	}

	/**
	 * Leaves pushDataHelper null, so only instances built with a Context can reach the database.
	 */
	public PushManager(){

	}

	/**
	 * The id column is not set, so it stays null; selfuserid records who was signed in when the
	 * push was saved, which every later query filters on.
	 */
	public void insert(PushInfo pushInfo) {
		SQLiteDatabase db = pushDataHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(typeColumn, pushInfo.getType());
		cv.put(userNameColumn, pushInfo.getUserName());
		cv.put(userIdColumn, pushInfo.getUserID());
		cv.put(postbarIdColumn, pushInfo.getPostbarID());
		cv.put(postIdColumn, pushInfo.getPostID());
		cv.put(notificationIdColumn, pushInfo.getNotificationId());

		/*
		 * 增加登录用户的ID到表中
		 */
		cv.put(selfUserIdColumn, PKMApplication.getCurrentUserId());
		if (db.isOpen()) {
			db.insert(PushDataHelper.TABLE_NAME, null, cv);
		}
		db.close();
	}

	public void clearAll() {
		SQLiteDatabase db = pushDataHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(PushDataHelper.TABLE_NAME, null, null);
		}
		db.close();

	}

	/**
	 * Removes the given user's rows for one post, whatever their type.
	 */
	public void deleteByPostAndUser(int postId, int userSelfId) {
		SQLiteDatabase db = pushDataHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(PushDataHelper.TABLE_NAME, postIdColumn + "=? and "
					+ selfUserIdColumn + " =? ", new String[] {
					String.valueOf(postId), String.valueOf(userSelfId) });
		}
		db.close();
	}


	/**
	 * type is bound as text; because the type column has integer affinity, SQLite converts a value
	 * such as "3" to 3 before comparing, so it still matches.
	 */
	public void deleteByPostbarTypeAndUser(int postbarId, String type, int userSelfId) {
		SQLiteDatabase db = pushDataHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(PushDataHelper.TABLE_NAME, postbarIdColumn + "=? and "
					+ typeColumn + " =? and " + selfUserIdColumn + " = ?", new String[] {
					String.valueOf(postbarId),
					type ,String.valueOf(userSelfId) 
					});
		}
		db.close();
	}

	/**
	 * Deletes the given user's rows for the post whose type equals either of the two given values.
	 */
	public void deleteByPostbarTypesAndUser(int postId, String secondType,String thirdType, int userSelfId) {
		SQLiteDatabase db = pushDataHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(PushDataHelper.TABLE_NAME, postIdColumn + "=? and "
					+ typeColumn + " in (?,?) and " + selfUserIdColumn + " = ?", new String[] {
					String.valueOf(postId),
					secondType ,thirdType,String.valueOf(userSelfId) 
					});
		}
		db.close();
	}

	/**
	 * Returns an empty list when nothing matches; each match keeps only user name, bar id, post id
	 * and user id, read by their positions in the column array.
	 */
	public List<PushInfo> queryByPostbarAndType(int postbarId, String type, int userSelfId) {
		List<PushInfo> list = new ArrayList<PushInfo>(); 
		SQLiteDatabase db = pushDataHelper.getReadableDatabase();
		if (db.isOpen()) {
				cursor = db.query(PushDataHelper.TABLE_NAME, new String[] {
					userNameColumn, postbarIdColumn, postIdColumn, userIdColumn},
					postbarIdColumn + "=? and " + typeColumn + "=? and "
							+ selfUserIdColumn + " = ?",
					new String[] { String.valueOf(postbarId),
							type, String.valueOf(userSelfId) }, null, null, null, null);
				}

		// The cursor starts before the first row, so moveToNext alone walks every row.
		if (cursor != null && cursor.getCount() > 0) {
			while(cursor.moveToNext()){
				String username = cursor.getString(0);
				int postbarid = cursor.getInt(1);
				int postid = cursor.getInt(2);
				int userid = cursor.getInt(3);
				PushInfo pushInfo = new PushInfo();
				pushInfo.setPostbarID(postbarid);
				pushInfo.setPostID(postid);
				pushInfo.setUserID(userid);
				pushInfo.setUserName(username);
				list.add(pushInfo);
			}

		} else {
			// With no rows, the cursor and database are closed here and the empty list is returned
			// early.
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}

		cursor.close();
		db.close();

		return list;
	}

	/**
	 * Filters by post id, not bar id, with type matching either of the two given values.
	 */
	public List<PushInfo> queryByPostbarAndTypes(int postId ,String secondType,String thirdType, int userSelfId) {
		List<PushInfo> list = new ArrayList<PushInfo>(); 
		SQLiteDatabase db = pushDataHelper.getReadableDatabase();
		if (db.isOpen()) {
				cursor = db.query(PushDataHelper.TABLE_NAME, new String[] {
					userNameColumn, postbarIdColumn, postIdColumn, userIdColumn},
					postIdColumn + "=? and " + typeColumn + " in ( ?,?) and "
							+ selfUserIdColumn + " = ?",
					new String[] { String.valueOf(postId),
							secondType,thirdType, String.valueOf(userSelfId) }, null, null, null, null);
				}

		if (cursor != null && cursor.getCount() > 0) {
			while(cursor.moveToNext()){
				String username = cursor.getString(0);
				int postbarid = cursor.getInt(1);
				int postid = cursor.getInt(2);
				int userid = cursor.getInt(3);
				PushInfo pushInfo = new PushInfo();
				pushInfo.setPostbarID(postbarid);
				pushInfo.setPostID(postid);
				pushInfo.setUserID(userid);
				pushInfo.setUserName(username);
				list.add(pushInfo);
			}

		} else {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}

		cursor.close();
		db.close();

		return list;
	}

	/**
	 * Takes type as an int and turns it into text with String.valueOf before binding.
	 */
	public List<PushInfo> queryByPostAndTypeAndUser(int postId, int type, int userSelfId) {
		List<PushInfo> list = new ArrayList<PushInfo>(); 
		SQLiteDatabase db = pushDataHelper.getReadableDatabase();
		if (db.isOpen()) {
				cursor = db.query(PushDataHelper.TABLE_NAME, new String[] {
					userNameColumn, postbarIdColumn, postIdColumn, userIdColumn},
					postIdColumn + "=? and " + typeColumn + " =? and " + 
					selfUserIdColumn + " = ?",
					new String[] { String.valueOf(postId), String.valueOf(type),
							String.valueOf(userSelfId) }, null, null, null, null);
				}

		if (cursor != null && cursor.getCount() > 0) {
			while(cursor.moveToNext()){
				String username = cursor.getString(0);
				int postbarid = cursor.getInt(1);
				int postid = cursor.getInt(2);
				int userid = cursor.getInt(3);
				PushInfo pushInfo = new PushInfo();
				pushInfo.setPostbarID(postbarid);
				pushInfo.setPostID(postid);
				pushInfo.setUserID(userid);
				pushInfo.setUserName(username);
				list.add(pushInfo);
			}

		} else {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}

		cursor.close();
		db.close();

		return list;
	}

	/**
	 * Uses a raw query whose column order differs: bar id, post id, user name, user id, so the
	 * getters below read positions 0 to 3 in that order.
	 */
	public List<PushInfo> queryByPostbarAndUser(int postbarId,int userSelfId) {
		List<PushInfo> list = new ArrayList<PushInfo>();
		SQLiteDatabase db = pushDataHelper.getReadableDatabase();
		if (db.isOpen()) {
            String sql = "select "+postbarIdColumn+","+postIdColumn+","
					+ userNameColumn+","+userIdColumn+" from "+ PushDataHelper.TABLE_NAME
					+ " where " + postbarIdColumn + " =? and " + 
					selfUserIdColumn + " = ?";
			cursor = db.rawQuery(sql, new String[]{String.valueOf(postbarId),String.valueOf(userSelfId)});
		}

		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {

				// username is position 2 here, not 0 as in the methods built on query().
				String username = cursor.getString(2);
				int postbarid = cursor.getInt(0);
				int postid = cursor.getInt(1);
				int userid = cursor.getInt(3);

				PushInfo pushInfo = new PushInfo();
				pushInfo.setPostbarID(postbarid);
				pushInfo.setPostID(postid);
				pushInfo.setUserID(userid);
				pushInfo.setUserName(username);
				list.add(pushInfo);
			}

		} else {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}

		cursor.close();
		db.close();

		return list;

	}

	/**
	 * Returns all of the user's rows for one post, of any type.
	 */
	public List<PushInfo> queryByPostAndUser(int postId,int userSelfId) {
		List<PushInfo> list = new ArrayList<PushInfo>(); 
		SQLiteDatabase db = pushDataHelper.getReadableDatabase();
		if (db.isOpen()) {
				cursor = db.query(PushDataHelper.TABLE_NAME, new String[] {
					userNameColumn, postbarIdColumn, postIdColumn, userIdColumn},
					postIdColumn + "=? and " + selfUserIdColumn + " = ? ",
					new String[] { String.valueOf(postId),
							String.valueOf(userSelfId) }, null, null, null, null);
				}

		if (cursor != null && cursor.getCount() > 0) {
			while(cursor.moveToNext()){
				String username = cursor.getString(0);
				int postbarid = cursor.getInt(1);
				int postid = cursor.getInt(2);
				int userid = cursor.getInt(3);
				PushInfo pushInfo = new PushInfo();
				pushInfo.setPostbarID(postbarid);
				pushInfo.setPostID(postid);
				pushInfo.setUserID(userid);
				pushInfo.setUserName(username);
				list.add(pushInfo);
			}

		} else {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}

		cursor.close();
		db.close();

		return list;
	}

	/**
	 * Not limited to any post or bar; a fifth column carries each row's type into PushInfo.
	 */
	public List<PushInfo> queryByTypesAndUser( String secondType,String thirdType, int userSelfId) {
		List<PushInfo> list = new ArrayList<PushInfo>(); 
		SQLiteDatabase db = pushDataHelper.getReadableDatabase();
		if (db.isOpen()) {
            String sql = "select "+postbarIdColumn+","+postIdColumn+","
					+ userNameColumn+","+userIdColumn+","+typeColumn+" from "+ PushDataHelper.TABLE_NAME
					+ " where " + typeColumn+ " in (?,?) and " + 
					selfUserIdColumn + " = ?";
            cursor = db.rawQuery(sql, new String[]{secondType,thirdType,String.valueOf(userSelfId)});
		}

		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {

				String username = cursor.getString(2);
				int postbarid = cursor.getInt(0);
				int postid = cursor.getInt(1);
				int userid = cursor.getInt(3);
				int type = cursor.getInt(4);

				PushInfo pushInfo = new PushInfo();
				pushInfo.setPostbarID(postbarid);
				pushInfo.setPostID(postid);
				pushInfo.setUserID(userid);
				pushInfo.setUserName(username);
				pushInfo.setType(type);
				list.add(pushInfo);
			}

		} else {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}

		cursor.close();
		db.close();

		return list;

	}
	/**
	 * Returns just the notificationid value of each matching row, in the order the cursor yields
	 * them.
	 */
	public List<Integer> queryNotificationIdsByPostAndTypes(int postId ,String secondType,String thirdType, int userSelfId) {
		List<Integer> list = new ArrayList<Integer>(); 
		SQLiteDatabase db = pushDataHelper.getReadableDatabase();
		if (db.isOpen()) {
            String sql = "select "+notificationIdColumn+" from "+ PushDataHelper.TABLE_NAME
					+ " where " + typeColumn + " in (?,?) and " + postIdColumn+" =? and "+ 
					selfUserIdColumn + " = ?";
			// Logs the SQL text with its placeholders only; the bound values are not printed.
			Log.d(TAG, sql);
            // Binding order follows the placeholders: the two types, then post id, then user id.
            cursor = db.rawQuery(sql, new String[]{secondType,thirdType,String.valueOf(postId),String.valueOf(userSelfId)});
				}

		if (cursor != null && cursor.getCount() > 0) {
			while(cursor.moveToNext()){
				int notifyId = cursor.getInt(0);
				list.add(notifyId);
			}

		} else {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}

		cursor.close();
		db.close();

		return list;
	}

	/**
	 * Binds its arguments as type, bar id, user id to follow the placeholder order, not the
	 * parameter order.
	 */
	public List<Integer> queryNotificationIdsByTypeAndPostbar( int postbarId, String type,int userSelfId) {
		List<Integer> list = new ArrayList<Integer>(); 
		SQLiteDatabase db = pushDataHelper.getReadableDatabase();
		if (db.isOpen()) {
			String sql = "select "+notificationIdColumn+" from "+ PushDataHelper.TABLE_NAME
					+ " where " + typeColumn + " =? and " + postbarIdColumn+" =? and "+ 
					selfUserIdColumn + " = ?";
			cursor = db.rawQuery(sql, new String[]{type,String.valueOf(postbarId),String.valueOf(userSelfId)});
		}

		if (cursor != null && cursor.getCount() > 0) {
			while(cursor.moveToNext()){
				int notifyId = cursor.getInt(0);
				list.add(notifyId);
			}

		} else {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}

		cursor.close();
		db.close();

		return list;
	}
}
