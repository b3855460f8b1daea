/*
 * Records which friend ids belong to each user in the friend_list table through one lazily built
 * shared instance. Writes convert FriendModel column values into DbData rows and pass them to
 * DbManager in one batch. Reads and deletes match either user_id alone or user_id together with
 * friend_id. The filters are joined with AND by the base class, so the two-argument forms narrow
 * the match to one pair. A private select walks the resulting cursor and rebuilds models from its
 * two integer columns.
 */
package com.welrenia.db;

import android.content.Context;
import android.database.Cursor;

import com.welrenia.db.model.FriendModel;
import com.welrenia.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FriendTableHelper extends TableHelper {
    private static final Class<?> THIS = FriendTableHelper.class;

    public static final String TABLE_NAME = "friend_list";
    /**
     * The table has no unique constraint, so inserting the same user and friend pair twice stores
     * two rows.
     */
    private static final String CREATE_TABLE_SQL = 
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            "(_id integer primary key autoincrement, " +
            "user_id integer, " +
            "friend_id integer);";

    private static FriendTableHelper sInstance = null;

    private Context mContext;

    private FriendTableHelper(Context context) {
        super(context, TABLE_NAME, CREATE_TABLE_SQL);
        Log.info(THIS, "create table");
    }

    /**
     * The first call builds the instance with its context; later calls return that instance
     * regardless of the context passed, and no locking is done.
     */
    public static FriendTableHelper getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new FriendTableHelper(context);
        }
        return sInstance;
    }

    /**
     * A null model is skipped; otherwise one row is sent through the list-of-rows insert.
     */
    public void insert(FriendModel info) {
        List<List<DbData>> tableDatas = new ArrayList<List<DbData>>();
        if(null != info) {
            List<DbData> record = DbData.fromColumnValues(info.getTableDatas());
            tableDatas.add(record);
            DbManager.getInstance(mContext).insert(TABLE_NAME, tableDatas);
        }
    }

    /**
     * The whole list is inserted in one DbManager call. A null list does nothing, and an empty
     * list still calls insert with no rows.
     */
    public void insertAll(List<FriendModel> infos) {
        List<List<DbData>> tableDatas = new ArrayList<List<DbData>>();
        if(null != infos) {
            for(int i = 0; i < infos.size() ; i++) {
                List<DbData> record = DbData.fromColumnValues(infos.get(i).getTableDatas());
                tableDatas.add(record);
            }
            DbManager.getInstance(mContext).insert(TABLE_NAME, tableDatas);
        }
    }

    public List<FriendModel> select(int userid) {
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(new DbParameter("user_id",
                userid,
                DbParameter.OperatorType.Equal));
        return select(dbParameters);
    }

    /**
     * Both filters are joined with AND, so this returns only rows for that pair. With a duplicate
     * pair stored, the list holds more than one model.
     */
    public List<FriendModel> select(int userid, int friendid) {
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(new DbParameter("user_id",
                userid,
                DbParameter.OperatorType.Equal));
        dbParameters.add(new DbParameter("friend_id",
                friendid,
                DbParameter.OperatorType.Equal));
        return select(dbParameters);
    }

    private List<FriendModel> select(List<DbParameter> dbParameters) {
        List<FriendModel> infos = new ArrayList<FriendModel>();
        Cursor cursor = select(dbParameters, DbParameter.WhereOperator.AND);
        if (null != cursor && !cursor.isClosed() && cursor.getCount() > 0) {
            // A count above zero makes moveToFirst valid. The endless loop stops on isLast once
            // the final row has been added.
            for (cursor.moveToFirst(); ; cursor.moveToNext()) {
                FriendModel record = new FriendModel();
                // Only cursor columns 1 and 2 are read, into the matching model slots, so slot
                // order must match user_id then friend_id. Only INT and BOOLEAN types are handled,
                // and any other type leaves the slot unset.
                for (int i = 1; i <= 2; i++) {
                    DbData.ValueType type = DbData.ValueType.of(record.getColumType(i));
                    switch (type) {
                    case INT:
                        record.setData(i, cursor.getLong(i));
                        break;
                    case BOOLEAN:
                        record.setData(i, cursor.getInt(i));
                        break;
                    }
                }
                infos.add(record);
                if (cursor.isLast()) {
                    break;
                }
            }
        }
        // The cursor is closed whether or not any rows were read.
        if (null != cursor) {
            cursor.close();
        }
        return infos;
    }

    public void delete(int userid) {
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(new DbParameter("user_id",
                userid,
                DbParameter.OperatorType.Equal));
        delete(dbParameters, DbParameter.WhereOperator.AND);
    }

    /**
     * Removes only rows where both user_id and friendId match, and leaves the user's other friends
     * in place.
     */
    public void delete(int userid, int friendId) {
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(new DbParameter("user_id",
                userid,
                DbParameter.OperatorType.Equal));
        dbParameters.add(new DbParameter("friend_id",
                friendId,
                DbParameter.OperatorType.Equal));
        delete(dbParameters, DbParameter.WhereOperator.AND);
    }
}
