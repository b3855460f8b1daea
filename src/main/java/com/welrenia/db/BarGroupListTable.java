/*
 * Keeps the bargroup_list table of group memberships behind one shared instance, each row linking
 * a bargroup_id to a user_id with a group_type. Inserts turn JoinedBarGroupModel objects into
 * column-value rows and pass them to FriendDbHelper.insertRows, which builds one INSERT from the
 * first row's column names and binds every row in one transaction. Queries and deletes build
 * equality WhereClause lists and pass them, joined by AND, to the query and delete methods
 * inherited from DbTable.
 */
package com.welrenia.db;

import android.content.Context;
import android.database.Cursor;

import com.welrenia.db.ColumnValue.ColumnType;
import com.welrenia.db.WhereClause.CompareOperator;
import com.welrenia.db.WhereClause.LogicalOperator;
import com.welrenia.db.model.JoinedBarGroupModel;
import com.welrenia.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组列表
 *
 */
public final class BarGroupListTable extends DbTable {
	private static final Class<?> LOG_CLASS = BarGroupListTable.class;

	public static final String TABLE_NAME = "bargroup_list";

	/**
	 * Declares _id first, then bargroup_id, user_id and group_type; queryWhere reads cursor
	 * positions 1 to 3 and so relies on this order.
	 */
	private static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS bargroup_list"
			+ "(_id integer primary key autoincrement, "
			+ "bargroup_id integer, "
			+ "user_id integer, "
			+ "group_type integer);";

	private static BarGroupListTable instance = null;
	
	private Context context = null;
	private BarGroupListTable(Context context) {
		super(context, TABLE_NAME, CREATE_SQL);
		this.context = context;
		LogUtil.infoFormatted(LOG_CLASS, "create table");
	}

	/**
	 * Creates the instance on the first call only; later calls return it and ignore their context
	 * argument, so the first caller's context is the one kept.
	 */
	public static BarGroupListTable getInstance(Context context) {
		if (instance == null) {
			instance = new BarGroupListTable(context);
		}
		return instance;
	}

	/**
	 * 插入数据
	 * 
	 */
	public void insert(JoinedBarGroupModel model) {
		// (List<ColumnValue>)是接口list的对象。
		List<List<ColumnValue>> tableDatas = new ArrayList<List<ColumnValue>>();

		// A null model writes nothing; otherwise a one-row batch is inserted.
		if (model != null) {
			tableDatas.add(model.getTableDatas());
			FriendDbHelper.getInstance(context).insertRows(
					TABLE_NAME, tableDatas);
		}
	}

	public void insertAll(List<JoinedBarGroupModel> models) {
		List<List<ColumnValue>> tableDatas = new ArrayList<List<ColumnValue>>();
		// A null list writes nothing, and an empty list reaches insertRows, which returns without
		// writing.
		if (models != null) {

			for (int i = 0; i < models.size(); i++) {
				tableDatas.add(models.get(i).getTableDatas());
			}

			// insertRows takes column names from the first row only, so every model's
			// getTableDatas must give the same columns in the same order.
			FriendDbHelper.getInstance(context).insertRows(TABLE_NAME,
					tableDatas);
		}
	}

	/**
	 * 根据用户Id查询其加入的群
	 * 
	 * @param userId
	 * @return
	 */
	public List<JoinedBarGroupModel> queryByUserId(int userId) {
		List<WhereClause> whereClauses = new ArrayList<WhereClause>();
		whereClauses.add(new WhereClause("user_id", userId,
				CompareOperator.Equal));

		return queryWhere(whereClauses);
	}

	/**
	 * 根据群id查找成员
	 * 
	 * @param bargroupId
	 * @return
	 */
	public List<JoinedBarGroupModel> queryByBargroupId(int bargroupId) {
		List<WhereClause> whereClauses = new ArrayList<WhereClause>();

		whereClauses.add(new WhereClause("bargroup_id", bargroupId,
				CompareOperator.Equal));

		return queryWhere(whereClauses);
	}

	/**
	 * 根据用户id查询加入的群
	 * 
	 * @param userId
	 * @param type
	 *            群类型
	 * @return
	 */
	public List<JoinedBarGroupModel> queryByUserAndType(int userId, int type) {
		List<WhereClause> whereClauses = new ArrayList<WhereClause>();
		whereClauses.add(new WhereClause("user_id", userId,
				CompareOperator.Equal));
		// Both clauses are joined with AND by queryWhere, so only rows matching the user and the
		// type are returned.
		whereClauses.add(new WhereClause("group_type", type,
				CompareOperator.Equal));

		return queryWhere(whereClauses);
	}

	/**
	 * 根据群类型获取群
	 * 
	 * @param type
	 * @return
	 */
	public List<JoinedBarGroupModel> queryByGroupType(int type) {
		List<WhereClause> whereClauses = new ArrayList<WhereClause>();
		whereClauses.add(new WhereClause("group_type", type,
				CompareOperator.Equal));

		return queryWhere(whereClauses);
	}

	private List<JoinedBarGroupModel> queryWhere(List<WhereClause> whereClauses) {
		List<JoinedBarGroupModel> datas = new ArrayList<JoinedBarGroupModel>();

		Cursor cursor = query(whereClauses, LogicalOperator.AND);

		// A null, closed or empty cursor skips the loop, and the method returns an empty list,
		// never null.
		if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
			cursor.moveToFirst();

			do {
				JoinedBarGroupModel model = new JoinedBarGroupModel();
				// Columns are read by position, skipping _id at 0; BOOLEAN is read with getInt,
				// INT with getLong, and a STRING column falls to default and stays unset.
				for (int index = 1; index <= 3; index++) {
					ColumnType colType = model.getColumType(index);

					switch (colType) {
					case BOOLEAN:
						model.setData(index, cursor.getInt(index));
						break;
					case INT:
						model.setData(index, cursor.getLong(index));
						break;
					default:
						break;
					}
				}

				datas.add(model);
			} while (cursor.moveToNext());
		}

		// The cursor is closed here after all rows are copied, so callers receive only the model
		// list.
		if (cursor != null) {
			cursor.close();
		}
		return datas;
	}

	/**
	 * 删除一个用户所有加入的群
	 * 
	 * @param userId
	 */
	public void deleteByUserId(int userId) {
		List<WhereClause> whereClauses = new ArrayList<WhereClause>();
		whereClauses.add(new WhereClause("user_id", userId,
				CompareOperator.Equal));

		delete(whereClauses, LogicalOperator.AND);
	}

	/**
	 * 删除某个用户在某种类型的群
	 * 
	 * @param userId
	 * @param type
	 *            群类型
	 */
	public void deleteByUserAndType(int userId, int type) {
		List<WhereClause> whereClauses = new ArrayList<WhereClause>();
		whereClauses.add(new WhereClause("user_id", userId,
				CompareOperator.Equal));
		whereClauses.add(new WhereClause("group_type", type,
				CompareOperator.Equal));

		delete(whereClauses, LogicalOperator.AND);
	}

	/**
	 * 删除群列表
	 * 
	 * @param bargroupId
	 */
	public void deleteByBargroupId(int bargroupId) {
		List<WhereClause> whereClauses = new ArrayList<WhereClause>();
		whereClauses.add(new WhereClause("bargroup_id", bargroupId,
				CompareOperator.Equal));

		delete(whereClauses, LogicalOperator.AND);
	}

}
