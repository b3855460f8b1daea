/*
 * Base for table access objects: construction runs a create statement through the FriendDbHelper
 * singleton, and the read, delete and update calls turn WhereClause lists into one where string
 * that is passed to that helper with the table name.
 */
package com.welrenia.db;

import android.content.Context;
import android.database.Cursor;

import com.welrenia.util.LogUtil;

import java.util.List;

// DbTable ::= create table SQL + DB operations
public abstract class DbTable {

    /**
     * The leading space lets a column name be joined directly, e.g. "user_name" + TEXT_TYPE gives
     * "user_name text".
     */
    protected static final String TEXT_TYPE = " text";
    protected static final String INTEGER_TYPE = " integer";

    /**
     * Non-static inner class, so each instance needs an enclosing DbTable.
     */
    public abstract class TableData {

        abstract List<ColumnValue> getColumns();

        abstract List<List<ColumnValue>> getAllColumns();
    }

    /************************* public static method *************************/
    public static int boolToInt(final boolean bool) {
        return bool ? 1 : 0;
    }

    public static boolean intToBool(final int value) {
        // Only exactly 1 maps to true; 0, 2 or -1 all give false, the reverse of boolToInt.
        return value == 1;
    }


    /************************* public constructor and method *************************/
    public DbTable(final Context context, final String tableName, final String createTableSql) {
        this.context = context;
        // Each construction also runs the create statement, so that SQL must tolerate an existing
        // table, as IF NOT EXISTS does.
        this.tableName = tableName;

        // create table
        FriendDbHelper.getInstance(this.context).executeSql(createTableSql);
    }

    @Deprecated
    public void insertRows(final TableData data) {
        FriendDbHelper.getInstance(context).insertTable(tableName, data);
    }

    @Deprecated
    public void updateRows(final TableData data, final List<WhereClause> wheres,
                           final WhereClause.LogicalOperator logicOperator) {
        FriendDbHelper.getInstance(context).updateTable(tableName, data, buildWhereClause(wheres, logicOperator));
    }

    public Cursor query(final List<WhereClause> wheres, final WhereClause.LogicalOperator logicOperator) {
        return FriendDbHelper.getInstance(context).selectWhere(tableName, buildWhereClause(wheres, logicOperator));
    }

    public void delete(final List<WhereClause> wheres, final WhereClause.LogicalOperator logicOperator) {
        FriendDbHelper.getInstance(context).deleteWhere(tableName, buildWhereClause(wheres, logicOperator));
    }

    public void deleteAll() {
        // The empty string matches what buildWhereClause returns for a null or empty list, so
        // delete(null, op) reaches deleteWhere with the same argument.
        FriendDbHelper.getInstance(context).deleteWhere(tableName, "");
    }

    /************************* private data and protected method *************************/

    private static final String WHERE_CLAUSE = " WHERE ";

    private static final String TAG = DbTable.class.getSimpleName();

    private final String tableName;
    private final Context context;

    /**
     * Joins the non-null clauses' toSql text with the operator symbol after " WHERE "; e.g. a and
     * b with AND give " WHERE " + a.toSql() + AND symbol + b.toSql(). Null or empty lists log a
     * warning and yield an empty string.
     */
    protected String buildWhereClause(final List<WhereClause> wheres,
                                      final WhereClause.LogicalOperator logicOperator) {
        if ((wheres != null) && (wheres.size() > 0)) {
            final StringBuilder whereClause = new StringBuilder(WHERE_CLAUSE);
            final int whereNum = wheres.size();
            for (int i = 0; i < whereNum; i++) {
                if (wheres.get(i) != null)
                {
                    // The symbol goes only before the second and later non-null clauses, even when
                    // the first entry is null.
                    if (whereClause.length() > WHERE_CLAUSE.length())
                    {
                        whereClause.append(logicOperator.getSymbol());
                    }
                    whereClause.append(wheres.get(i).toSql());
                }
            }
            return whereClause.toString();
        }
        else
        {
            LogUtil.warn(TAG, "createWhereClause ");
        }
        return "";

    }
}
