/*
 * Keeps per-user disease entries in the disease_list table through one shared instance, whose
 * construction has the base class run the CREATE TABLE statement. Inserts turn each model's column
 * values into DbData rows and send them to DbManager as one batch. Reads and deletes build a
 * user_id equality filter, which the base class turns into a where clause. Read rows are copied
 * back into new models column by column, according to each column's type.
 */
package com.welrenia.db;

import android.content.Context;
import android.database.Cursor;

import com.welrenia.db.model.DiseaseModel;
import com.welrenia.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class DiseaseTableHelper extends TableHelper {
    private static final Class<?> THIS = DiseaseTableHelper.class;

    public static final String TABLE_NAME = "disease_list";
    /**
     * After the autoincrement _id come five columns, and select copies them into model slots 1 to
     * 5 by index.
     */
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            "(_id integer primary key autoincrement, " +
            "user_id integer, " +
            "Disease_id integer, " +
            "Disease_name text, " +
            "Disease_describe text, " +
            "Disease_icon text);";

    private static DiseaseTableHelper sInstance = null;

    private Context mContext;

    private DiseaseTableHelper(Context context) {
        super(context, TABLE_NAME, CREATE_TABLE_SQL);
        Log.info(THIS, "create table");
    }

    /**
     * Creates the instance on the first call and keeps that call's context; later contexts are
     * ignored, and no synchronization is done.
     */
    public static DiseaseTableHelper getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new DiseaseTableHelper(context);
        }
        return sInstance;
    }

    /**
     * A null model is skipped with no database call. Otherwise the row is wrapped in a one-element
     * list, the same shape insertAll sends.
     */
    public void insert(DiseaseModel info) {
        List<List<DbData>> tableDatas = new ArrayList<List<DbData>>();
        if(null != info) {
            List<DbData> record = DbData.fromColumnValues(info.getTableDatas());
            tableDatas.add(record);
            DbManager.getInstance(mContext).insert(TABLE_NAME, tableDatas);
        }
    }

    /**
     * Every row goes to DbManager in one insert call. A null list does nothing, while an empty
     * list still calls insert with zero rows.
     */
    public void insertAll(List<DiseaseModel> infos) {
        List<List<DbData>> tableDatas = new ArrayList<List<DbData>>();
        if(null != infos) {
            for(int i = 0; i < infos.size() ; i++) {
                List<DbData> record = DbData.fromColumnValues(infos.get(i).getTableDatas());
                tableDatas.add(record);
            }
            DbManager.getInstance(mContext).insert(TABLE_NAME, tableDatas);
        }
    }

    public List<DiseaseModel> select(int userid) {
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(new DbParameter("user_id",
                userid,
                DbParameter.OperatorType.Equal));
        return select(dbParameters);
    }

    private List<DiseaseModel> select(List<DbParameter> dbParameters) {
        List<DiseaseModel> infos = new ArrayList<DiseaseModel>();
        Cursor cursor = select(dbParameters, DbParameter.WhereOperator.AND);
        if (null != cursor && !cursor.isClosed() && cursor.getCount() > 0) {
            // Because getCount() > 0, moveToFirst lands on a row. The loop has no condition and
            // ends through isLast after adding the final row, so 3 rows give 3 models.
            for (cursor.moveToFirst(); ; cursor.moveToNext()) {
                DiseaseModel record = new DiseaseModel();
                // i serves as both the model slot and the cursor column index, so slots 1 to 5
                // must follow the table's column order. A type matching no case leaves that slot
                // unset.
                for (int i = 1; i <= 5; i++) {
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
        // The cursor is closed on both the empty and the filled path.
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
}
