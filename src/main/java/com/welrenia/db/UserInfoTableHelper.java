/*
 * Stores one user_info row per user id through a lazily created shared instance. Insert and update
 * turn a UserInfoModel into a DbData row for DbManager, with update matched on user_id. select
 * matches a single id. selectAllInfo joins one equality filter per id with OR, so a single query
 * can fetch several users. Both read paths copy the six data columns back into new models by index
 * and type.
 */
package com.welrenia.db;

import android.content.Context;
import android.database.Cursor;

import com.welrenia.db.model.UserInfoModel;
import com.welrenia.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class UserInfoTableHelper extends TableHelper {
    private static final Class<?> THIS = UserInfoTableHelper.class;

    public static final String TABLE_NAME = "user_info";
    /**
     * UNIQUE on user_id allows at most one row per user, so updateUser and select(int) touch at
     * most one row each.
     */
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            "(_id integer primary key autoincrement, " +
            "user_id integer, " +
            "user_type integer, " +
            "user_name text, " +
            "user_icon text, " +
            "user_motto text, " +
            "user_token text, " +
            "UNIQUE ( user_id ));";

    private static UserInfoTableHelper sInstance = null;

    private Context mContext;

    private UserInfoTableHelper(Context context) {
        super(context, TABLE_NAME, CREATE_TABLE_SQL);
        Log.info(THIS, "create table");
    }

    /**
     * Builds the instance on the first call and keeps that call's context; later contexts are
     * ignored, and no synchronization is done.
     */
    public static UserInfoTableHelper getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new UserInfoTableHelper(context);
        }
        return sInstance;
    }

    /**
     * A null model is skipped; otherwise one row is sent as a one-element batch.
     */
    public void insert(UserInfoModel info) {
        List<List<DbData>> tableDatas = new ArrayList<List<DbData>>();
        if(null != info) {
            List<DbData> record = DbData.fromColumnValues(info.getTableDatas());
            tableDatas.add(record);
            DbManager.getInstance(mContext).insert(TABLE_NAME, tableDatas);
        }
    }

    /**
     * The model's full column set is written to the rows matching userid. Because user_id is
     * unique, at most one row changes.
     */
    public void updateUser(UserInfoModel userinfomodel, int userid) {
        List<List<DbData>> tableDatas = new ArrayList<List<DbData>>();
        tableDatas.add(DbData.fromColumnValues(userinfomodel.getTableDatas()));
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(new DbParameter("user_id",
                userid,
                DbParameter.OperatorType.Equal));

        DbManager.getInstance(mContext).update(TABLE_NAME, tableDatas,
        		createWhereClause(dbParameters,DbParameter.WhereOperator.AND));
    }

    public List<UserInfoModel> select(int userid) {
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(new DbParameter("user_id",
                userid,
                DbParameter.OperatorType.Equal));
        return select(dbParameters);
    }

    /**
     * A null or empty list returns an empty list without querying. An empty filter list would
     * become an empty where clause rather than an id filter. For ids [3, 7], two equality filters
     * are joined with OR, so rows for either id come back.
     */
    public List<UserInfoModel> selectAllInfo(List<Integer> useridlist){
        if(null == useridlist){
            return new ArrayList<UserInfoModel>();
        }else{
            if(0 == useridlist.size()){
                return new ArrayList<UserInfoModel>();
            }else{
                List<DbParameter> dbParameters = new ArrayList<DbParameter>();
                for(int i=0; i<useridlist.size(); i++){
                    dbParameters.add(new DbParameter("user_id",
                            useridlist.get(i),
                            DbParameter.OperatorType.Equal));
                }
                return selectAll(dbParameters);
            }
        }
    }

    private List<UserInfoModel> select(List<DbParameter> dbParameters) {
        List<UserInfoModel> infos = new ArrayList<UserInfoModel>();
        Cursor cursor = select(dbParameters, DbParameter.WhereOperator.AND);
        // getCount() > 0 makes moveToFirst valid. The endless loop exits through isLast after the
        // final row has been added.
        if (null != cursor && !cursor.isClosed() && cursor.getCount() > 0) {
            for (cursor.moveToFirst(); ; cursor.moveToNext()) {
                UserInfoModel record = new UserInfoModel();
                // Indices 1 to 6 serve as both cursor columns and model slots, and match the six
                // columns after _id in CREATE_TABLE_SQL. A type matching no case leaves that slot
                // unset.
                for (int i = 1; i <= 6; i++) {
                    DbData.ValueType type = DbData.ValueType.of(record.getColumType(i));
                    switch (type) {
                        case STRING:
                            record.setData(i, cursor.getString(i));
                            break;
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
        // The cursor is closed on every path where one was returned.
        if (null != cursor) {
            cursor.close();
        }
        return infos;
    }

    /**
     * Same copying as select, but the filters are joined with OR, so each row matching any listed
     * id is returned. Ids with no row simply add nothing.
     */
    private List<UserInfoModel> selectAll(List<DbParameter> dbParameters) {
        List<UserInfoModel> infos = new ArrayList<UserInfoModel>();
        Cursor cursor = select(dbParameters, DbParameter.WhereOperator.OR);
        if (null != cursor && !cursor.isClosed() && cursor.getCount() > 0) {
            for (cursor.moveToFirst(); ; cursor.moveToNext()) {
                UserInfoModel record = new UserInfoModel();
                for (int i = 1; i <= 6; i++) {
                    DbData.ValueType type = DbData.ValueType.of(record.getColumType(i));
                    switch (type) {
                        case STRING:
                            record.setData(i, cursor.getString(i));
                            break;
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
        if (null != cursor) {
            cursor.close();
        }
        return infos;
    }

    /**
     * With user_id unique, this removes at most that one user's row.
     */
    public void delete(int userid) {
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(new DbParameter("user_id",
                userid,
                DbParameter.OperatorType.Equal));
        delete(dbParameters, DbParameter.WhereOperator.AND);
    }
}
