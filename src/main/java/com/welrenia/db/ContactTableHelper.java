/*
 * Keeps user-to-friend pairs in the contact_list table and maps them to and from FriendModel.
 * Inserts are batched through FriendDbHelper.insertRows, while lookups and deletes use the
 * inherited DbTable query and delete. Lookup clauses are always joined with AND inside queryWhere,
 * and rows are read by position, column 1 being user_id and column 2 friend_id.
 */
package com.welrenia.db;

import android.content.Context;
import android.database.Cursor;

import com.welrenia.db.WhereClause.CompareOperator;
import com.welrenia.db.WhereClause.LogicalOperator;
import com.welrenia.db.model.FriendModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @category 联系人信息数据访问层
 * 
 */
public class ContactTableHelper extends DbTable {
	public static final String TABLE_NAME = "contact_list";
	private static final Class<?> logClass = FriendListDao.class;
	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ "("
			+ "_id"
			+ " integer primary key autoincrement, "
			+ "user_id integer" + ", friend_id integer);";

	private static ContactTableHelper instance = null;

	/**
	 * These positions match the CREATE TABLE order after _id, and being constant values they can
	 * serve as case labels in deleteByColumn.
	 */
	private final int userIdColumn = 1;
	private final int friendIdColumn = 2;
	private Context context;

	/**
	 * The constructor is public, so callers may create instances besides the one getInstance
	 * keeps.
	 */
	public ContactTableHelper(Context context) {
		super(context, TABLE_NAME, CREATE_TABLE_SQL);
		this.context = context;
	}

	public static ContactTableHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ContactTableHelper(context);
		}
		return instance;
	}

	public void save(FriendModel friendModel) {
		List<List<ColumnValue>> friends = new ArrayList<List<ColumnValue>>();
		if (friendModel != null) {
			friends.add(friendModel.getTableDatas());
			FriendDbHelper.getInstance(context).insertRows(TABLE_NAME,
					friends);

		}
	}

	/**
	 * All models are converted first and then written in a single insertRows call; a null list
	 * writes nothing.
	 */
	public void saveAll(List<FriendModel> friendModels) {

		List<List<ColumnValue>> friends = new ArrayList<List<ColumnValue>>();
		if (friendModels != null) {
			for (int i = 0; i < friendModels.size(); i++) {
				friends.add(friendModels.get(i).getTableDatas());
			}
			FriendDbHelper friendDbHelper = FriendDbHelper
					.getInstance(context);
			friendDbHelper.insertRows(TABLE_NAME, friends);
		}
	}

	public List<FriendModel> queryByUserId(int userId) {
		List<WhereClause> wheres = new ArrayList<WhereClause>();
		wheres.add(new WhereClause("user_id", userId, CompareOperator.Equal));

		return queryWhere(wheres);
	}

	private List<FriendModel> queryWhere(List<WhereClause> wheres) {
		List<FriendModel> friendModels = new ArrayList<FriendModel>();

		Cursor cursor = query(wheres, LogicalOperator.AND);

		// The getCount() check guards the do-while, which would otherwise read a row from an empty
		// cursor.
		if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				FriendModel friendModel = new FriendModel();

				// Reads user_id and friend_id only; the table has no text columns, so the STRING
				// case sets nothing.
				for (int j = 1; j <= 2; j++) {
					ColumnValue.ColumnType type = friendModel.getColumType(j);
					switch (type) {
					case INT:
						friendModel.setData(j, cursor.getLong(j));
						break;

					case BOOLEAN:
						friendModel.setData(j, cursor.getInt(j));
						break;

					case STRING:
						break;

					default:
						break;
					}
				}
				friendModels.add(friendModel);
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}
		return friendModels;
	}

	/**
	 * Both clauses must hold, so a lookup for user 3 and friend 7 returns only rows with user_id 3
	 * and friend_id 7.
	 */
	public List<FriendModel> queryByUserAndFriend(int userId, int friendId) {
		List<WhereClause> wheres = new ArrayList<WhereClause>();
		wheres.add(new WhereClause("user_id", userId, CompareOperator.Equal));
		wheres.add(new WhereClause("friend_id", friendId, CompareOperator.Equal));

		return queryWhere(wheres);
	}

	/**
	 * columnIndex picks the column to match: deleteByColumn(42, 2) removes every row whose
	 * friend_id is 42, an index of 1 matches user_id instead, and any other index deletes nothing.
	 */
	public void deleteByColumn(int value, int columnIndex) {
		switch (columnIndex) {
		case userIdColumn:
			List<WhereClause> wheres = new ArrayList<WhereClause>();
			wheres.add(new WhereClause("user_id", value, CompareOperator.Equal));
			delete(wheres, LogicalOperator.AND);
			break;
		case friendIdColumn:
			wheres = new ArrayList<WhereClause>();
			wheres.add(new WhereClause("friend_id", value, CompareOperator.Equal));
			delete(wheres, LogicalOperator.AND);
			break;

		default:
			break;
		}
	}

}
