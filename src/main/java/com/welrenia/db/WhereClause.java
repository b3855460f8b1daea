/*
 * Builds one comparison of a WHERE condition as SQL text, with comparison and logical joiners held
 * as spaced symbol strings in two enums.
 */
package com.welrenia.db;

public class WhereClause {
	public final static String EQUAL_OP = " = ";
	public final static String GREATER_THAN_OP = " > ";
	public final static String GREATER_OR_EQUAL_OP = " >= ";
	public final static String LESS_THAN_OP = " < ";
	public final static String LESS_OR_EQUAL_OP = " <= ";
	public final static String AND_OP = " AND ";
	public final static String OR_OP = " OR ";
	
	private final static String TAG = WhereClause.class.getSimpleName();
	private String column = null;
	private Object value = null;
	private CompareOperator operator = null;
	
	public WhereClause(String column, Object value, CompareOperator op) {
		this.column = column;
		this.value = value;
		this.operator = op;
	}
	/**
	 * Tranform the where clause to SQL.
	 */
	public String toSql() {
		// Returns null unless column, value and operator are all set.
		String sql = null;
		
		if (null != column && null != value && null != operator) {
			StringBuilder sbuilder = new StringBuilder();
			// A String value is quoted and each single quote doubled: column name, value O'Neil
			// and Equal give name = 'O''Neil'.
			if (value instanceof String) {
				sbuilder.append(column).append(operator.getSymbol())
						.append("'")
						.append(((String) value).replace("'", "''"))
						.append("'");
			} else if (value instanceof Boolean) {
				// A Boolean becomes 1 or 0, matching the integer columns that FriendDbHelper
				// creates for booleans.
				sbuilder.append(column).append(operator.getSymbol())
						.append(booleanToInt((Boolean)value));
			} else {//Integer,Long.
				// Other values use their string form unquoted: user_id, 7 and Equal give user_id =
				// 7.
				sbuilder.append(column).append(operator.getSymbol())
						.append(value);
			}
			
			sql = sbuilder.toString();
		}
		
		return sql;
	}
	
	/**
	 * Comparison
	 * 
	 */
	public static enum CompareOperator {
		/**
		 * Each symbol carries its own spaces, so toSql places it between column and value without
		 * adding any.
		 */
		Equal(EQUAL_OP),
		GreaterThan(GREATER_THAN_OP),
		GreaterThanOrEqual(GREATER_OR_EQUAL_OP),
		LessThan(LESS_THAN_OP),
		LessThanOrEqual(LESS_OR_EQUAL_OP);

		private String symbol = null;
		
		CompareOperator(String s) {
			this.symbol = s;
		}
		
		public String getSymbol() {
			return this.symbol;
		}
	};
	
	/**
	 * Logical operator
	 * 
	 */
	public static enum LogicalOperator {
		AND(AND_OP),
		OR(OR_OP);

		private String symbol = null;
		
		LogicalOperator(String s) {
			this.symbol = s;
		}

		public String getSymbol() {
			return this.symbol;
		}
	};
	
	public static int booleanToInt(Boolean b) {
		// A null Boolean counts as false and gives 0.
		return (b == null || !b) ? 0 : 1;
	}
}
