/*
 * Records which bar groups belong to which user, with each bargroup_list row linking a
 * bargroup_id, a user_id and a group_type, and maps those rows to JoinedBarGroupModel objects.
 * Inserts turn models into DbData batches for DbManager. Every selectby method builds equality
 * conditions that one private routine joins with AND and reads back from the cursor, and the
 * delete methods pass the same kind of conditions to the inherited delete.
 */
package com.welrenia.db;

import android.content.Context;
import android.database.Cursor;

import com.welrenia.db.model.JoinedBarGroupModel;
import com.welrenia.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class BarGroupTableHelper extends TableHelper{

    public static final String TABLE_NAME="bargroup_list";

    /**
     * Unlike bargroup_info, no column is declared unique, so inserting the same membership twice
     * stores two rows.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+
            "_id integer primary key autoincrement, "+
            "bargroup_id integer, "+
            "user_id integer, "+
            "group_type integer"+
            ");";
    private static final Class<?> THIS = BarGroupTableHelper.class;
    private Context mContext = null;
    private static BarGroupTableHelper sInstance = null;

    private BarGroupTableHelper(Context context){
        super(context,TABLE_NAME,CREATE_TABLE_SQL);
        Log.info(THIS,"create table");
    }

    /**
     * The context only matters on the first call; every later call returns the existing instance.
     */
    public static BarGroupTableHelper getInstance(Context context){
        if (sInstance == null){
            sInstance = new BarGroupTableHelper(context);
        }
        return sInstance;
    }

    public void insert(JoinedBarGroupModel info){
        List<List<DbData>> tableDatas = new ArrayList<List<DbData>>();
        if(info != null){
            List<DbData> record = DbData.fromColumnValues(info.getTableDatas());
            tableDatas.add(record);
            DbManager.getInstance(mContext).insert(TABLE_NAME,tableDatas);
        }
    }

    /**
     * All models go into a single batch, so DbManager.insert is called once for the whole list; a
     * null list inserts nothing, while an empty list still passes an empty batch.
     */
    public void insertAll(List<JoinedBarGroupModel> infos){
        List<List<DbData>> tableDatas = new ArrayList<List<DbData>>();
        if(infos != null){
            for(int i = 0;i< infos.size();i++){
                List<DbData> record = DbData.fromColumnValues(infos.get(i).getTableDatas());
                tableDatas.add(record);
            }
            DbManager.getInstance(mContext).insert(TABLE_NAME,tableDatas);
        }
    }

    public List<JoinedBarGroupModel> selectbyuserid(int userid){
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(new DbParameter("user_id",userid,DbParameter.OperatorType.Equal));
        return select(dbParameters);
    }

    public List<JoinedBarGroupModel> selectbygroupid(int groupid){
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(new DbParameter("bargroup_id",groupid,DbParameter.OperatorType.Equal));
        return select(dbParameters);
    }

    /**
     * Both conditions must hold, e.g. userid 7 and type 2 match only rows with user_id = 7 AND
     * group_type = 2.
     */
    public List<JoinedBarGroupModel> selectbyuseridandtype(int userid,int type){
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(new DbParameter("user_id",userid,DbParameter.OperatorType.Equal));
        dbParameters.add(new DbParameter("group_type",type,DbParameter.OperatorType.Equal));
        return select(dbParameters);
    }

    public List<JoinedBarGroupModel> selectbyType(int grouptype){
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(new DbParameter("group_type",grouptype,DbParameter.OperatorType.Equal));
        return select(dbParameters);
    }

    /**
     * Overloads the inherited select and always joins the conditions with AND; it returns an empty
     * list when the cursor is null, closed or has no rows.
     */
    private List<JoinedBarGroupModel> select(List<DbParameter> dbParameters){
        List<JoinedBarGroupModel> infos = new ArrayList<JoinedBarGroupModel>();
        Cursor cursor = select(dbParameters,DbParameter.WhereOperator.AND);
        if(cursor != null && !cursor.isClosed() && cursor.moveToFirst()){
            do {
                JoinedBarGroupModel record = new JoinedBarGroupModel();
                // column 0 is _id, the model columns follow it
                for(int i = 1 ; i <= 3 ; i++){
                    // The model's declared type for column i picks the getter: BOOLEAN is read as
                    // an int and INT as a long.
                    DbData.ValueType type = DbData.ValueType.of(record.getColumType(i));
                    switch (type){
                        case BOOLEAN :
                            record.setData(i,cursor.getInt(i));
                            break;
                        case INT :
                            record.setData(i,cursor.getLong(i));
                            break;
                    }
                }
                infos.add(record);
            }while(cursor.moveToNext());
        }
        // Closed whenever a cursor was returned, including when it held no rows.
        if(cursor != null){
            cursor.close();
        }
        return infos;
    }

    public void deletebyuserid(int userid){
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(new DbParameter("user_id",userid,DbParameter.OperatorType.Equal));
        delete(dbParameters, DbParameter.WhereOperator.AND);
    }

    /**
     * Removes only the user's rows of the given type, so the same user's rows of other types
     * remain.
     */
    public void deletebyuseridandtype(int userid,int type){
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(new DbParameter("user_id",userid,DbParameter.OperatorType.Equal));
        dbParameters.add(new DbParameter("group_type",type,DbParameter.OperatorType.Equal));
        delete(dbParameters, DbParameter.WhereOperator.AND);
    }

    /**
     * Removes the rows of every user for that group.
     */
    public void deletebygroupid(int groupid){
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(new DbParameter("bargroup_id",groupid,DbParameter.OperatorType.Equal));
        delete(dbParameters, DbParameter.WhereOperator.AND);
    }

}
