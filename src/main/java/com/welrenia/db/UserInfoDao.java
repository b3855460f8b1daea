/*
 * Keeps user profiles in user_info, where a UNIQUE constraint keeps non-null user_id values
 * distinct. A lazily created single instance builds the table, inserts and updates UserInfoModel
 * rows through FriendDbHelper, and reads them back by one id or by a list of ids. Single-id
 * lookups go through findUsers with AND, while id lists go through queryAnyUsers with OR; both
 * copy cursor columns 1 to 6 into fresh models and close the cursor.
 */
package com.welrenia.db;

import android.content.Context;
import android.database.Cursor;

import com.welrenia.db.model.UserInfoModel;
import com.welrenia.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public final class UserInfoDao extends DbTable {

    /**
     * Own copy of the context because DbTable's field is private; used for the direct
     * FriendDbHelper calls.
     */
    private Context context;

    private UserInfoDao(final Context context) {
        super(context, tableName, createSql);
        this.context = context;
        LogUtil.infoFormatted(ownerClass, "create table");
    }

    private static UserInfoDao instance = null;
    public static final String tableName = "user_info";

    private static final Class<?> ownerClass = UserInfoDao.class;
    private static final String createSql = "CREATE TABLE IF NOT EXISTS " +
                                            tableName +
                                            "(_id integer primary key autoincrement, user_id integer, user_type integer, user_name text, user_icon text, user_motto text, user_token text, UNIQUE ( user_id ));";

    /**
     * Lazily creates the single instance; the context from the first call is kept and later
     * arguments are ignored.
     */
    public static UserInfoDao getInstance(final Context context) {
        if (instance == null) {
            instance = new UserInfoDao(context);
        }
        return instance;
    }

    public void insert(final UserInfoModel model) {
        List<List<ColumnValue>> table = new ArrayList<List<ColumnValue>>();
        // A null model inserts nothing.
        if(model!=null){
            table.add(model.getTableDatas());
            FriendDbHelper.getInstance(context).insertRows(tableName, table);
        }
    }
    /**
     * Overwrites the row whose user_id equals userId with the model's column values; the where
     * string comes from buildWhereClause, so it carries its own WHERE prefix.
     */
    public void updateByUserId(final UserInfoModel model,final int userId)
    {
        List<List<ColumnValue>> newModel = new ArrayList<List<ColumnValue>>();
        newModel.add(model.getTableDatas());
        List<WhereClause> wheres = new ArrayList<WhereClause>();
        wheres.add(new WhereClause("user_id",userId, WhereClause.CompareOperator.Equal));
        FriendDbHelper.getInstance(context).updateRows(tableName,newModel,buildWhereClause(wheres, WhereClause.LogicalOperator.AND));
    }
    /**
     * With the UNIQUE constraint on user_id, at most one row can match, so the list holds zero or
     * one model.
     */
    public List<UserInfoModel> queryByUserId(final int userId) {
        List<WhereClause> wheres = new ArrayList<WhereClause>();
        wheres.add(new WhereClause("user_id", userId,
                                   WhereClause.CompareOperator.Equal));
        return findUsers(wheres);
    }

    public List<UserInfoModel> queryByUserIds(final List<Integer> Ids) {
        // Null and empty id lists return a new empty list without any query.
        if(Ids==null)
        {
            return new ArrayList<UserInfoModel>();
        }
        else if(Ids.size()==0)
        {
            return new ArrayList<UserInfoModel>();
        }
        else
        {
            List<WhereClause> wheres = new ArrayList<WhereClause>();
            // One equality clause per id, later joined with OR; e.g. ids [3, 7] give " WHERE " +
            // clause(3) + OR symbol + clause(7). Duplicate ids add repeat clauses, but a matching
            // row is still returned once.
            for(int i=0;i<Ids.size();i++)
            {
                wheres.add(new WhereClause("user_id", Ids.get(i),
                        WhereClause.CompareOperator.Equal));
            }
            return queryAnyUsers(wheres);
        }
    }

    private List<UserInfoModel> findUsers(final List<WhereClause> wheres) {
        final List<UserInfoModel> userInfoModels = new ArrayList<UserInfoModel>();
        final Cursor userInfoCursor = query(wheres,
                                         WhereClause.LogicalOperator.AND);
        // A null or closed cursor, or one with no rows, yields an empty list.
        if ((null != userInfoCursor) && (!userInfoCursor.isClosed()) && userInfoCursor.moveToFirst()) {
            do {
                final UserInfoModel userInfoModel = new UserInfoModel();
                // Cursor indices 1 to 6 go to the model at the same indices; index 0 is never
                // read, so both numberings must agree.
                for (int colInd = 1; colInd <= 6; colInd++) {
                    final ColumnValue.ColumnType type = userInfoModel.getColumType(colInd);
                    switch (type)
                    {
                        case BOOLEAN:
                            userInfoModel.setData(colInd,userInfoCursor.getInt(colInd));
                            break;
                        case INT:
                            userInfoModel.setData(colInd,userInfoCursor.getLong(colInd));
                            break;
                        case STRING:
                            userInfoModel.setData(colInd,userInfoCursor.getString(colInd));
                            break;

                    }

                }
                userInfoModels.add(userInfoModel);
            }
            while(userInfoCursor.moveToNext());
        }

        if (null != userInfoCursor)
        {
            userInfoCursor.close();
        }
        return userInfoModels;
    }

    /**
     * Uses the same reading loop as findUsers but joins the clauses with OR, so a row matching any
     * one id is returned; result order follows the cursor, not the id list.
     */
    private List<UserInfoModel> queryAnyUsers(final List<WhereClause> wheres) {
        final List<UserInfoModel> userInfoModels = new ArrayList<UserInfoModel>();
        final Cursor userInfoCursor = query(wheres,
                WhereClause.LogicalOperator.OR);
        if ((null != userInfoCursor) && (!userInfoCursor.isClosed()) && userInfoCursor.moveToFirst()) {
            do {
                final UserInfoModel userInfoModel = new UserInfoModel();
                for (int colInd = 1; colInd <= 6; colInd++) {
                    final ColumnValue.ColumnType type = userInfoModel.getColumType(colInd);
                    switch (type)
                    {
                        case BOOLEAN:
                            userInfoModel.setData(colInd,userInfoCursor.getInt(colInd));
                            break;
                        case INT:
                            userInfoModel.setData(colInd,userInfoCursor.getLong(colInd));
                            break;
                        case STRING:
                            userInfoModel.setData(colInd,userInfoCursor.getString(colInd));
                            break;

                    }

                }
                userInfoModels.add(userInfoModel);
            }
            while(userInfoCursor.moveToNext());
        }

        // The cursor is closed whether or not any row was read.
        if (null != userInfoCursor)
        {
            userInfoCursor.close();
        }
        return userInfoModels;
    }


    /**
     * Removing by user_id clears that user's profile row.
     */
    public void deleteByUserId(final int userId) {
        final List<WhereClause> wheres = new ArrayList<WhereClause>();
        wheres.add(new WhereClause("user_id", userId,
                                   WhereClause.CompareOperator.Equal));
        delete(wheres, WhereClause.LogicalOperator.AND);
    }
}
