/*
 * Base for the per-table helpers. Each instance is bound to one table name and runs that table's
 * CREATE statement once, when it is constructed. The select, delete and update calls all turn a
 * list of DbParameter filters into a where-clause string and pass it to DbManager with the table
 * name. Boolean helpers map Java booleans to the 0 and 1 integers stored in columns.
 */
package com.welrenia.db;

import android.content.Context;
import android.database.Cursor;

import com.welrenia.util.Log;

import java.util.List;

public abstract class TableHelper {
    private static final String TAG = TableHelper.class.getSimpleName();
    private static final String WHERE_SQL = " WHERE ";
    protected static final String INT = " integer";
    protected static final String TEXT = " text";

    private final Context mContext;
    private final String mTableName;

    /**
     * The create statement runs on every construction; the subclasses use CREATE TABLE IF NOT
     * EXISTS, so running it again does not fail.
     */
    public TableHelper(Context context, String tableName, String createTableSql) {
        mContext = context;
        mTableName = tableName;
        DbManager.getInstance(mContext).executeSql(createTableSql);
    }

    @Deprecated
    public void insert(TableData tableData) {
        DbManager.getInstance(mContext).insert(mTableName,
                tableData);
    }

    @Deprecated
    public void update(TableData tableData,
                         List<DbParameter> dbParameters,
                         DbParameter.WhereOperator whereOperator) {
        DbManager.getInstance(mContext).update(mTableName,
                tableData,
                createWhereClause(dbParameters, whereOperator));
    }

    public Cursor select(List<DbParameter> dbParameters,
                          DbParameter.WhereOperator whereOperator) {
        return DbManager.getInstance(mContext).select(mTableName,
        		createWhereClause(dbParameters, whereOperator));
    }

    public void delete(List<DbParameter> dbParameters,
                         DbParameter.WhereOperator whereOperator) {
        DbManager.getInstance(mContext).delete(mTableName,
                createWhereClause(dbParameters, whereOperator));
    }

    /**
     * Passes the same empty clause that createWhereClause returns for a null or empty parameter
     * list.
     */
    public void deleteTable() {
        DbManager.getInstance(mContext).delete(mTableName, "");
    }

    /**
     * Example: filters a, b with AND give " WHERE " + a.createParams() + AND's operator text +
     * b.createParams(). The operator is added only once text follows WHERE, so null entries are
     * skipped without leaving a stray operator. A null or empty list gives "".
     */
    protected String createWhereClause(List<DbParameter> dbParameters,
                                     DbParameter.WhereOperator whereOperator) {
        if (null == dbParameters || 0 >= dbParameters.size()) {
            Log.w(TAG, "createWhereClause ");
            return "";
        } else {
            StringBuilder sb = new StringBuilder(WHERE_SQL);
            int size = dbParameters.size();
            for (int i = 0; i < size; i++) {
                if (null != dbParameters.get(i)) {
                    if (sb.length() > WHERE_SQL.length()) {
                        sb.append(whereOperator.getWhereOperator());
                    }
                    sb.append(dbParameters.get(i).createParams());
                }
            }
            return sb.toString();
        }
    }

    public static int boolToInt(boolean bool) {
        return bool ? 1 : 0;
    }

    /**
     * Only exactly 1 is true; 0, 2 and -1 all map to false.
     */
    public static boolean intToBool(int num) {
        return num == 1 ? true : false;
    }

    public abstract class TableData {
        abstract List<List<DbData>> getTableDatas();

        abstract List<DbData> getDbColumns();
    }
}
