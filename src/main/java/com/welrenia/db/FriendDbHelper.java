package com.welrenia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.welrenia.bean.CursorAndDb;
import com.welrenia.db.ColumnValue.ColumnType;
import com.welrenia.db.DbTable.TableData;
import com.welrenia.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

/**
 * The database helper class for the friend_list database.
 * 
 */
public final class FriendDbHelper extends SQLiteOpenHelper {
	/**
	 * Matches the _id definition built into CREATE_TABLE_FORMAT and the tables' own CREATE
	 * statements.
	 */
	public static final String ID_COLUMN_DEF = "_id integer primary key autoincrement, ";

	private static final String DB_PATH_SUFFIX = "/friend_list.db";
	/**
	 * Raising this only makes onUpgrade set the version and log. No table is altered, because
	 * tables are created on demand with CREATE TABLE IF NOT EXISTS.
	 */
	private static final int DB_VERSION = 1;
	private static final String TAG = FriendDbHelper.class.getSimpleName();
	private static final Class<?> LOG_CLASS = FriendDbHelper.class;
	/**
	 * @MethodName : the format string of creating a table;
	 * @MethodParam: %1$s for the table name, %2$s for the columns and data
	 *         types, such as:<br>
	 *         _id integer,information_id integer,groupid integer,friendid
	 *         integer, nick_name text
	 */
	private static final String CREATE_TABLE_FORMAT =
					"CREATE TABLE IF NOT EXISTS %1$s "
					+ "(_id integer primary key autoincrement, "
					+ " %2$s)";
	/**
	 * @MethodName : the format string of inserting data to a table;
	 * @MethodParam : %1$s for the table name, %2$s for the column names, %3$s
	 *         for the real value.such as:<br>
	 *         INSERT INTO friend_group (groupid,groupname) VALUES
	 *         (1,"myfriend")
	 */
	private static final String INSERT_FORMAT = "INSERT INTO %1$s (%2$s) VALUES (%3$s)";
	private static final String UPDATE_FORMAT = "UPDATE %1$s SET %2$s";
	private static final String SELECT_ALL_FORMAT = "SELECT * FROM %1$s";
	private static final String SELECT_INFO_ID_FORMAT = "SELECT information_id  FROM %1$s";
	private static final String DELETE_FORMAT = "DELETE FROM %1$s";
	/**
	 * String.valueOf turns a null value into "null", so both a null value and the literal text
	 * "null" are stored as SQL NULL.
	 */
	private static final String NULL_STRING = "null";
	private static FriendDbHelper instance = null;

	/**
	 * Create a new instance of friend DB helper class.
	 * 
	 * @param context
	 *            the Context instance
	 */
	private FriendDbHelper(Context context) {
		// The database file sits in the app's data directory instead of the default databases
		// folder.
		super(context, context.getApplicationInfo().dataDir
				+ File.separator + DB_PATH_SUFFIX, null, DB_VERSION);
	}


	/**
	 * Get the instance of friend DB helper class.
	 * 
	 * @param context
	 *            the application Context instance
	 * @return FriendDbHelper instance
	 */
	public static FriendDbHelper getInstance(Context context) {
		// Not synchronized. The Context from the first call is kept for the life of the process.
		if (instance == null) {
			instance = new FriendDbHelper(context);
		}

		return instance;
	}

	/**
	 * Called when the database is created for the first time; only logs the
	 * event.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.debug(TAG, "onCreate(). db:" + db);
	}

	/**
	 * Sets the new version and calls onCreate().
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < newVersion) {
			try {
				db.setVersion(newVersion);
				onCreate(db);
			} catch (SQLException ex) {
				LogUtil.warn(TAG, "onUpgrade(), " + ex);
			}
		}
	}

	/**
	 * Execute SQL directly by db.execuSQL() function.<br>
	 * Suitable for single record.
	 * 
	 * @param sql
	 *            the SQL to execute, without any parameters and return value
	 */
	public void executeSql(String sql) {
		// Failures are logged and never thrown, so callers cannot tell whether the statement ran.
		if (null == sql || sql.length() <= 0) {
			LogUtil.warn(TAG, "executeSql(). sql is null.");
		
		} else {
			try {
				LogUtil.debug(TAG, "executeSql(). SQL:" + sql);
				SQLiteDatabase db = getWritableDatabase();
				db.enableWriteAheadLogging();
				db.execSQL(sql);
			} catch (SQLiteException ex) {// Catch this firstly because it is
											// subclass of SQLException.
				LogUtil.warn(TAG, "executeSql(), " + ex);
				
			} catch (SQLException ex) {
				LogUtil.warn(TAG, "executeSql(), " + ex);
				
			}
		}

	}

	/**
	 * Execute the insert/update SQL in a transaction. Suitable for bulk insert
	 * or update.
	 * 
	 * @param sql
	 *            the SQL string
	 * @param tableDatas
	 *            the table data
	 * @deprecated for insert. Using insert rows instead.
	 */
	@Deprecated
	public void executeTransaction(String sql, TableData tableDatas) {
		if (null == sql || sql.length() <= 0 || null == tableDatas
				|| null == tableDatas.getAllColumns()) {
			LogUtil.warn(TAG, "executeTransactionSql(). Error. sql: " + sql
					+ " tableDatas:" + tableDatas);
			return;
		}

		SQLiteDatabase db = null;

		try {
			LogUtil.debug(TAG, "executeTransactionSql(). SQL:" + sql);
			db = getWritableDatabase();
			// WAL is switched on before beginTransaction, because Android refuses to change the
			// journal mode while a transaction is in progress.
			db.enableWriteAheadLogging();
			db.beginTransaction();

			// Every row gets its own compiled statement inside the one transaction. Any exception
			// before setTransactionSuccessful rolls back all rows.
			for (List<ColumnValue> tableData : tableDatas.getAllColumns()) {
				if (tableData != null) {
					SQLiteStatement stmt = db.compileStatement(sql);
					try {
					for (ColumnValue columnValue : tableData) {
						if (columnValue != null) {
							String value = String.valueOf(columnValue
									.getValue());
							if (null != value && !value.equals(NULL_STRING)) {
								switch (columnValue.getType()) {
								case BOOLEAN:
									// Boolean.valueOf accepts "true" in any case; every other text
									// binds 0.
									stmt.bindLong((int) columnValue.getIndex(),
											booleanToInt(Boolean
													.valueOf((String) value)));
									break;
								case INT:
									// Parsed as a long, so values outside int range also bind.
									stmt.bindLong((int) columnValue.getIndex(),
											Long.parseLong((String) value));
									break;
								default://string type
									stmt.bindString((int) columnValue.getIndex(),	value);
									break;
								}
							} else {
								stmt.bindNull((int) columnValue.getIndex());
							}
						}
					}
					stmt.execute();
					} finally {
						stmt.close();
					}

				}
			}

			db.setTransactionSuccessful();
		} catch (SQLiteException ex) {// Catch this firstly because it is
										// subclass of SQLException.
			LogUtil.warn(TAG, "executeTransactionSql(), " + ex);
		} catch (SQLException ex) {
			LogUtil.warn(TAG, "executeTransactionSql(), " + ex);
		} catch (IllegalStateException ex) {
			LogUtil.warn(TAG, "executeTransactionSql(), " + ex);
		} catch (IllegalFormatException ex) {
			LogUtil.warn(TAG, "executeTransactionSql(), " + ex);
		
		} finally {
			if (db != null) {
				// Commits if marked successful, otherwise rolls back.
				db.endTransaction();
			}
		}

	}

	/**
	 * Execute the batch with a same sql. Suitable for bulk insert or update.
	 * 
	 * @param sql
	 * @param rows
	 */
	public void executeBatch(String sql, List<List<ColumnValue>> rows) {
		// A null or empty row list is logged and skipped without opening the database.
		if (null == sql || sql.length() <= 0 || null == rows
				|| rows.isEmpty()) {
			LogUtil.warnFormatted(LOG_CLASS,"executeTransactionSql(). Error.");
			return;
		}

		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.enableWriteAheadLogging();
			db.beginTransaction();

			for (List<ColumnValue> row : rows) {
				// Binding goes by each ColumnValue's index, not its position in the row. A null
				// entry is skipped.
				SQLiteStatement stmt = db.compileStatement(sql);
				try {
				for (ColumnValue columnValue : row) {
					if (columnValue != null) {
						String value = String.valueOf(columnValue.getValue());
						if (null != value && !value.equals(NULL_STRING)) {
							 // insert not null
							bindValue(stmt, columnValue);
						} else {
							stmt.bindNull(columnValue.getIndex());
						}
					}
				}
				stmt.execute();
				} finally {
					stmt.close();
				}
			}

			// Reached only when every row executed. Otherwise endTransaction in finally discards
			// the whole batch.
			db.setTransactionSuccessful();

		}catch (SQLiteException ex) {// Catch this firstly because it is
										// subclass of SQLException.
			LogUtil.logException(LOG_CLASS, ex);
		} catch (SQLException ex) {
			LogUtil.logException(LOG_CLASS, ex);
		} catch (IllegalStateException ex) {
			LogUtil.logException(LOG_CLASS, ex);
		} catch (IllegalFormatException ex) {
			LogUtil.logException(LOG_CLASS, ex);
		} finally {
			if (db != null) {
				// Commits if marked successful, otherwise rolls back.
				db.endTransaction();
			}
		}
	}

	/**
	 * Bind value to preparedstatement
	 * 
	 */
	private void bindValue(SQLiteStatement stmt, ColumnValue colValue) {
		// Every value passes through its string form first. For example, an INT column holding the
		// Long 5000000000 is parsed as a long.
		String value = String.valueOf(colValue.getValue());
		switch (colValue.getType()) {
		case BOOLEAN:
			stmt.bindLong((int) colValue.getIndex(), booleanToInt(Boolean
					.valueOf((String) value)));
			break;
		case INT:
			stmt.bindLong((int) colValue.getIndex(),
					Long.parseLong((String) value));
			break;
		default:// string type
			stmt.bindString((int) colValue.getIndex(), value);
			break;
		}
	}

	/**
	 * Create a table.<br>
	 * 
	 * @param tableName
	 *            the table name
	 * @param columns
	 *            the column list
	 */
	public void createTable(String tableName, List<ColumnValue> columns) {
		// the string builder for columns and their data type info.
		StringBuilder columnswithtype = new StringBuilder();

		if (columns != null && columns.size() > 0) {
			for (ColumnValue column : columns) {
				ColumnType ctype = (ColumnType) column.getType();

				switch (ctype) {
				case INT:
				case BOOLEAN:
					columnswithtype.append(column.getName() + " integer" + ", ");
					break;
				default:
					columnswithtype.append(column.getName() + " text" + ", ");
					break;
				}
			}
			columnswithtype.setLength(columnswithtype.length() - 2);
		}

		String sql = null;
		// If formatting fails, sql stays null and executeSql only logs a warning, so no table is
		// created.
		try {// String.format() may throw NullPointerException.
			sql = String.format(CREATE_TABLE_FORMAT, tableName,
					columnswithtype.toString());
		} catch (NullPointerException ex) {
			LogUtil.warn(TAG, "createTable(), " + ex);
		} catch (IllegalFormatException ex) {
			LogUtil.warn(TAG, "createTable(), " + ex);
		}
	
			executeSql(sql);
	}

	/**
	 * Insert a record to table.
	 * 
	 * @param tableName
	 *            the table name
	 * @param tableData
	 *            the colum list
	 * @deprecated Using insertRows() instead
	 */
	@Deprecated
	public void insertTable(String tableName, TableData tableData) {
		// the string builder for columns
		StringBuilder columns = new StringBuilder();
		// the string builder for values
		StringBuilder values = new StringBuilder();

		if (tableData != null && tableData.getColumns() != null) {
			List<ColumnValue> column = tableData.getColumns();
			for (ColumnValue col : column) {
				if (col != null) {
					// indexOf finds the first matching element, so the separator goes before every
					// column except the first. Columns a and b give "INSERT INTO t (a,b) VALUES
					// (?,?)".
					if (column.indexOf(col) != 0) {
						columns.append(",");
						values.append(",");
					}
					columns.append(col.getName());

					values.append("?");
				}
			}
		}

		String sql = null;
		try {// String.format() may throw NullPointerException.
			sql = String.format(INSERT_FORMAT, tableName, columns.toString(),
					values.toString());
		} catch (NullPointerException ex) {
			LogUtil.warn(TAG, "insert(), " + ex);
		} catch (IllegalFormatException ex) {
			LogUtil.warn(TAG, "insert(), " + ex);
		}

		executeTransaction(sql, tableData);
	}

	/**
	 * Insert rows to table.
	 * 
	 * @param tableName
	 *            the table name
	 * @param rows
	 *            the rows
	 */
	public void insertRows(String tableName, List<List<ColumnValue>> rows) {
		// the string builder for columns
		StringBuilder columns = new StringBuilder();
		// the string builder for values
		StringBuilder values = new StringBuilder();

		// An empty table name or no rows returns silently.
		if (TextUtils.isEmpty(tableName) || rows == null
				|| rows.isEmpty()) {
			return;
		}

		List<String> names = new ArrayList<String>();
		List<String> pStrings = new ArrayList<String>();
		// The column list comes from the first row only. Every later row must carry the same
		// columns with the same indexes; three columns give "INSERT INTO t (a,c,b) VALUES (?,?,?)"
		// in first-row order.
		for (ColumnValue colValue : rows.get(0)) {
			names.add(colValue.getName());
			pStrings.add("?");
		}

		columns.append(TextUtils.join(",", names));
		values.append(TextUtils.join(",", pStrings));

		String sql = null;
		try {// String.format() may throw NullPointerException.
			sql = String.format(INSERT_FORMAT, tableName, columns.toString(),
					values.toString());
			
			LogUtil.debug("DbManager", sql);
		} catch (NullPointerException ex) {
			LogUtil.errorFormatted(LOG_CLASS,"insert()",ex);
	
		} catch (IllegalFormatException ex) {
			LogUtil.errorFormatted(LOG_CLASS,"insert()",ex);
		}

		executeBatch(sql, rows);
	}

	public void updateRows(String tableName, List<List<ColumnValue>> rows,
			String whereCondition) {
		StringBuilder columnswithtype = new StringBuilder();

		if (TextUtils.isEmpty(tableName) || rows == null
				|| rows.isEmpty()) {
			return;
		}

		List<String> names = new ArrayList<String>();
		for (ColumnValue colValue : rows.get(0)) {
			names.add(colValue.getName() + "=?");
		}

		columnswithtype.append(TextUtils.join(",", names));

		// whereCondition is appended with no separator, so it must start with a space. Names a and
		// b with " WHERE _id=3" give "UPDATE t SET a=?,b=? WHERE _id=3".
		if (whereCondition != null && whereCondition.length() > 0) {
			columnswithtype.append(whereCondition);
		}

		String sql = null;
		try {// String.format() may throw NullPointerException.
			sql = String.format(UPDATE_FORMAT, tableName,
					columnswithtype.toString());
			LogUtil.debugFormatted(LOG_CLASS, sql);
		} catch (NullPointerException ex) {
			LogUtil.errorFormatted(LOG_CLASS, "update() ", ex);
		} catch (IllegalFormatException ex) {
			LogUtil.errorFormatted(LOG_CLASS, "update() ", ex);
		}

		// Every row runs the same UPDATE with the same condition; rows differ only in their bound
		// values.
		executeBatch(sql, rows);

	}

	/**
	 * Update the data for a table according to the specified condition.
	 * 
	 * @param tableName
	 *            the table name
	 * @param tableData
	 *            the column list<br>
	 *            Empty means deleting all data.<br>
	 *            If the column value is null or null String, set the column
	 *            value to null. This is different to delete all data, which
	 *            reset to null for all the columns.
	 * @param whereString
	 *            the condition string
	 * @deprecated using updateRows() instead.
	 */
	@Deprecated
	public void updateTable(String tableName, TableData tableData,
			String whereString) {
		// the string builder for columns with type information.
		StringBuilder columnswithtype = new StringBuilder();

		if (tableData != null && tableData.getColumns() != null) {
			List<ColumnValue> columns = tableData.getColumns();
			for (ColumnValue column : columns) {
				if (columns != null && column != null) {
					if (columns.indexOf(column) != 0) {
						columnswithtype.append(" ,");
					}
					columnswithtype.append(column.getName() + "=?");
				}
			}
		}

		// whereString likewise needs its own leading space.
		if (whereString != null && whereString.length() > 0) {
			columnswithtype.append(whereString);
		}

		String sql = null;
		try {// String.format() may throw NullPointerException.
			sql = String.format(UPDATE_FORMAT, tableName,
					columnswithtype.toString());
		} catch (NullPointerException ex) {
			LogUtil.warn(TAG, "update(), " + ex);
		} catch (IllegalFormatException ex) {
			LogUtil.warn(TAG, "update(), " + ex);
		}

		executeTransaction(sql, tableData);
	}

	/**
	 * Select result set according to the specified condition.Or select all
	 * records from table.
	 * 
	 * @param tableName
	 *            the table name
	 * @param whereString
	 *            the extra select condition string, eg:" WHERE groupid=1 AND
	 *            friendid=2"
	 * @return the result set(maybe it is empty)
	 */
	public Cursor selectWhere(String tableName, String whereString) {
		try {// String.format() may throw NullPointerException.
			// whereString is concatenated as given and must begin with a space, e.g. " WHERE
			// groupid=1".
			String sql = String.format(SELECT_ALL_FORMAT, tableName)
					+ whereString;
			LogUtil.debug(TAG, "select(). sql:" + sql);

			SQLiteDatabase db = getReadableDatabase();
			db.enableWriteAheadLogging();

			Cursor results = db.rawQuery(sql, null);
			// Returns null, not an empty cursor, when no row matches or the query fails. Callers
			// must check for null and close the cursor.
			if (results != null && results.getCount() > 0) {
				return results;
			}
			if (results != null) {
				results.close();
			}
		} catch (NullPointerException ex) {
			LogUtil.warn(TAG, "select(), " + ex);
		} catch (IllegalFormatException ex) {
			LogUtil.warn(TAG, "select(), " + ex);
		} catch (SQLiteException ex) {
			LogUtil.warn(TAG, "select(), " + ex);
		}

		return null;
	}
	

	/**
	 * Select all records from table.
	 * 
	 * @param tableName
	 *            the table name
	 * @return the result set(maybe it is empty)
	 */
	public Cursor selectAll(String tableName) {
		try {// String.format() may throw NullPointerException.
			String sql = String.format(SELECT_ALL_FORMAT, tableName);
			LogUtil.debug(TAG, "select(). sql:" + sql);

			SQLiteDatabase db = getReadableDatabase();
			db.enableWriteAheadLogging();

			Cursor results = db.rawQuery(sql, null);
			final CursorAndDb cursorDb = new CursorAndDb();
			cursorDb.setCursor(results);
			cursorDb.setDb(db);
			if (results != null && results.getCount() > 0) {
				return results;
			}
			if (results != null) {
				results.close();
			}
		} catch (NullPointerException ex) {
			LogUtil.warn(TAG, "select(), " + ex);
		} catch (IllegalFormatException ex) {
			LogUtil.warn(TAG, "select(), " + ex);
		} catch (SQLiteException ex) {
			LogUtil.warn(TAG, "select(), " + ex);
		}

		return null;
	}
	


	/**
	 * Select all information id from table.
	 * 
	 * @param tableName
	 *            the table name
	 * @return the result set(maybe it is empty)
	 */
	public Cursor selectInfoIds(String tableName) {
		try {// String.format() may throw NullPointerException.
			// The table must have an information_id column; otherwise rawQuery throws
			// SQLiteException and null is returned.
			String sql = String.format(SELECT_INFO_ID_FORMAT, tableName);
			LogUtil.debug(TAG, "select(). sql:" + sql);

			SQLiteDatabase db = getReadableDatabase();
			db.enableWriteAheadLogging();

			Cursor results = db.rawQuery(sql, null);
			CursorAndDb cursorDb = new CursorAndDb();
			cursorDb.setCursor(results);
			cursorDb.setDb(db);
			if (results != null && results.getCount() > 0) {
				return results;
			}
			if (results != null) {
				results.close();
			}
		} catch (NullPointerException ex) {
			LogUtil.warn(TAG, "select(), " + ex);
		} catch (IllegalFormatException ex) {
			LogUtil.warn(TAG, "select(), " + ex);
		} catch (SQLiteException ex) {
			LogUtil.warn(TAG, "select(), " + ex);
		}

		
		return null;
	}

	/**
	 * Delete result set according to the specified condition.
	 * 
	 * @param tableName
	 *            the table name
	 * @param whereString
	 *            the extra select condition string, eg:" WHERE groupid=1 AND
	 *            friendid=2"
	 */
	public void deleteWhere(String tableName, String whereString) {
		try {// String.format() may throw NullPointerException.
			String sql = String.format(DELETE_FORMAT, tableName) + whereString;
			// Failures inside execSQL are logged by executeSql and not reported here.
			executeSql(sql);
		} catch (NullPointerException ex) {
			LogUtil.warn(TAG, "delete(), " + ex);
		} catch (IllegalFormatException ex) {
			LogUtil.warn(TAG, "delete(), " + ex);
		}

	}

	/**
	 * Delete all records from table.
	 * 
	 * @param tableName
	 *            the table name
	 */
	public void deleteAll(String tableName) {
		try {// String.format() may throw NullPointerException.
			// Without a WHERE clause every row is removed; the table itself remains.
			String sql = String.format(DELETE_FORMAT, tableName);
			executeSql(sql);
		} catch (NullPointerException ex) {
			LogUtil.warn(TAG, "delete(), " + ex);
		} catch (IllegalFormatException ex) {
			LogUtil.warn(TAG, "delete(), " + ex);
		}

	}

	/**
	 * true maps to 1 and false to 0, the integer form SQLite stores for booleans.
	 */
	public static int booleanToInt(boolean b) {
		return b ? 1 : 0;
	}
}
