/*
 * Holds one group row as plain fields and converts it to and from per-column values. getTableDatas
 * turns the fields into ColumnValue entries keyed by Index ordinals. The two setData overloads
 * write one column back by that same index. getColumType reports whether an index holds an INT or
 * a STRING, which tells which setData overload stores it. Index ordinals, COLUM_TYPE_MAP keys and
 * the name constants must stay aligned.
 */
package com.welrenia.db.model;

import android.util.SparseArray;

import com.welrenia.db.ColumnValue;
import com.welrenia.db.ColumnValue.ColumnType;

import java.util.ArrayList;
import java.util.List;

public class BarGroupInfoModel {
	public static final String COLUMN_GROUP_ID = "group_id";
	public static final String COLUMN_MAX_COUNT = "max_count";
	public static final String COLUMN_POSTBAR_ID = "postbar_id";
	public static final String COLUMN_GROUP_ICON = "group_icon";
	public static final String COLUMN_CURRENT_COUNT = "current_count";
	public static final String COLUMN_GROUP_NAME = "group_name";
	public static final String COLUMN_CREATE_TIME = "create_time";
	public static final String COLUMN_GROUP_OWNER = "group_owner";
	/**
	 * Counts data columns only, without the _ID slot, so the valid data indexes are 1 to 8.
	 */
	public static final int MAX_COLUMN = 8;

	// 群组id
	int mbargroupid;
	// 最大人数
	int mMaxCount;
	// 贴吧id
	int mPostBarId;
	// 群标志
	String mGroupIcon;
	// 当前人数
	int mCurrentCount;
	// 群昵称
	String mGroupName;
	// 创建时间
	String mCreateTime;
	// 群主
	int mGroupOwner;

	public int getmMaxCount() {
		return mMaxCount;
	}

	public void setmMaxCount(int mMaxCount) {
		this.mMaxCount = mMaxCount;
	}

	public int getmPostBarId() {
		return mPostBarId;
	}

	public void setmPostBarId(int mPostBarId) {
		this.mPostBarId = mPostBarId;
	}

	public String getmGroupIcon() {
		return mGroupIcon;
	}

	public void setmGroupIcon(String mGroupIcon) {
		this.mGroupIcon = mGroupIcon;
	}

	public int getmCurrentCount() {
		return mCurrentCount;
	}

	public void setmCurrentCount(int mCurrentCount) {
		this.mCurrentCount = mCurrentCount;
	}

	public String getmGroupName() {
		return mGroupName;
	}

	public void setmGroupName(String mGroupName) {
		this.mGroupName = mGroupName;
	}

	public String getmCreateTime() {
		return mCreateTime;
	}

	public void setmCreateTime(String mCreateTime) {
		this.mCreateTime = mCreateTime;
	}

	public int getmGroupOwner() {
		return mGroupOwner;
	}

	public void setmGroupOwner(int mGroupOwner) {
		this.mGroupOwner = mGroupOwner;
	}

	public int getMbargroupid() {
		return mbargroupid;
	}

	public void setMbargroupid(int mbargroupid) {
		this.mbargroupid = mbargroupid;
	}

	// column enum类
	public enum Index {
		/**
		 * Ordinals are the column indexes for every method here: _ID is 0, so GROUP_ID is 1 and
		 * GROUP_OWNER is 8. Inserting a constant renumbers all later columns.
		 */
		_ID,
		GROUP_ID,
		MAXCOUNT,
		POSTBAR_ID,
		GROUP_ICON,
		CURRENT_COUNT,
		GROUP_NAME,
		CREATE_TIME,
		GROUP_OWNER;
		/**
		 * Linear scan by ordinal; an index outside 0 to 8 returns null instead of throwing.
		 */
		public static Index valueOf(int ordinal) {
			for (Index col : values()) {
				if (col.ordinal() == ordinal)
					return col;
			}
			return null;
		}
	}

	public enum Colum {
		GROUP_ID(ColumnValue.ColumnType.INT),
		MAXCOUNT(ColumnValue.ColumnType.INT),
		POSTBAR_ID(ColumnValue.ColumnType.INT),
		GROUP_ICON(ColumnValue.ColumnType.STRING),
		CURRENT_COUNT(ColumnValue.ColumnType.INT),
		GROUP_NAME(ColumnValue.ColumnType.STRING),
		CREATE_TIME(ColumnValue.ColumnType.STRING),
		GROUP_OWNER(ColumnValue.ColumnType.INT);
		private final ColumnType mType;

		Colum(ColumnType type) {
			mType = type;
		}

		public ColumnType getValueType() {
			return mType;
		}
	}

	/**
	 * Keys are Index ordinals, so key 1 gives GROUP_ID and key 8 gives GROUP_OWNER; key 0 has no
	 * entry.
	 */
	private static final SparseArray<BarGroupInfoModel.Colum> COLUM_TYPE_MAP = new SparseArray<BarGroupInfoModel.Colum>();
	static {
		COLUM_TYPE_MAP.put(1, Colum.GROUP_ID);
		COLUM_TYPE_MAP.put(2, Colum.MAXCOUNT);
		COLUM_TYPE_MAP.put(3, Colum.POSTBAR_ID);
		COLUM_TYPE_MAP.put(4, Colum.GROUP_ICON);
		COLUM_TYPE_MAP.put(5, Colum.CURRENT_COUNT);
		COLUM_TYPE_MAP.put(6, Colum.GROUP_NAME);
		COLUM_TYPE_MAP.put(7, Colum.CREATE_TIME);
		COLUM_TYPE_MAP.put(8, Colum.GROUP_OWNER);
	}

	/**
	 * Index 4 resolves to GROUP_ICON and so STRING; an index with no entry, such as 0 or 9, makes
	 * get return null and the call throws NullPointerException.
	 */
	public ColumnType getColumType(int columnIndex) {
		return COLUM_TYPE_MAP.get(columnIndex).getValueType();
	}

	/**
	 * Builds a new list in Index order, one entry per data column and none for _ID. String fields
	 * go in as they are, null included.
	 */
	public List<ColumnValue> getTableDatas() {
		List<ColumnValue> datas = new ArrayList<ColumnValue>();
		datas.add(new ColumnValue(Index.GROUP_ID.ordinal(), COLUMN_GROUP_ID,
				mbargroupid, ColumnType.INT));
		datas.add(new ColumnValue(Index.MAXCOUNT.ordinal(), COLUMN_MAX_COUNT,
				mMaxCount, ColumnType.INT));
		datas.add(new ColumnValue(Index.POSTBAR_ID.ordinal(), COLUMN_POSTBAR_ID,
				mPostBarId, ColumnType.INT));
		datas.add(new ColumnValue(Index.GROUP_ICON.ordinal(), COLUMN_GROUP_ICON,
				mGroupIcon, ColumnType.STRING));
		datas.add(new ColumnValue(Index.CURRENT_COUNT.ordinal(), COLUMN_CURRENT_COUNT,
				mCurrentCount, ColumnType.INT));
		datas.add(new ColumnValue(Index.GROUP_NAME.ordinal(), COLUMN_GROUP_NAME,
				mGroupName, ColumnType.STRING));
		datas.add(new ColumnValue(Index.CREATE_TIME.ordinal(), COLUMN_CREATE_TIME,
				mCreateTime, ColumnType.STRING));
		datas.add(new ColumnValue(Index.GROUP_OWNER.ordinal(), COLUMN_GROUP_OWNER,
				mGroupOwner, ColumnType.INT));
		return datas;
	}

	/**
	 * Narrows the long to int, keeping the low 32 bits, so 4294967301 stores 5. STRING columns and
	 * _ID match no case and are ignored. An unknown index makes valueOf return null, and the
	 * switch throws NullPointerException.
	 */
	public void setData(int columnIndex, long value) {
		switch (Index.valueOf(columnIndex)) {
			case GROUP_ID: {
				mbargroupid = (int) value;
				break;
			}
			case MAXCOUNT: {
				mMaxCount = (int) value;
				break;
			}
			case POSTBAR_ID: {
				mPostBarId = (int) value;
				break;
			}
			case CURRENT_COUNT: {
				mCurrentCount = (int) value;
				break;
			}
			case GROUP_OWNER: {
				mGroupOwner = (int) value;
				break;
			}
		}
	}

	/**
	 * Handles only the three STRING columns; other indexes are ignored or fail as in the long
	 * overload.
	 */
	public void setData(int columnIndex, String value) {
		switch (Index.valueOf(columnIndex)) {
			case GROUP_ICON: {
				mGroupIcon = value;
				break;
			}
			case GROUP_NAME: {
				mGroupName = value;
				break;
			}
			case CREATE_TIME: {
				mCreateTime = value;
				break;
			}
		}
	}



}
