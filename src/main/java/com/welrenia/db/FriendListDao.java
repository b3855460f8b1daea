/*
 * Stores friend links as user_id and friend_id pairs in friend_list: a lazily created single
 * instance builds the table, inserts FriendModel rows through FriendDbHelper.insertRows, and
 * answers lookups and deletes by user or by a user and friend pair. Lookups share findModels,
 * which ANDs the given clauses, reads each cursor row into a new FriendModel and closes the
 * cursor.
 */
package com.welrenia.db;

import android.content.Context;
import android.database.Cursor;

import com.welrenia.db.model.FriendModel;
import com.welrenia.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public final class FriendListDao extends DbTable {

    /**
     * Own copy of the context because DbTable's field is private.
     */
    private Context context;

    private FriendListDao(final Context context) {
        super(context, tableName, createSql);
        this.context = context;
        LogUtil.infoFormatted(ownerClass, "create table");
    }

    private static FriendListDao instance = null;
    public static final String tableName = "friend_list";

    private static final Class<?> ownerClass = FriendListDao.class;
    private static final String createSql = "CREATE TABLE IF NOT EXISTS " +
                                            tableName +
                                            "(_id integer primary key autoincrement, user_id integer, friend_id integer);";

    /**
     * Lazily creates the single instance; only the first call's context is kept.
     */
    public static FriendListDao getInstance(final Context context) {
        if (instance == null) {
            instance = new FriendListDao(context);
        }
        return instance;
    }

    public void insert(final FriendModel model) {
        List<List<ColumnValue>> table = new ArrayList<List<ColumnValue>>();
        // A null model inserts nothing.
        if(model!=null){
            table.add(model.getTableDatas());
            FriendDbHelper.getInstance(context).insertRows(tableName, table);
        }
    }

    public void insertAll(final List<FriendModel> models) {
        List<List<ColumnValue>> friendTable = new ArrayList<List<ColumnValue>>();
        // A null list does nothing; an empty list still calls insertRows with no rows.
        if(models!=null)
        {
            for(int i=0;i<models.size();i++)
            {
                friendTable.add(models.get(i).getTableDatas());
            }
            FriendDbHelper.getInstance(context).insertRows(tableName, friendTable);
        }

    }
    public List<FriendModel> queryByUserId(final int userId) {
        List<WhereClause> wheres = new ArrayList<WhereClause>();
        wheres.add(new WhereClause("user_id", userId,
                                   WhereClause.CompareOperator.Equal));
        return findModels(wheres);
    }
    /**
     * Both clauses are joined with AND, so only rows matching the user and the friend come back;
     * e.g. (3, 9) matches user_id 3 with friend_id 9 only.
     */
    public List<FriendModel> queryByUserAndFriend(final int userId ,final int friendId) {
        List<WhereClause> wheres = new ArrayList<WhereClause>();
        wheres.add(new WhereClause("user_id", userId,
                                   WhereClause.CompareOperator.Equal));
        wheres.add(new WhereClause("friend_id", friendId,
                WhereClause.CompareOperator.Equal));
        return findModels(wheres);
    }

    private List<FriendModel> findModels(final List<WhereClause> wheres) {
        final List<FriendModel> friendModels = new ArrayList<FriendModel>();
        final Cursor friendCursor = query(wheres,
                                         WhereClause.LogicalOperator.AND);
        // A null or closed cursor, or one with no rows, yields an empty list.
        if ((null != friendCursor) && (!friendCursor.isClosed()) && friendCursor.moveToFirst()) {
            do {
                final FriendModel friendModel = new FriendModel();
                // Reads cursor indices 1 and 2 into the model at the same indices; index 0 is
                // never read, so the model's numbering must line up with the cursor's.
                for (int colInd = 1; colInd <= 2; colInd++) {
                    final ColumnValue.ColumnType type = friendModel.getColumType(colInd);
                    // Only BOOLEAN and INT are handled, matching the table's integer-only columns;
                    // INT values are read as longs.
                    switch (type)
                    {
                        case BOOLEAN:
                            friendModel.setData(colInd, friendCursor.getInt(colInd));
                            break;
                        case INT:
                            friendModel.setData(colInd, friendCursor.getLong(colInd));
                            break;

                    }

                }
                friendModels.add(friendModel);
            }
            while(friendCursor.moveToNext());
        }

        // The cursor is closed whether or not any row was read.
        if (null != friendCursor)
        {
            friendCursor.close();
        }
        return friendModels;
    }

    public void deleteByUserId(final int userId) {
        final List<WhereClause> wheres = new ArrayList<WhereClause>();
        wheres.add(new WhereClause("user_id", userId,
                                   WhereClause.CompareOperator.Equal));
        delete(wheres, WhereClause.LogicalOperator.AND);
    }
    /**
     * Deletes one pairing, while deleteByUserId clears every friend of that user.
     */
    public void deleteByUserAndFriend(final int userId ,final int friendId) {
        final List<WhereClause> wheres = new ArrayList<WhereClause>();
        wheres.add(new WhereClause("user_id", userId,
                                   WhereClause.CompareOperator.Equal));
        wheres.add(new WhereClause("friend_id", friendId,
                WhereClause.CompareOperator.Equal));

        delete(wheres, WhereClause.LogicalOperator.AND);
    }
}
