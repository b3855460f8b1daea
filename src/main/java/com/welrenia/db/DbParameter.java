/*
 * Builds one comparison term of an SQL where clause, such as "age >= 18", from a column name, a
 * value and an operator chosen from OperatorType. String values are escaped and quoted with
 * DatabaseUtils.sqlEscapeString, Booleans become 1 or 0, and any other value is written with its
 * toString. WhereOperator only carries the padded AND and OR text used to join such terms.
 */
package com.welrenia.db;

import android.database.DatabaseUtils;

public class DbParameter {
    private static final String TAG = DbParameter.class.getSimpleName();

    /**
     * Each operator is padded with spaces so plain concatenation gives "age > 3".
     */
    public static final String OPERATOR_TYPE_EQUAL = " = ";
    public static final String OPERATOR_TYPE_GREATER_THAN = " > ";
    public static final String OPERATOR_TYPE_GREATER_THAN_OR_EQUAL = " >= ";
    public static final String OPERATOR_TYPE_LESS_THAN = " < ";
    public static final String OPERATOR_TYPE_LESS_THAN_OR_EQUAL = " <= ";

    public static final String WHERE_OPERATOR_AND = " AND ";
    public static final String WHERE_OPERATOR_OR = " OR ";

    public enum WhereOperator {
        AND(WHERE_OPERATOR_AND),
        OR(WHERE_OPERATOR_OR);

        private String mWhereOperator = null;

        private WhereOperator(String whereOperator) {
            mWhereOperator = whereOperator;
        }

        public String getWhereOperator() {
            return mWhereOperator;
        }
    }

    public enum OperatorType {
        Equal(OPERATOR_TYPE_EQUAL),
        GreaterThan(OPERATOR_TYPE_GREATER_THAN),
        GreaterThanOrEqual(OPERATOR_TYPE_GREATER_THAN_OR_EQUAL),
        LessThan(OPERATOR_TYPE_LESS_THAN),
        LessThanOrEqual(OPERATOR_TYPE_LESS_THAN_OR_EQUAL);

        private String mOperator = null;

        private OperatorType(String operator) {
            mOperator = operator;
        }

        public String getOperator() {
            return mOperator;
        }
    }

    private String mColumnName = null;
    private Object mValue = null;
    private OperatorType mOperatorType = null;

    public DbParameter(String columnName, Object value, OperatorType operatorType) {
        mColumnName = columnName;
        mValue = value;
        mOperatorType = operatorType;
    }

    /**
     * Returns null if the column, value or operator is null. Example: ("name", "O'Neil", Equal)
     * gives "name = 'O''Neil'", since sqlEscapeString doubles inner quotes and adds outer ones;
     * ("active", true, Equal) gives "active = 1". The column name is used as given.
     */
    public String createParams() {
        String params = null;
        if (mColumnName != null && mValue != null && mOperatorType != null) {
            StringBuilder sb = new StringBuilder();
            if (mValue instanceof String) {
                sb.append(mColumnName).append(mOperatorType.getOperator())
                        .append(DatabaseUtils.sqlEscapeString((String) mValue));
            } else if (mValue instanceof Boolean) {
                sb.append(mColumnName).append(mOperatorType.getOperator()).
                        append(boolToInt((Boolean) mValue));

            } else {
                sb.append(mColumnName).append(mOperatorType.getOperator()).append(mValue);
            }

            params = sb.toString();

        }
        return params;
    }

    public static int boolToInt(Boolean bool) {
        // The null check runs before the unboxing comparison, so a null Boolean gives 0 instead of
        // throwing.
        return bool != null && bool == true ? 1 : 0;
    }

}
