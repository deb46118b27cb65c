/*
 * Maps TapeWj objects to the seven text columns of TAPE_WJ, keyed by a caller-supplied id. A
 * static values helper lists the entity's getters in column order. Both bindValues overloads clear
 * old bindings and walk that array, binding each non-null string at its index plus one. readEntity
 * reverses the mapping from a cursor offset. Column order is spelled out in Properties,
 * createTable, values and readEntity, so adding or moving a column means changing all four
 * together.
 */
package com.bi.mobile.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bi.mobile.dao.model.TapeWj;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TAPE_WJ" (shipped in raw/database.sqlite, not created by DaoMaster).
 */
public class TapeWjDao extends AbstractDao<TapeWj, String> {

    public static final String TABLENAME = "TAPE_WJ";

    /**
     * Properties of entity TapeWj.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 are the cursor offsets readEntity uses and the positions in the values
         * array.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property WjTapeId = new Property(1, String.class, "wjTapeId", false, "WJ_TAPE_ID");
        public final static Property AreaCode = new Property(2, String.class, "areaCode", false, "AREA_CODE");
        public final static Property WjId = new Property(3, String.class, "wjId", false, "WJ_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Path = new Property(5, String.class, "path", false, "PATH");
        public final static Property IsSyn = new Property(6, String.class, "isSyn", false, "IS_SYN");
    }

    public TapeWjDao(DaoConfig config) {
        super(config);
    }

    public TapeWjDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets the call succeed when the table is already present in the database.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TAPE_WJ\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"WJ_TAPE_ID\" TEXT," + // 1: wjTapeId
                "\"AREA_CODE\" TEXT," + // 2: areaCode
                "\"WJ_ID\" TEXT," + // 3: wjId
                "\"NAME\" TEXT," + // 4: name
                "\"PATH\" TEXT," + // 5: path
                "\"IS_SYN\" TEXT);"); // 6: isSyn
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TAPE_WJ\"");
    }

    /**
     * The single source of bind order for both overloads: e.g. index 6 is isSyn, bound to
     * parameter 7, the IS_SYN column.
     */
    private static String[] values(TapeWj entity) {
        return new String[]{entity.getId(), entity.getWjTapeId(), entity.getAreaCode(), entity.getWjId(),
                entity.getName(), entity.getPath(), entity.getIsSyn()};
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TapeWj entity) {
        // Clearing first means a null field leaves its parameter NULL rather than the value from
        // the previous entity bound to this statement.
        stmt.clearBindings();
        String[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 1, values[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TapeWj entity) {
        // The same loop runs directly on the raw Android statement, so changes to the binding
        // rules have to be made in both overloads.
        stmt.clearBindings();
        String[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 1, values[i]);
            }
        }
    }

    /**
     * Reads the text key from the first entity column at the given offset; NULL comes back as
     * null.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public TapeWj readEntity(Cursor cursor, int offset) {
        TapeWj entity = new TapeWj();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TapeWj entity, int offset) {
        // Every column is text and may be NULL, so each read is guarded and a NULL becomes a null
        // field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setWjTapeId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAreaCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWjId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // isSyn is kept as the raw string, so null and any other value come back exactly as
        // stored.
        entity.setIsSyn(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /**
     * The id is caller-assigned, so the SQLite rowId is not used as the key.
     */
    @Override
    protected final String updateKeyAfterInsert(TapeWj entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(TapeWj entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * An entity is keyed once its id is set; ID is the NOT NULL primary key.
     */
    @Override
    public boolean hasKey(TapeWj entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
