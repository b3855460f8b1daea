package com.welrenia.db;

import java.util.ArrayList;
import java.util.List;

/**
 * One column value with its index, name and value type, as collected into a record for
 * DbManager.insert.
 */
public class DbData {

	private int mColumnIndex;
	private String mColumnName = null;
	private Object mValue = null;
	private ValueType mValueType = null;
	
	public DbData(int index, String name, Object value, ValueType type){
		mColumnIndex = index;
		mColumnName = name;
		mValue = value;
		mValueType = type;
	}
	
	public int getColumnIndex(){
		return mColumnIndex;
	}
	
	public String getColumnName(){
		return mColumnName;
	}
	
	public Object getValue(){
		return mValue;
	}
	
	public ValueType getValueType(){
		return mValueType;
	}
	
	/**
	 * Copies a model row (the ColumnValue list the db/model classes build) into DbData, keeping
	 * each column's index, name, value and type.
	 */
	public static List<DbData> fromColumnValues(List<ColumnValue> columnValues){
		List<DbData> record = new ArrayList<DbData>();
		for(ColumnValue columnValue : columnValues){
			record.add(new DbData(columnValue.getIndex(), columnValue.getName(),
					columnValue.getValue(), ValueType.of(columnValue.getType())));
		}
		return record;
	}
	
	public enum ValueType{
		BOOLEAN(0),
		INT(1),
		STRING(2);
		
		private int mType = 0;
		
		ValueType(int type){
			mType = type;
		}
		
		/**
		 * Returns the numeric code, 0, 1 or 2, boxed as an Integer.
		 */
		public Object getType(){
			return mType;
		}
		
		/**
		 * The ValueType of the same name as a model's ColumnValue.ColumnType.
		 */
		public static ValueType of(ColumnValue.ColumnType columnType){
			return valueOf(columnType.name());
		}
	}
}
