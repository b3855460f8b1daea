/*
 * Stores and reads bar group records in the bargroup_info table, which holds at most one row per
 * group_id because of its UNIQUE constraint. Writes go through FriendDbHelper.insertRows, while
 * reads and deletes go through the inherited DbTable query and delete, each given a list of
 * WhereClause. Both public query methods only build their clauses and hand them to queryWhere,
 * which turns each cursor row into a BarGroupInfoModel by column position.
 */
package com.welrenia.db;

import android.content.Context;
import android.database.Cursor;

import com.welrenia.db.ColumnValue.ColumnType;
import com.welrenia.db.WhereClause.CompareOperator;
import com.welrenia.db.WhereClause.LogicalOperator;
import com.welrenia.db.model.BarGroupInfoModel;
import com.welrenia.db.model.JoinedBarGroupModel;
import com.welrenia.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @category 贴吧群组信息数据访问层
 * 
 */
public final class BarGroupInfoDao extends DbTable {
	public static final String TABLE_NAME = "bargroup_info";
	private static final Class<?> logClass = BarGroupInfoDao.class;
	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ "("
			+ "_id"
			+ " integer primary key autoincrement, "
			+ "group_id integer"
			+ ", max_count integer"
			+ ", postbar_id integer"
			+ ", group_icon text"
			+ ", current_count integer"
			+ ", group_name text"
			+ ", create_time text"
			+ ", group_owner integer"
			+ ", UNIQUE ( "
			+ "group_id" + " )" + ");";

	/**
	 * Created lazily by getInstance; the Context from the first call is the one kept for every
	 * later insert.
	 */
	private static BarGroupInfoDao INSTANCE = null;

	private Context context;

	private BarGroupInfoDao(Context context) {
		super(context, TABLE_NAME, CREATE_TABLE_SQL);
		this.context = context;
		LogUtil.infoFormatted(logClass, "create table");
	}

	public static BarGroupInfoDao getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new BarGroupInfoDao(context);
		}
		return INSTANCE;
	}

	/**
	 * A null model is ignored; otherwise the model's column values become a one-row batch for
	 * insertRows.
	 */
	public void save(BarGroupInfoModel barGroupInfoModel) {
		List<List<ColumnValue>> barGroupInfo = new ArrayList<List<ColumnValue>>();
		if (barGroupInfoModel != null) {
			barGroupInfo.add(barGroupInfoModel.getTableDatas());
			FriendDbHelper.getInstance(context).insertRows(TABLE_NAME,
					barGroupInfo);

		}
	}

	public List<BarGroupInfoModel> queryByGroupId(int groupId) {
		List<WhereClause> wheres = new ArrayList<WhereClause>();
		wheres.add(new WhereClause("group_id", groupId, CompareOperator.Equal));

		return queryWhere(wheres, WhereClause.LogicalOperator.AND);
	}

	/**
	 * Builds one group_id equality per joined group and joins them with OR, so joined groups 5 and
	 * 9 give group_id = 5 OR group_id = 9; an empty list passes an empty clause list to query.
	 */
	public List<BarGroupInfoModel> queryByJoinedGroups(
			List<JoinedBarGroupModel> joinedBarGroupModels) {
		List<WhereClause> wheres = new ArrayList<WhereClause>();
		for (int i = 0; i < joinedBarGroupModels.size(); i++) {
			wheres.add(new WhereClause("group_id", joinedBarGroupModels.get(i)
					.getMbargroupid(), CompareOperator.Equal));

		}
		return queryWhere(wheres, WhereClause.LogicalOperator.OR);
	}

	private List<BarGroupInfoModel> queryWhere(List<WhereClause> wheres,
			LogicalOperator logicalOperator) {
		List<BarGroupInfoModel> barGroupInfoModels = new ArrayList<BarGroupInfoModel>();

		Cursor cursor = query(wheres, logicalOperator);

		try {
		if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
			do {
				BarGroupInfoModel barGroupInfoModel = new BarGroupInfoModel();
				// Positions 1 to 8 are the columns declared after _id, from group_id to
				// group_owner, so the loop skips _id and relies on the cursor returning columns in
				// table order; the model's type for each position picks the getter.
				for (int j = 1; j <= 8; j++) {
					ColumnType type = barGroupInfoModel.getColumType(j);
					switch (type) {
					case INT:
						barGroupInfoModel.setData(j, cursor.getLong(j));
						break;

					case BOOLEAN:
						// BOOLEAN values are read as 0 or 1 integers.
						barGroupInfoModel.setData(j, cursor.getInt(j));
						break;

					case STRING:
						barGroupInfoModel.setData(j, cursor.getString(j));
						break;

					default:
						break;
					}
				}
				barGroupInfoModels.add(barGroupInfoModel);
			} while (cursor.moveToNext());
		}
		} finally {
		// Runs in finally, so the cursor is closed even if reading a row throws.
		if (cursor != null) {
			cursor.close();
		}
		}
		return barGroupInfoModels;
	}

	public void deleteByGroupId(int groupId) {
		List<WhereClause> wheres = new ArrayList<WhereClause>();
		wheres.add(new WhereClause("group_id", groupId, CompareOperator.Equal));
		// Removes the one row with this group_id, if any, since group_id is unique.
		delete(wheres, LogicalOperator.AND);

	}

}
