/*
 * Holds one column of one row: its name, its value, its ColumnType, and the index FriendDbHelper
 * uses as the statement's bind position.
 */
package com.welrenia.db;

public  class ColumnValue {
	private int index;
	private String name=null;
	private Object value=null;
	private ColumnType type=null;
	
	public ColumnValue(int index,String name, Object value, ColumnType type) {
		this.index = index;
		this.name = name;
		this.value = value;
		this.type = type;
	}


	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public ColumnType getType() {
		return type;
	}

	/**
	 * The type for table column.
	 *
	 */
	public enum ColumnType {
		/**
		 * BOOLEAN and INT become integer columns in createTable; STRING becomes text.
		 */
		BOOLEAN(0),
		INT(1),
		STRING(2);
		private int code=0;
	    
		ColumnType(int code){
			this.code=code;
		}
		
		public Object getCode() {
			return this.code;
		}
	};
}
