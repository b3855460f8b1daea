package com.welrenia.db;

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
	}
}
