/*
 * Keeps a user's disease records in the disease_list table: one lazily created instance builds the
 * table, inserts DiseaseModel rows by passing their column lists to FriendDbHelper.insertRows,
 * rebuilds models from cursors for user_id lookups, and deletes by user_id through DbTable.delete.
 */
package com.welrenia.db;

import android.content.Context;
import android.database.Cursor;

import com.welrenia.db.model.DiseaseModel;
import com.welrenia.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public final class DiseaseListDao extends DbTable {

    /**
     * Own copy of the context because DbTable's field is private; used for the direct
     * FriendDbHelper calls.
     */
    private Context context;

    private DiseaseListDao(final Context context) {
        super(context, tableName, createSql);
        this.context = context;
        LogUtil.infoFormatted(ownerClass, "create table");
    }

    private static DiseaseListDao instance = null;
    public static final String tableName = "disease_list";

    private static final Class<?> ownerClass = DiseaseListDao.class;
    private static final String createSql = "CREATE TABLE IF NOT EXISTS " +
                                            tableName +
                                            "(_id integer primary key autoincrement, user_id integer, Disease_id integer, Disease_name text, Disease_describe text, Disease_icon text);";

    /**
     * Lazily creates the single instance; the context from the first call is kept and later
     * arguments are ignored.
     */
    public static DiseaseListDao getInstance(final Context context) {
        if (instance == null) {
            instance = new DiseaseListDao(context);
        }
        return instance;
    }

    public void insert(final DiseaseModel model) {
        List<List<ColumnValue>> table = new ArrayList<List<ColumnValue>>();
        // A null model skips the insert; otherwise a one-row table is sent.
        if(model!=null){
            table.add(model.getTableDatas());
            FriendDbHelper.getInstance(context).insertRows(tableName, table);
        }
    }

    public void insertAll(final List<DiseaseModel> models) {
        List<List<ColumnValue>> diseaseTable = new ArrayList<List<ColumnValue>>();
        // A null list does nothing, while an empty list still calls insertRows with no rows.
        if(models!=null)
        {
            for(int i=0;i<models.size();i++)
            {
                diseaseTable.add(models.get(i).getTableDatas());
            }
            FriendDbHelper.getInstance(context).insertRows(tableName, diseaseTable);
        }

    }
    /**
     * Only one clause exists, so the AND symbol never appears in the SQL.
     */
    public List<DiseaseModel> queryByUserId(final int userId) {
        List<WhereClause> wheres = new ArrayList<WhereClause>();
        wheres.add(new WhereClause("user_id", userId,
                                   WhereClause.CompareOperator.Equal));
        return findModels(wheres);
    }

    private List<DiseaseModel> findModels(final List<WhereClause> wheres) {
        final List<DiseaseModel> diseaseModels = new ArrayList<DiseaseModel>();
        final Cursor diseaseCursor = query(wheres,
                                         WhereClause.LogicalOperator.AND);
        // A null or closed cursor, or one with no rows, yields an empty list.
        if ((null != diseaseCursor) && (!diseaseCursor.isClosed()) && diseaseCursor.moveToFirst()) {
            do {
                final DiseaseModel userInfoModel = new DiseaseModel();
                // Cursor indices 1 to 5 are handed to the model as its own column indices, so both
                // numberings must agree; index 0 is never read.
                for (int colInd = 1; colInd <= 5; colInd++) {
                    // The model's declared type picks the getter: BOOLEAN columns are read as
                    // ints, INT columns as longs.
                    final ColumnValue.ColumnType type = userInfoModel.getColumType(colInd);
                    switch (type)
                    {
                        case BOOLEAN:
                            userInfoModel.setData(colInd,diseaseCursor.getInt(colInd));
                            break;
                        case INT:
                            userInfoModel.setData(colInd,diseaseCursor.getLong(colInd));
                            break;
                        case STRING:
                            userInfoModel.setData(colInd,diseaseCursor.getString(colInd));
                            break;

                    }

                }
                diseaseModels.add(userInfoModel);
            }
            while(diseaseCursor.moveToNext());
        }

        // The cursor is closed whether or not any row was read.
        if (null != diseaseCursor)
        {
            diseaseCursor.close();
        }
        return diseaseModels;
    }

    /**
     * Removes every disease row for the user through the same single-clause where string.
     */
    public void deleteByUserId(final int userId) {
        final List<WhereClause> wheres = new ArrayList<WhereClause>();
        wheres.add(new WhereClause("user_id", userId,
                                   WhereClause.CompareOperator.Equal));
        delete(wheres, WhereClause.LogicalOperator.AND);
    }
}
