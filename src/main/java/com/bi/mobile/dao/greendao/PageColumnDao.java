/*
 * Maps PageColumn entities to the PAGE_COLUMN table for greenDAO, with six columns from _id to
 * SORT. bindValues writes an entity into statement parameters 1 to 6, and the SQLiteStatement
 * variant wraps its statement to reuse that same code; readEntity fills a new or given entity from
 * six cursor columns starting at an offset; updateKeyAfterInsert stores the new row id back into
 * the entity.
 */
package com.bi.mobile.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bi.mobile.dream_http.entity.WebService.PageColumn;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PAGE_COLUMN".
 */
public class PageColumnDao extends AbstractDao<PageColumn, Long> {

    public static final String TABLENAME = "PAGE_COLUMN";

    /**
     * Properties of entity PageColumn.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TableId = new Property(1, Long.class, "tableId", false, "TABLE_ID");
        public final static Property ColumnName = new Property(2, String.class, "columnName", false, "COLUMN_NAME");
        public final static Property DoubleKey = new Property(3, String.class, "doubleKey", false, "DOUBLE_KEY");
        public final static Property DoubleChildKey = new Property(4, String.class, "doubleChildKey", false, "DOUBLE_CHILD_KEY");
        /**
         * SORT is a primitive int and NOT NULL in the table, so nothing below handles a null sort.
         */
        public final static Property Sort = new Property(5, int.class, "sort", false, "SORT");
    }

    public PageColumnDao(DaoConfig config) {
        super(config);
    }

    public PageColumnDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here fixes the parameter numbers in bindValues and the cursor offsets in
        // readEntity; a column added in the middle shifts both.
        db.execSQL("CREATE TABLE " + constraint + "\"PAGE_COLUMN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TABLE_ID\" INTEGER," + // 1: tableId
                "\"COLUMN_NAME\" TEXT," + // 2: columnName
                "\"DOUBLE_KEY\" TEXT," + // 3: doubleKey
                "\"DOUBLE_CHILD_KEY\" TEXT," + // 4: doubleChildKey
                "\"SORT\" INTEGER NOT NULL );"); // 5: sort
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAGE_COLUMN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PageColumn entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long tableId = entity.getTableId();
        if (tableId != null) {
            stmt.bindLong(2, tableId);
        }
        // The three text fields take parameters 3, 4 and 5, index i mapping to i + 3: columnName
        // to 3, doubleKey to 4, doubleChildKey to 5; a null one stays unbound and is stored as
        // NULL after clearBindings.
        String[] texts = {entity.getColumnName(), entity.getDoubleKey(), entity.getDoubleChildKey()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 3, texts[i]);
            }
        }
        // Sort is bound on every write, since the int cannot be null and the column refuses NULL.
        stmt.bindLong(6, entity.getSort());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PageColumn entity) {
        // Wrapping the platform statement lets both bindValues variants share one mapping, so a
        // column change is edited in one place.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PageColumn readEntity(Cursor cursor, int offset) {
        // The entity starts from PageColumn's no-argument constructor and is filled by the
        // three-argument readEntity, so both read paths use the same offsets.
        PageColumn entity = new PageColumn();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PageColumn entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTableId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setColumnName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDoubleKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDoubleChildKey(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Sort is read with getInt and no isNull check because the column is NOT NULL.
        entity.setSort(cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(PageColumn entity, long rowId) {
        // Copies the row id SQLite assigned on insert into the entity, so it now carries its own
        // _id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PageColumn entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PageColumn entity) {
        // Unlike getKey, which returns null for a null entity, hasKey only reports whether the
        // entity's id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
