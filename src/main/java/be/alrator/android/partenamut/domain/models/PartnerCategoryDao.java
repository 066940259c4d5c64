/*
 * Maps PartnerCategory objects to and from the PARTNER_CATEGORY table for greenDAO. The static
 * methods create or drop the table. The bind methods write an entity's two fields into a reused
 * insert or update statement, and the read methods rebuild an entity from a cursor row. Column
 * positions are shared throughout: the id is column 0 (_id) and the name is column 1, both in
 * Properties and in the cursor offsets. After an insert, the generated row id is written back into
 * the entity, so hasKey then answers true.
 */
package be.alrator.android.partenamut.domain.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "PARTNER_CATEGORY".
*/
public class PartnerCategoryDao extends AbstractDao<PartnerCategory, Long> {

    public static final String TABLENAME = "PARTNER_CATEGORY";

    /**
     * Properties of entity PartnerCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position, matching offset + 0 in the read methods; true
         * marks the primary key, and _id is the SQL column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }


    public PartnerCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public PartnerCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL starts CREATE TABLE IF NOT EXISTS, so running it on an
        // existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, so SQLite makes it the row id and assigns one when
        // the insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PARTNER_CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PARTNER_CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PartnerCategory entity) {
        // The statement is reused across entities, so clearing first keeps a previous entity's
        // value from staying bound where this one has null; an unbound parameter is NULL in
        // SQLite.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Index 1 is the first placeholder, the id column; a null id is left unbound so SQLite
            // picks the row id.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PartnerCategory entity) {
        // Same binding for a plain Android SQLiteStatement; greenDAO calls whichever form matches
        // the statement it holds.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: 0 for a plain query, later in
        // a joined one.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PartnerCategory readEntity(Cursor cursor, int offset) {
        PartnerCategory entity = new PartnerCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PartnerCategory entity, int offset) {
        // Refreshes an existing instance in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PartnerCategory entity, long rowId) {
        // Gives the entity, inserted with a null id, the row SQLite assigned, e.g. 42, so later
        // updates and deletes find it.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PartnerCategory entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PartnerCategory entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets update calls rewrite existing rows.
        return true;
    }
    
}
