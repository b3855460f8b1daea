/*
 * Opens one SQLite database file in the app's data directory through a single shared instance, and
 * builds CREATE, INSERT, UPDATE, SELECT and DELETE text by filling table names, column lists and
 * where clauses into format templates. Multi-row writes go through executeTransactionSql, which
 * runs the generated statement once per row inside one transaction and binds each DbData value by
 * its column index and value type. insert and update take their column list from the first row, so
 * every row must list the same columns in the same order. The SQL and format exceptions each
 * method catches are logged, not rethrown.
 */
package com.welrenia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.welrenia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

public final class DbManager extends SQLiteOpenHelper {

    private static final String TAG = DbManager.class.getSimpleName();
    private static final Class<?> THIS = DbManager.class;

    private static final int DB_VER = 1;
    private static final String DB_NAME = "/friend_list.db";

    private static DbManager sInstance = null;

    private static final String NULL = "null";

    /**
     * Column definition for the auto-numbered key; its trailing ", " lets CREATE_TABLE_SQL place
     * the caller's columns straight after it.
     */
    public static final String ID = "_id integer primary key autoincrement, ";
    /**
     * Example: table "friend" with columns "name text, age integer" gives "CREATE TABLE IF NOT
     * EXISTS friend (_id integer primary key autoincrement,  name text, age integer)"; IF NOT
     * EXISTS makes repeated calls harmless.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS %1$s ("
            + ID + " %2$s)";
    private static final String INSERT_TABLE_SQL = "INSERT INTO %1$s (%2$s) VALUES (%3$s)";
    /**
     * Has no WHERE of its own; update appends the caller's whereClause directly, so that text must
     * start with a space and its own WHERE keyword.
     */
    private static final String UPDATE_TABLE_SQL = "UPDATE %1$s SET %2$s";
    private static final String SELECT_TABLE = "SELECT * FROM %1$s";
    /**
     * Reads only the information_id column, so any table passed to selectBiggestId must define
     * that column.
     */
    private static final String SELECT_ID = "SELECT information_id " + " FROM %1$s";
    private static final String DELETE_TABLE = "DELETE FROM %1$s";

    private DbManager(Context context) {

        // The file path is the app's dataDir, a separator, then DB_NAME; the null factory means
        // the default cursor type is used.
        super(context, new StringBuilder(String.valueOf(context.getApplicationInfo().dataDir))
                .append(File.separator).append(DB_NAME).toString(), null,
                DB_VER);
    }

    /**
     * The first call creates the instance from its context; later calls ignore their argument and
     * return that same instance.
     */
    public static DbManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DbManager(context);
        }

        return sInstance;
    }

    /**
     * 使用SQLiteOpenHelper类时，SQLite初始化时会调用这个方法。
     * @param db SQLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only logs; tables are made later by createTable, not when the file is first created.
        Log.d(TAG, "onCreate(). db:" + db);
    }

    /**
     * DB更新时调用的方法。
     * @param db SQLiteDatabase
     * @param oldVer int
     * @param newVer int
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // Only runs for a rising version; onCreate here just logs, so existing tables and rows
        // stay as they are.
        if (oldVer < newVer) {
            try {
                // 设置新版本号并更新数据库
                db.setVersion(newVer);
                onCreate(db);
            } catch (SQLException e) {
                Log.w(TAG, "onUpgrade(), " + e);
            }
        }
    }

    /**
     * 执行SQL语句。
     * @param sql String SQL语句
     */
    public void executeSql(String sql) {
        // Builder methods whose String.format failed pass a null sql here, which is logged instead
        // of run.
        if (sql != null && sql.length() > 0) {
            try {
                Log.d(TAG, "executeSql(). SQL:" + sql);

                // getWritableDatabase opens or creates the file on first use, which is when
                // onCreate or onUpgrade runs.
                getWritableDatabase().execSQL(sql);

            } catch (SQLiteException e) {
                Log.w(TAG, "executeSql(), " + e);
            } catch (SQLException e) {
                Log.w(TAG, "executeSql(), " + e);
            }

        } else {
            Log.w(TAG, "executeSql(). sql is null.");
        }
    }

    /**
     * Older variant that takes a TableData: rows come from getTableDatas, null rows are skipped,
     * and unlike the list overload the database is left open afterwards.
     */
    @Deprecated
    public void executeTransactionSql(String sql, TableHelper.TableData tableDatas) {
        if (sql != null && sql.length() > 0 && tableDatas != null &&
                tableDatas.getTableDatas() != null) {
            SQLiteDatabase db = null;
            try {
                Log.d(TAG, "executeTransactionSql(). SQL:" + sql);

                // Get the database
                db = getWritableDatabase();

                // Start transaction
                db.beginTransaction();

                // Execute all SQL inserts
                for (List<DbData> tableData : tableDatas.getTableDatas()) {
                    if (tableData != null) {
                        // Compiled for each row and closed after it runs, so every row executes
                        // the same sql with its own bindings.
                        SQLiteStatement state = db.compileStatement(sql);
                        for (DbData dbData : tableData) {
                            if (dbData != null) {
                                // String.valueOf never returns null: a null getValue() becomes the
                                // text "null", which the NULL comparison sends to bindNull, as it
                                // does a String value that is literally "null".
                                String value = String.valueOf(dbData.getValue());
                                if (value != null && !value.equals(NULL)) {
                                    // BOOLEAN text is parsed back ("true" in any case gives 1,
                                    // anything else 0), INT text is parsed as an int, and every
                                    // other type is bound as text.
                                    switch (dbData.getValueType()) {
                                        case BOOLEAN:
                                            state.bindLong(dbData.getColumnIndex(),
                                                    boolToInt(Boolean.valueOf(value)));
                                            break;
                                        case INT:
                                            state.bindLong(dbData.getColumnIndex(),
                                                    Integer.valueOf(value));
                                            break;
                                        default:
                                            state.bindString(dbData.getColumnIndex(), value);
                                            break;
                                    }
                                } else {
                                    state.bindNull(dbData.getColumnIndex());
                                }
                            }
                        }
                        // Inside the transaction this row is not kept until
                        // setTransactionSuccessful and endTransaction both run.
                        state.execute();
                        state.close();
                    }
                }

                // Commit transaction
                db.setTransactionSuccessful();

            } catch (SQLiteException e) {
                Log.w(TAG, "executeTransactionSql(), " + e);
            } catch (SQLException e) {
                Log.w(TAG, "executeTransactionSql(), " + e);
            } catch (IllegalStateException e) {
                Log.w(TAG, "executeTransactionSql(), " + e);
            } catch (IllegalFormatException e) {
                Log.w(TAG, "executeTransactionSql(), " + e);
            } finally {
                // endTransaction commits if the transaction was marked successful and rolls back
                // otherwise.
                if (db != null) {
                    // End transaction
                    db.endTransaction();
                }
            }
        } else {
            Log.w(TAG, "executeTransactionSql(). Error." + " sql: " + sql +
                    " tableDatas:" + tableDatas);
        }
    }

    /**
     * トランザクションでSQLを実行する。
     * @param sql String
     * @param tableDatas List<List<DbData>>
     */
    public void executeTransactionSql(String sql, List<List<DbData>> tableDatas) {
        // Each inner row list must be non-null, since this overload has no null check per row;
        // null DbData entries inside a row are skipped.
        if (sql != null && sql.length() > 0 && tableDatas != null && (!tableDatas.isEmpty())) {
            SQLiteDatabase db = null;
            try {
                // Get the database
                db = getWritableDatabase();

                // Start transaction
                db.beginTransaction();

                // Execute all SQL statements
                for (List<DbData> tableData : tableDatas) {
                    // Same per-row compile, bind, execute and close cycle as the deprecated
                    // overload, with type conversion moved into bind.
                    SQLiteStatement state = db.compileStatement(sql);
                    for (DbData dbData : tableData) {
                        if (dbData != null) {
                            String value = String.valueOf(dbData.getValue());
                            if (value != null && !value.equals(NULL)) {
                                bind(state, dbData);
                            } else {
                                state.bindNull(dbData.getColumnIndex());
                            }
                        }
                    }
                    state.execute();
                    state.close();
                }

                // Commit transaction
                db.setTransactionSuccessful();

            } catch (SQLiteException e) {
                Log.error(THIS, e);
            } catch (SQLException e) {
                Log.error(THIS, e);
            } catch (IllegalStateException e) {
                Log.error(THIS, e);
            } catch (IllegalFormatException e) {
                Log.error(THIS, e);
            } finally {
                if (db != null) {
                    // End transaction
                    db.endTransaction();
                    // Closed after the commit or rollback; the next getWritableDatabase or
                    // getReadableDatabase call reopens the file.
                    db.close();
                }
            }
        } else {
            Log.warn(THIS, "executeTransactionSql(). Error.");
        }
    }

    /**
     * Converts the value to text and back by type, e.g. Integer 42 becomes "42" then bindLong 42,
     * and Boolean.TRUE becomes "true" then 1. SQLite bind indices start at 1, so each DbData
     * column index must match the position of its "?" in the statement.
     */
    private void bind(SQLiteStatement state, DbData dbData) {
        String value = String.valueOf(dbData.getValue());
        switch (dbData.getValueType()) {
            case BOOLEAN:
                state.bindLong(dbData.getColumnIndex(),
                        boolToInt(Boolean.valueOf(value)));
                break;
            case INT:
                // Integer.valueOf throws NumberFormatException for text such as "3.5" or a number
                // outside int range, and executeTransactionSql does not list that exception among
                // its catches.
                state.bindLong(dbData.getColumnIndex(),
                        Integer.valueOf(value));
                break;
            default:
                state.bindString(dbData.getColumnIndex(), value);
                break;
        }
    }

    /**
     * テーブル作成のSQLを実行する。
     * @param column List<DbData>
     */
    public void createTable(String tableName, List<DbData> column) {
        // Example: [flag BOOLEAN, count INT, title of another type] becomes "flag integer, count
        // integer, title text".
        StringBuilder sb = new StringBuilder();
        // With a null or empty list the column part stays empty, the statement ends in ", )",
        // SQLite rejects it and executeSql logs the error without creating a table.
        if (column != null && column.size() > 0) {
            for (DbData dbData : column) {
                DbData.ValueType valueType = dbData.getValueType();
                switch (valueType) {
                    case BOOLEAN:
                    case INT:
                        sb.append(dbData.getColumnName())
                                .append(" integer").append(", ");
                        // Skips the text append below, so BOOLEAN and INT columns are declared
                        // integer only once.
                        continue;

                    default:
                        break;
                }
                sb.append(dbData.getColumnName()).append(" text").append(", ");
            }
            // Drops the final ", " left by the last column.
            sb.setLength(sb.length() - 2);
        }

        String sql = null;
        try {
            sql = String.format(CREATE_TABLE_SQL, tableName, sb.toString());
        } catch (NullPointerException e) {
            Log.w(TAG, "createTable(), " + e);
        } catch (IllegalFormatException e) {
            Log.w(TAG, "createTable(), " + e);
        }

        // If formatting failed, sql is still null and executeSql only logs it.
        executeSql(sql);
    }

    /**
     * Insert an array of data to the database.
     *  @param tableName String
     * @param tableData TableData
     */
    @Deprecated
    public void insert(String tableName, TableHelper.TableData tableData) {
        // Columns and one "?" each come from getDbColumns, while the bound values come from
        // getTableDatas, so both must list columns in the same order.
        StringBuilder sbColumns = new StringBuilder();
        StringBuilder sbValues = new StringBuilder();
        if (tableData != null && tableData.getDbColumns() != null) {
            List<DbData> dbDatas = tableData.getDbColumns();
            for (DbData dbData : dbDatas) {
                if (dbData != null) {
                    if (dbDatas.indexOf(dbData) != 0) {
                        // First column does not need a comma
                        sbColumns.append(",");
                        sbValues.append(",");
                    }
                    sbColumns.append(dbData.getColumnName());
                    sbValues.append("?");
                }
            }
        }

        String sql = null;
        try {
            sql = String.format(INSERT_TABLE_SQL,
                    tableName,
                    sbColumns.toString(),
                    sbValues.toString());
        } catch (NullPointerException e) {
            Log.w(TAG, "insert(), " + e);
        } catch (IllegalFormatException e) {
            Log.w(TAG, "insert(), " + e);
        }

        executeTransactionSql(sql, tableData);
    }

    /**
     * Does nothing, not even logging, when tableName is empty or the row list is null or empty.
     */
    public void insert(String tableName, List<List<DbData>> tableDatas) {
        StringBuilder sbColumns = new StringBuilder();
        StringBuilder sbValues = new StringBuilder();
        if (!TextUtils.isEmpty(tableName)
                && (tableDatas != null && !tableDatas.isEmpty())) {
            List<String> ColumNames = new ArrayList<String>();
            List<String> bindChars = new ArrayList<String>();
            // Example: a first row with columns name and age gives "INSERT INTO t (name,age)
            // VALUES (?,?)"; every later row is bound against these positions.
            for (DbData colum : tableDatas.get(0)) {
                ColumNames.add(colum.getColumnName());
                bindChars.add("?");
            }
            sbColumns.append(TextUtils.join(",", ColumNames));
            sbValues.append(TextUtils.join(",", bindChars));
            String sql = null;
            try {
                sql = String.format(INSERT_TABLE_SQL, tableName, sbColumns.toString(),
                        sbValues.toString());
                Log.d("DbManager",sql);
            } catch (NullPointerException e) {
                Log.error(THIS, "insert()", e);
            } catch (IllegalFormatException e) {
                Log.error(THIS, "insert()", e);
            }

            executeTransactionSql(sql, tableDatas);
        }
    }

    /**
     * Example: first row [name, age] with whereClause " WHERE _id = 3" gives "UPDATE t SET
     * name=?,age=? WHERE _id = 3". The where text is fixed for all rows, so each row overwrites
     * the same records and the last row's values remain.
     */
    public void update(String tableName, List<List<DbData>> tableDatas,
            String whereClause) {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(tableName)
                && (tableDatas != null && !tableDatas.isEmpty())) {

            StringBuilder setColumValue = new StringBuilder();
            List<String> tmpColumValue = new ArrayList<String>();
            for (DbData colum : tableDatas.get(0)) {
                tmpColumValue.add(colum.getColumnName() + "=?");
            }
            setColumValue.append(TextUtils.join(",", tmpColumValue));
            sb.append(setColumValue);
            if (whereClause != null && whereClause.length() > 0) {
                sb.append(whereClause);
            }
            String sql = null;
            try {
                sql = String.format(UPDATE_TABLE_SQL,
                        tableName,
                        sb.toString());
                Log.debug(THIS, sql);
            } catch (NullPointerException e) {
                Log.error(THIS, "update() ", e);
            } catch (IllegalFormatException e) {
                Log.error(THIS, "update() ", e);
            }

            executeTransactionSql(sql, tableDatas);

        }
    }

    /**
     * Update an array of data to the database.
     *  @param tableName String
     * @param tableData TableData
     */
    @Deprecated
    public void update(String tableName, TableHelper.TableData tableData, String whereClause) {
        StringBuilder sb = new StringBuilder();
        if (tableData != null && tableData.getDbColumns() != null) {
            List<DbData> dbDatas = tableData.getDbColumns();
            for (DbData dbData : dbDatas) {
                if (dbDatas != null && dbData != null) {
                    if (dbDatas.indexOf(dbData) != 0) {
                        // First column does not need a comma
                        sb.append(" ,");
                    }
                    sb.append(dbData.getColumnName()).append("=?");
                }
            }
        }
        if (whereClause != null && whereClause.length() > 0) {
            sb.append(whereClause);
        }
        String sql = null;
        try {
            sql = String.format(UPDATE_TABLE_SQL,
                    tableName,
                    sb.toString());
        } catch (NullPointerException e) {
            Log.w(TAG, "update(), " + e);
        } catch (IllegalFormatException e) {
            Log.w(TAG, "update(), " + e);
        }

        executeTransactionSql(sql, tableData);
    }



    /**
     * Select data from the database.
     *
     * @param tableName String The name of the table you are querying
     * @param whereClause String The filter you want to add to the query.
     * Example: " WHERE _id = 1"
     * @return Cursor Queried rows, or null if there are none.
     */
    public Cursor select(String tableName, String whereClause) {
        // The caller owns a returned cursor and must close it; null means either no rows or a
        // failed query, so callers must check for null.
        Cursor c = null;
        try {
            // Create select statement
            StringBuilder sql = new StringBuilder(String.format(SELECT_TABLE, tableName));
            // Appended verbatim: pass "" for no filter, since a null whereClause appends the text
            // "null" and the query then fails.
            sql.append(whereClause);

            Log.d(TAG, "select(). sql:" + sql);

            Cursor tmpCursor = getReadableDatabase().rawQuery(sql.toString(), null);
            // An empty result is closed here and reported as null rather than as an empty cursor.
            if (tmpCursor != null && tmpCursor.getCount() > 0) {
                c = tmpCursor;
            } else if (tmpCursor != null) {
                tmpCursor.close();
            }

        } catch (NullPointerException e) {
            Log.w(TAG, "select(), " + e);
        } catch (IllegalFormatException e) {
            Log.w(TAG, "select(), " + e);
        } catch (SQLiteException e) {
            Log.w(TAG, "select(), " + e);
        }

        return c;
    }
    /**
     * Same as select with no filter, so a non-null result means the table holds at least one row.
     */
    public Cursor selectHasData(String tableName) {
        Cursor c = null;
        try {
            // Create select statement
            String sql = String.format(SELECT_TABLE, tableName);

            Log.d(TAG, "select(). sql:" + sql);

            Cursor tmpCursor = getReadableDatabase().rawQuery(sql, null);
            if (tmpCursor != null && tmpCursor.getCount() > 0) {
                c = tmpCursor;
            } else if (tmpCursor != null) {
                tmpCursor.close();
            }

        } catch (NullPointerException e) {
            Log.w(TAG, "select(), " + e);
        } catch (IllegalFormatException e) {
            Log.w(TAG, "select(), " + e);
        } catch (SQLiteException e) {
            Log.w(TAG, "select(), " + e);
        }

        return c;
    }
    /**
     * The query has no ORDER BY or MAX, so the cursor holds information_id for every row in
     * SQLite's scan order; picking the largest is left to whoever reads the cursor.
     */
    public Cursor selectBiggestId(String tableName) {
        Cursor c = null;
        try {
            // Create select statement
            String sql = String.format(SELECT_ID, tableName);

            Log.d(TAG, "select(). sql:" + sql);

            Cursor tmpCursor = getReadableDatabase().rawQuery(sql, null);
            if (tmpCursor != null && tmpCursor.getCount() > 0) {
                c = tmpCursor;
            } else if (tmpCursor != null) {
                tmpCursor.close();
            }

        } catch (NullPointerException e) {
            Log.w(TAG, "select(), " + e);
        } catch (IllegalFormatException e) {
            Log.w(TAG, "select(), " + e);
        } catch (SQLiteException e) {
            Log.w(TAG, "select(), " + e);
        }

        return c;
}


    /**
     * Delete data of a table.
     *
     * @param tableName String The name of the table
     * @param whereClause String The filter you want to add to the query.
     * Example: " WHERE _id = 1"
     */
    public void delete(String tableName, String whereClause) {
        // An empty whereClause deletes every row; the statement runs through executeSql, so SQL
        // errors are logged there.
        try {
            // Create delete statement
            StringBuilder sql = new StringBuilder(String.format(DELETE_TABLE, tableName));
            sql.append(whereClause);

            executeSql(sql.toString());

        } catch (NullPointerException e) {
            Log.w(TAG, "delete(), " + e);
        } catch (IllegalFormatException e) {
            Log.w(TAG, "delete(), " + e);
        }

    }
    /**
     * Removes every row but keeps the table; with AUTOINCREMENT the stored sequence is not reset,
     * so new _id values continue after the old highest one.
     */
    public void deleteAllData(String tableName) {
        try {
            // Create delete statement
            String sql = String.format(DELETE_TABLE, tableName);
            executeSql(sql);

        } catch (NullPointerException e) {
            Log.w(TAG, "delete(), " + e);
        } catch (IllegalFormatException e) {
            Log.w(TAG, "delete(), " + e);
        }
    }
    /**
     * SQLite has no boolean type, so BOOLEAN values are stored as integer 1 or 0.
     */
    public static int boolToInt(boolean b) {
        return b ? 1 : 0;
    }

}
