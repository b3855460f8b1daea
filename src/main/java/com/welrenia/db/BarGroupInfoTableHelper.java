/*
 * Caches the details of each bar group in the bargroup_info table, one row per group_id, and
 * converts between those rows and BarGroupInfoModel objects. Inserts turn the model's column list
 * into a DbData batch for DbManager. Reads build group_id conditions, run them through the
 * inherited select and map each cursor row back onto a model by column position. selectAll takes
 * JoinedBarGroupModel rows and fetches the info for all of their groups in one query.
 */
package com.welrenia.db;

import android.content.Context;
import android.database.Cursor;

import com.welrenia.db.model.BarGroupInfoModel;
import com.welrenia.db.model.JoinedBarGroupModel;
import com.welrenia.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class BarGroupInfoTableHelper extends TableHelper{

    public static final String TABLE_NAME = "bargroup_info";

    /**
     * UNIQUE on group_id allows at most one row per group; _id is only the row key and is never
     * read into the model.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+
            "_id integer primary key autoincrement, "+
            "group_id integer, "+
            "max_count integer, "+
            "postbar_id integer, "+
            "group_icon text, "+
            "current_count integer, "+
            "group_name text, " +
            "create_time text, " +
            "group_owner integer, " +
            "UNIQUE ( "+
            "group_id" +
            " )"+
            ");";
    private static final Class<?> THIS = BarGroupInfoTableHelper.class;
    private static BarGroupInfoTableHelper sInstance = null;
    private Context mContext = null;


    private BarGroupInfoTableHelper(Context context){
        super(context,TABLE_NAME,CREATE_TABLE_SQL);
        Log.info(THIS,"create table");
    }

    /**
     * The context is used only on the first call; later calls return the same instance whatever
     * context they pass.
     */
    public static BarGroupInfoTableHelper getInstance(Context context){
        if (sInstance == null){
            sInstance = new BarGroupInfoTableHelper(context);
        }
        return sInstance;
    }

    /**
     * A null model is ignored; otherwise it becomes a one-record batch for DbManager.insert.
     */
    public void insert(BarGroupInfoModel info){
        List<List<DbData>> tableDatas = new ArrayList<List<DbData>>();
        if(info != null){
            List<DbData> record = DbData.fromColumnValues(info.getTableDatas());
            tableDatas.add(record);
            DbManager.getInstance(mContext).insert(TABLE_NAME,tableDatas);
        }
    }

    public List<BarGroupInfoModel> select(int groupid){
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(new DbParameter("group_id",groupid,DbParameter.OperatorType.Equal));
        return selectwhere(dbParameters, DbParameter.WhereOperator.AND);
    }

    /**
     * Joins one group_id equality per joined group with OR, so groups 5 and 9 give group_id = 5 OR
     * group_id = 9.
     */
    public List<BarGroupInfoModel> selectAll(List<JoinedBarGroupModel> groups){
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        for(int i=0;i<groups.size();i++){
            dbParameters.add(new DbParameter("group_id",groups.get(i).getMbargroupid(),DbParameter.OperatorType.Equal));
        }
        return selectwhere(dbParameters, DbParameter.WhereOperator.OR);
    }

    private List<BarGroupInfoModel> selectwhere(List<DbParameter> dbParameters,DbParameter.WhereOperator whereoperator){
        List<BarGroupInfoModel> infos = new ArrayList<BarGroupInfoModel>();
        Cursor cursor = select(dbParameters,whereoperator);
        // A null, closed or empty cursor gives an empty list, and a non-null cursor is still
        // closed below.
        if(cursor != null && !cursor.isClosed() && cursor.moveToFirst()){
             do {
                 BarGroupInfoModel record = new BarGroupInfoModel();
                 // column 0 is _id, the model columns follow it
                 for(int i = 1 ; i <= 8 ; i++){
                     // The model's type for column i picks the getter: BOOLEAN is read as int, INT
                     // as long and STRING as text.
                     DbData.ValueType type = DbData.ValueType.of(record.getColumType(i));
                     switch (type){
                         case BOOLEAN :
                            record.setData(i,cursor.getInt(i));
                            break;
                         case INT :
                            record.setData(i,cursor.getLong(i));
                            break;
                         case STRING:
                            record.setData(i,cursor.getString(i));
                            break;
                     }
                 }
                 infos.add(record);
             }while(cursor.moveToNext());
        }
        if(cursor != null){
            cursor.close();
        }
        return infos;
    }
    public void delete(int groupid){
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(new DbParameter("group_id",groupid,DbParameter.OperatorType.Equal));
        delete(dbParameters, DbParameter.WhereOperator.AND);
    }

}
