/*
 * Maps PATempImage to the PATEMP_IMAGE table for greenDAO, with three columns: the _id key, the
 * path and the owning declaration's id. Unlike the document type table, the key is an INTEGER
 * PRIMARY KEY. An insert with no id therefore gets one generated, and that id is written back into
 * the entity.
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
 * DAO for table "PATEMP_IMAGE".
*/
public class PATempImageDao extends AbstractDao<PATempImage, Long> {

    public static final String TABLENAME = "PATEMP_IMAGE";

    /**
     * Properties of entity PATempImage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Indices 0, 1 and 2 must match the CREATE order, the bind slots 1 to 3 and the cursor
         * offsets.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ImagePath = new Property(1, String.class, "imagePath", false, "IMAGE_PATH");
        public final static Property DeclarationId = new Property(2, Long.class, "declarationId", false, "DECLARATION_ID");
    }


    public PATempImageDao(DaoConfig config) {
        super(config);
    }
    
    public PATempImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id an alias of the SQLite rowid, which is why
        // updateKeyAfterInsert can use rowId as the id.
        db.execSQL("CREATE TABLE " + constraint + "\"PATEMP_IMAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IMAGE_PATH\" TEXT," + // 1: imagePath
                "\"DECLARATION_ID\" INTEGER);"); // 2: declarationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PATEMP_IMAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PATempImage entity) {
        // Clearing matters because null fields are skipped, and a reused statement would otherwise
        // keep the last entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // When a new image leaves slot 1 unbound, NULL is bound, and SQLite then assigns the
            // next rowid.
            stmt.bindLong(1, id);
        }
 
        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(2, imagePath);
        }
 
        Long declarationId = entity.getDeclarationId();
        if (declarationId != null) {
            stmt.bindLong(3, declarationId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PATempImage entity) {
        // Mirrors the DatabaseStatement version above, so the two must be kept in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(2, imagePath);
        }
 
        Long declarationId = entity.getDeclarationId();
        if (declarationId != null) {
            stmt.bindLong(3, declarationId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PATempImage readEntity(Cursor cursor, int offset) {
        // The isNull checks turn SQL NULL into Java null, so an image never linked to a
        // declaration reads back with declarationId null rather than a number.
        PATempImage entity = new PATempImage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // imagePath
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // declarationId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PATempImage entity, int offset) {
        // In-place variant that overwrites every field of the given object from the same offsets.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImagePath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeclarationId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PATempImage entity, long rowId) {
        // Copies the generated rowid into the entity, so after an insert it has a key and later
        // saves update the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PATempImage entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PATempImage entity) {
        // greenDAO's save() inserts when this is false and updates when it is true.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
