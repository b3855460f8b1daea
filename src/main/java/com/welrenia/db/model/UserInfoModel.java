/*
 * Holds one user's profile row and converts it to and from column values. Index gives each column
 * a position, with _ID at 0 and the six data columns at 1 to 6, and Colum with COLUM_TYPE_MAP
 * gives the value type for a position. getTableDatas turns the fields into ColumnValue entries in
 * that position order, and the two setData overloads write one field back from a position and a
 * number or a string. diseaseAge is on neither path and is reached only through its own getter and
 * setter.
 */
package com.welrenia.db.model;

import android.util.SparseArray;

import com.welrenia.db.ColumnValue;

import java.util.ArrayList;
import java.util.List;

public class UserInfoModel {
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_USER_TYPE = "user_type";
    public static final String COLUMN_USER_NAME = "user_name";
    public static final String COLUMN_USER_ICON = "user_icon";
    public static final String COLUMN_USER_MOTTO = "user_motto";
    public static final String COLUMN_USER_TOKEN = "user_token";

    /**
     * Counts the six data columns, the same number as the Colum constants; the _ID entry of Index
     * is not included.
     */
    public static final int MAX_COLUMN = 6;
    /**
     * Constant order is the column order: each ordinal is the position passed to setData,
     * getColumType and ColumnValue, so reordering or inserting a constant shifts every later
     * column.
     */
    public static enum Index {
        _ID,
        USER_ID,
        USER_TYPE,
        USER_NAME,
        USER_ICON,
        USER_MOTTO,
        USER_TOKEN;

        // 按序号查找列，找不到时返回null
        public static Index valueOf(int index) {
            // Scans values() comparing ordinals, so valueOf(3) gives USER_NAME; this overloads the
            // built-in valueOf(String) by parameter type.
            for (Index i : values()) {
                if (i.ordinal() == index) {
                    return i;
                }
            }
            return null;
        }
    }

    public static enum Colum {
        /**
         * Lists the data columns in Index order without _ID, so each Colum ordinal is one less
         * than the Index ordinal of the same column.
         */
        USER_ID(ColumnValue.ColumnType.INT),
        USER_TYPE(ColumnValue.ColumnType.INT),
        USER_NAME(ColumnValue.ColumnType.STRING),
        USER_ICON(ColumnValue.ColumnType.STRING),
        USER_MOTTO(ColumnValue.ColumnType.STRING),
        USER_TOKEN(ColumnValue.ColumnType.STRING);

        private final ColumnValue.ColumnType mType;

        private Colum(ColumnValue.ColumnType type) {
            mType = type;
        }

        public ColumnValue.ColumnType getValueType() {
            return mType;
        }
    }

    private static final SparseArray<Colum> COLUM_TYPE_MAP = new SparseArray<Colum>();
    static {
        // Keys are Index ordinals 1 to 6; position 0 (_ID) gets no entry.
        COLUM_TYPE_MAP.put(Index.USER_ID.ordinal(), Colum.USER_ID);
        COLUM_TYPE_MAP.put(Index.USER_TYPE.ordinal(), Colum.USER_TYPE);
        COLUM_TYPE_MAP.put(Index.USER_NAME.ordinal(), Colum.USER_NAME);
        COLUM_TYPE_MAP.put(Index.USER_ICON.ordinal(), Colum.USER_ICON);
        COLUM_TYPE_MAP.put(Index.USER_MOTTO.ordinal(), Colum.USER_MOTTO);
        COLUM_TYPE_MAP.put(Index.USER_TOKEN.ordinal(), Colum.USER_TOKEN);

    }

    public ColumnValue.ColumnType getColumType(int column) {
        // The column must be one of the mapped positions 1 to 6, because the type is read straight
        // off the map entry.
        return COLUM_TYPE_MAP.get(column).getValueType();
    }

    public List<ColumnValue> getTableDatas() {
        List<ColumnValue> result = new ArrayList<ColumnValue>();
        // The types here are written out again rather than read from Colum, so the two lists agree
        // only while they are kept in step.
        result.add(new ColumnValue(Index.USER_ID.ordinal(), COLUMN_USER_ID, muserid, ColumnValue.ColumnType.INT));
        result.add(new ColumnValue(Index.USER_TYPE.ordinal(), COLUMN_USER_TYPE, mUserType, ColumnValue.ColumnType.INT));
        result.add(new ColumnValue(Index.USER_NAME.ordinal(), COLUMN_USER_NAME, mUserName, ColumnValue.ColumnType.STRING));
        result.add(new ColumnValue(Index.USER_ICON.ordinal(), COLUMN_USER_ICON, mUserIcon, ColumnValue.ColumnType.STRING));
        result.add(new ColumnValue(Index.USER_MOTTO.ordinal(), COLUMN_USER_MOTTO, mMotto, ColumnValue.ColumnType.STRING));
        result.add(new ColumnValue(Index.USER_TOKEN.ordinal(), COLUMN_USER_TOKEN, mToken, ColumnValue.ColumnType.STRING));
        return result;
    }

    public void setData(int index, long value) {
        // The index must be 0 to 6: outside that range Index.valueOf returns null, and a switch on
        // null throws NullPointerException; string columns and _ID fall to default and are
        // ignored.
        Index columnIndex = Index.valueOf(index);
        switch (columnIndex) {
            case USER_ID: {
                // The cast keeps the low 32 bits, so 4294967301 (2^32 + 5) is stored as 5.
                muserid = (int) value;
                break;
            }
            case USER_TYPE: {
                mUserType = (int) value;
                break;
            }
            default:
                break;
        }
    }


    public void setData(int index, String value) {
        // Only the four string columns are written; the numeric columns and _ID are ignored, and
        // the same 0 to 6 range applies as in the long overload.
        Index columnIndex = Index.valueOf(index);
        switch (columnIndex) {
            case USER_NAME: {
                mUserName = value;
                break;
            }
            case USER_ICON: {
                mUserIcon = value;
                break;
            }
            case USER_MOTTO: {
                mMotto = value;
                break;
            }
            case USER_TOKEN: {
                mToken = value;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Package-private, so code in this package can read and write these without the accessors.
     */
    int muserid;
    int mUserType;
    String mUserName;
    String mUserIcon;
    String mMotto;
    String mToken;
    String diseaseAge;

    public String getmDiseaseAge() {
        return diseaseAge;
    }

    public void setmDiseaseAge(String diseaseAge) {
        this.diseaseAge = diseaseAge;
    }

    public String getmToken() {
        return mToken;
    }

    public void setmToken(String mToken) {
        this.mToken = mToken;
    }

    public int getMuserid() {
        return muserid;
    }

    public void setMuserid(int muserid) {
        this.muserid = muserid;
    }

    public int getmUserType() {
        return mUserType;
    }

    public void setmUserType(int mUserType) {
        this.mUserType = mUserType;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmUserIcon() {
        return mUserIcon;
    }

    public void setmUserIcon(String mUserIcon) {
        this.mUserIcon = mUserIcon;
    }

    public String getmMotto() {
        return mMotto;
    }

    public void setmMotto(String mMotto) {
        this.mMotto = mMotto;
    }
}
