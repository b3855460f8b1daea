/*
 * Holds one disease row for a user and converts it to and from per-column values. getTableDatas
 * lists the fields by Index ordinal. The setData overloads write one column back by that ordinal.
 * getColumType says which overload a column needs.
 */
package com.welrenia.db.model;

import android.util.SparseArray;

import com.welrenia.db.ColumnValue;
import com.welrenia.db.ColumnValue.ColumnType;

import java.util.ArrayList;
import java.util.List;

public class DiseaseModel {
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_DISEASE_ID = "Disease_id";
	public static final String COLUMN_DISEASE_NAME = "Disease_name";
	public static final String COLUMN_DISEASE_DESCRIBE = "Disease_describe";
	public static final String COLUMN_DISEASE_ICON = "Disease_icon";
	
	/**
	 * Data columns only; _ID is excluded, so the valid indexes are 1 to 5.
	 */
	public static final int MAX_COLUMN = 5;

	int muserid;
	int mdiseaseid;
	String diseaseName;
	String diseaseDescribe;
	String diseaseIcon;
	
	public String getDiseaseIcon() {
		return diseaseIcon;
	}

	public void setDiseaseIcon(String diseaseIcon) {
		this.diseaseIcon = diseaseIcon;
	}

	public int getMuserid() {
		return muserid;
	}

	public void setMuserid(int muserid) {
		this.muserid = muserid;
	}

	public int getMdiseaseid() {
		return mdiseaseid;
	}

	public void setMdiseaseid(int mdiseaseid) {
		this.mdiseaseid = mdiseaseid;
	}

	public String getDiseaseName() {
		return diseaseName;
	}

	public void setDiseaseName(String diseaseName) {
		this.diseaseName = diseaseName;
	}

	public String getDiseaseDescribe() {
		return diseaseDescribe;
	}

	public void setDiseaseDescribe(String diseaseDescribe) {
		this.diseaseDescribe = diseaseDescribe;
	}

	// column enum类
	public enum Index {
		/**
		 * _ID takes ordinal 0, so USER_ID is 1 and DISEASE_ICON is 5; COLUM_TYPE_MAP keys and
		 * getTableDatas depend on this order.
		 */
		_ID,
		USER_ID,
		DISEASE_ID,
		DISEASE_NAME,
		DISEASE_DESCRIBE,
		DISEASE_ICON;
		/**
		 * Returns null for any ordinal outside 0 to 5.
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
		USER_ID(ColumnValue.ColumnType.INT),
		DISEASE_ID(ColumnValue.ColumnType.INT),
		DISEASE_NAME(ColumnValue.ColumnType.STRING),
		DISEASE_DESCRIBE(ColumnValue.ColumnType.STRING),
		DISEASE_ICON(ColumnValue.ColumnType.STRING);
		private final ColumnType mType;

		Colum(ColumnType type) {
			mType = type;
		}

		public ColumnType getValueType() {
			return mType;
		}
	}

	/**
	 * Key 0 has no entry, so a lookup for _ID returns null.
	 */
	private static final SparseArray<DiseaseModel.Colum> COLUM_TYPE_MAP = new SparseArray<DiseaseModel.Colum>();
	static {
		COLUM_TYPE_MAP.put(1, Colum.USER_ID);
		COLUM_TYPE_MAP.put(2, Colum.DISEASE_ID);
		COLUM_TYPE_MAP.put(3, Colum.DISEASE_NAME);
		COLUM_TYPE_MAP.put(4, Colum.DISEASE_DESCRIBE);
		COLUM_TYPE_MAP.put(5, Colum.DISEASE_ICON);
	}

	/**
	 * Index 3 gives DISEASE_NAME, STRING; index 0 or 6 throws NullPointerException because get
	 * returns null.
	 */
	public ColumnType getColumType(int columnIndex) {
		return COLUM_TYPE_MAP.get(columnIndex).getValueType();
	}

	/**
	 * Five entries in Index order, none for _ID; the three String fields are passed as they are,
	 * even when null.
	 */
	public List<ColumnValue> getTableDatas() {
		List<ColumnValue> datas = new ArrayList<ColumnValue>();
		datas.add(new ColumnValue(Index.USER_ID.ordinal(), COLUMN_USER_ID,
				muserid, ColumnType.INT));
		datas.add(new ColumnValue(Index.DISEASE_ID.ordinal(), COLUMN_DISEASE_ID,
				mdiseaseid, ColumnType.INT));
		datas.add(new ColumnValue(Index.DISEASE_NAME.ordinal(), COLUMN_DISEASE_NAME,
				diseaseName, ColumnType.STRING));
		datas.add(new ColumnValue(Index.DISEASE_DESCRIBE.ordinal(), COLUMN_DISEASE_DESCRIBE,
				diseaseDescribe, ColumnType.STRING));
		datas.add(new ColumnValue(Index.DISEASE_ICON.ordinal(), COLUMN_DISEASE_ICON,
				diseaseIcon, ColumnType.STRING));
		return datas;
	}

	/**
	 * Narrows the long to int, dropping the high 32 bits. Only the two INT columns are stored; the
	 * other indexes are ignored. An unknown index throws NullPointerException at the switch.
	 */
	public void setData(int columnIndex, long value) {
		switch (Index.valueOf(columnIndex)) {
			case USER_ID: {
				muserid = (int) value;
				break;
			}
			case DISEASE_ID: {
				mdiseaseid = (int) value;
				break;
			}
		}
	}

	/**
	 * Stores only the three STRING columns; other indexes are ignored, and an unknown index throws
	 * as in the long overload.
	 */
	public void setData(int columnIndex, String value) {
		switch (Index.valueOf(columnIndex)) {
			case DISEASE_NAME: {
				diseaseName = value;
				break;
			}
			case DISEASE_DESCRIBE: {
				diseaseDescribe = value;
				break;
			}
			case DISEASE_ICON: {
				diseaseIcon = value;
				break;
			}
		}
	}



}
