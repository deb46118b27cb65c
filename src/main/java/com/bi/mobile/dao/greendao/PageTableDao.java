/*
 * Maps PageTable entities to the PAGE_TABLE table for greenDAO, with eight columns from _id to
 * SORT. bindValues writes an entity into statement parameters 1 to 8, and the SQLiteStatement
 * variant wraps its statement to reuse that code; readEntity fills a new or given entity from
 * eight cursor columns starting at an offset; updateKeyAfterInsert stores the new row id back into
 * the entity.
 */
package com.bi.mobile.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bi.mobile.dream_http.entity.WebService.PageTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PAGE_TABLE".
 */
public class PageTableDao extends AbstractDao<PageTable, Long> {

    public static final String TABLENAME = "PAGE_TABLE";

    /**
     * Properties of entity PageTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Namespace = new Property(1, String.class, "namespace", false, "NAMESPACE");
        public final static Property PageName = new Property(2, String.class, "pageName", false, "PAGE_NAME");
        public final static Property TableName = new Property(3, String.class, "tableName", false, "TABLE_NAME");
        /**
         * MAIN_TABLE holds the boolean in an INTEGER NOT NULL column, 1 for true and 0 for false.
         */
        public final static Property MainTable = new Property(4, boolean.class, "mainTable", false, "MAIN_TABLE");
        public final static Property PkName = new Property(5, String.class, "pkName", false, "PK_NAME");
        public final static Property FkName = new Property(6, String.class, "fkName", false, "FK_NAME");
        public final static Property Sort = new Property(7, int.class, "sort", false, "SORT");
    }

    public PageTableDao(DaoConfig config) {
        super(config);
    }

    public PageTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here fixes the parameter numbers in bindValues and the cursor offsets in
        // readEntity; MAIN_TABLE and SORT are NOT NULL and so are bound on every write.
        db.execSQL("CREATE TABLE " + constraint + "\"PAGE_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAMESPACE\" TEXT," + // 1: namespace
                "\"PAGE_NAME\" TEXT," + // 2: pageName
                "\"TABLE_NAME\" TEXT," + // 3: tableName
                "\"MAIN_TABLE\" INTEGER NOT NULL ," + // 4: mainTable
                "\"PK_NAME\" TEXT," + // 5: pkName
                "\"FK_NAME\" TEXT," + // 6: fkName
                "\"SORT\" INTEGER NOT NULL );"); // 7: sort
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAGE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PageTable entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // namespace, pageName and tableName take parameters 2, 3 and 4, index i mapping to i + 2;
        // a null one stays unbound and is stored as NULL after clearBindings.
        String[] texts = {entity.getNamespace(), entity.getPageName(), entity.getTableName()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 2, texts[i]);
            }
        }
        // The boolean goes in as 1 or 0 at parameter 5, e.g. a main table binds 1.
        stmt.bindLong(5, entity.getMainTable() ? 1L : 0L);
        // pkName and fkName come after MAIN_TABLE, at parameters 6 and 7, so they are bound one by
        // one rather than in the loop above.
        String pkName = entity.getPkName();
        if (pkName != null) {
            stmt.bindString(6, pkName);
        }
        String fkName = entity.getFkName();
        if (fkName != null) {
            stmt.bindString(7, fkName);
        }
        // Sort takes the last parameter, 8, and is always bound.
        stmt.bindLong(8, entity.getSort());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PageTable entity) {
        // Wraps the platform statement so both variants share the one mapping above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PageTable readEntity(Cursor cursor, int offset) {
        // Built empty and then filled by the three-argument readEntity, which keeps both read
        // paths on the same offsets.
        PageTable entity = new PageTable();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PageTable entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNamespace(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTableName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Any nonzero value reads back as true, so a stored 1 gives true and 0 gives false; no
        // isNull check is needed since the column is NOT NULL.
        entity.setMainTable(cursor.getShort(offset + 4) != 0);
        entity.setPkName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFkName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // SORT sits at offset + 7; with offset 0 that is column 7, the last one.
        entity.setSort(cursor.getInt(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(PageTable entity, long rowId) {
        // The row id assigned on insert becomes the entity's id, so it now carries the key of its
        // new row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PageTable entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PageTable entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
