/*
 * Holds a user's membership in one group, with a type value, as three INT fields. getTableDatas
 * lists them by Index ordinal. setData writes one back by that ordinal. getColumType reports the
 * INT type through COLUM_TYPE_MAP. The ordinals, the map keys and the name constants have to stay
 * in the same order.
 */
package com.welrenia.db.model;

import android.util.SparseArray;

import com.welrenia.db.ColumnValue;

import java.util.ArrayList;
import java.util.List;

public class JoinedBarGroupModel {
    public static final String COLUMN_GROUP_ID = "bargroup_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_GROUP_TYPE = "group_type";
    public static final int MAX_COLUMN = 3;
    int mbargroupid;
    int muserid;
    int mgrouptype;

    public int getMgrouptype() {
        return mgrouptype;
    }

    public void setMgrouptype(int mgrouptype) {
        this.mgrouptype = mgrouptype;
    }

    public int getMbargroupid() {
        return mbargroupid;
    }

    public void setMbargroupid(int mbargroupid) {
        this.mbargroupid = mbargroupid;
    }

    public int getMuserid() {
        return muserid;
    }

    public void setMuserid(int muserid) {
        this.muserid = muserid;
    }

    /**
     * _ID takes ordinal 0, so BARGROUP_ID is 1 and GROUP_TYPE is 3; valueOf returns null outside 0
     * to 3.
     */
    public enum Index {_ID, BARGROUP_ID, USER_ID, GROUP_TYPE;

        public static Index valueOf(int ordinal) {
            for (Index col : values()) {
                if (col.ordinal() == ordinal) return col;
            }
            return null;
        }
    }

    public enum Colum {BARGROUP_ID(ColumnValue.ColumnType.INT), USER_ID(ColumnValue.ColumnType.INT), GROUP_TYPE(ColumnValue.ColumnType.INT);
        private final ColumnValue.ColumnType mType;

        Colum(ColumnValue.ColumnType type) {
            mType = type;
        }

        public ColumnValue.ColumnType getValueType() {
            return mType;
        }
    }

    /**
     * Key 0 has no entry, so getColumType(0) or any index above 3 throws NullPointerException.
     */
    private static final SparseArray<Colum> COLUM_TYPE_MAP = new SparseArray<Colum>();

    static {
        COLUM_TYPE_MAP.put(1, Colum.BARGROUP_ID);
        COLUM_TYPE_MAP.put(2, Colum.USER_ID);
        COLUM_TYPE_MAP.put(3, Colum.GROUP_TYPE);
    }

    public ColumnValue.ColumnType getColumType(int columnIndex) {
        return COLUM_TYPE_MAP.get(columnIndex).getValueType();
    }

    public List<ColumnValue> getTableDatas() {
        List<ColumnValue> datas = new ArrayList<ColumnValue>();
        datas.add(new ColumnValue(Index.BARGROUP_ID.ordinal(), COLUMN_GROUP_ID, mbargroupid, ColumnValue.ColumnType.INT));
        datas.add(new ColumnValue(Index.USER_ID.ordinal(), COLUMN_USER_ID, muserid, ColumnValue.ColumnType.INT));
        datas.add(new ColumnValue(Index.GROUP_TYPE.ordinal(), COLUMN_GROUP_TYPE, mgrouptype, ColumnValue.ColumnType.INT));
        return datas;
    }

    /**
     * Narrows the long to int, so a value above Integer.MAX_VALUE wraps, for example 2147483648
     * becomes -2147483648. _ID is ignored. An unknown index throws NullPointerException at the
     * switch.
     */
    public void setData(int columnIndex, long value) {
        switch (Index.valueOf(columnIndex)) {
            case BARGROUP_ID: {
                mbargroupid = (int) value;
                break;
            }
            case USER_ID: {
                muserid = (int) value;
                break;
            }
            case GROUP_TYPE: {
                mgrouptype = (int) value;
                break;
            }
        }
    }
}
