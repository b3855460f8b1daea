/*
 * Holds one user-to-friend pair and converts it to and from per-column values keyed by Index
 * ordinals. Both columns are INT, so only a long setData overload exists.
 */
package com.welrenia.db.model;

import android.util.SparseArray;

import com.welrenia.db.ColumnValue;
import com.welrenia.db.ColumnValue.ColumnType;

import java.util.ArrayList;
import java.util.List;

public class FriendModel {
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_FRIEND_ID = "friend_id";
	public static final int MAX_COLUMN = 2;
	// 用户id，好友id
	private int muserid;
	private int mfriendid;

	public int getMuserid() {
		return muserid;
	}

	public void setMuserid(int muserid) {
		this.muserid = muserid;
	}

	public int getMfriendid() {
		return mfriendid;
	}

	public void setMfriendid(int mfriendid) {
		this.mfriendid = mfriendid;
	}

	// column enum类
	public enum Index {
		/**
		 * _ID is ordinal 0, so USER_ID is 1 and FRIEND_ID is 2.
		 */
		_ID,
		USER_ID,
		FRIEND_ID;
		public static Index valueOf(int ordinal) {
			for (Index col : values()) {
				if (col.ordinal() == ordinal)
					return col;
			}
			return null;
		}
	}

	public enum Colum {
		USER_ID(ColumnValue.ColumnType.INT),
		FRIEND_ID(ColumnValue.ColumnType.INT);
		private final ColumnType mType;

		Colum(ColumnType type) {
			mType = type;
		}

		public ColumnType getValueType() {
			return mType;
		}
	}

	/**
	 * Only keys 1 and 2 exist; getColumType with any other index throws NullPointerException.
	 */
	private static final SparseArray<FriendModel.Colum> COLUM_TYPE_MAP = new SparseArray<FriendModel.Colum>();
	static {
		COLUM_TYPE_MAP.put(1, Colum.USER_ID);
		COLUM_TYPE_MAP.put(2, Colum.FRIEND_ID);
	}

	public ColumnType getColumType(int columnIndex) {
		return COLUM_TYPE_MAP.get(columnIndex).getValueType();
	}

	public List<ColumnValue> getTableDatas() {
		List<ColumnValue> datas = new ArrayList<ColumnValue>();
		datas.add(new ColumnValue(Index.USER_ID.ordinal(), COLUMN_USER_ID,
				muserid, ColumnType.INT));
		datas.add(new ColumnValue(Index.FRIEND_ID.ordinal(), COLUMN_FRIEND_ID,
				mfriendid, ColumnType.INT));
		return datas;
	}

	/**
	 * Narrows the long to int, keeping the low 32 bits. _ID matches no case and is ignored. An
	 * ordinal other than 0 to 2 makes valueOf return null, and the switch throws
	 * NullPointerException.
	 */
	public void setData(int columnIndex, long value) {
		switch (Index.valueOf(columnIndex)) {
			case USER_ID: {
				muserid = (int) value;
				break;
			}
			case FRIEND_ID: {
				mfriendid = (int) value;
				break;
			}
		}
	}

}
