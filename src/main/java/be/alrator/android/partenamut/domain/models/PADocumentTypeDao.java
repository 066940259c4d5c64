/*
 * Maps PADocumentType objects to the PADOCUMENT_TYPE table for greenDAO. Properties names each
 * column with its index, createTable and dropTable manage the schema, and bindValues writes an
 * entity into a prepared statement. The readEntity and key methods turn rows back into entities.
 * The key is the String ID column, supplied by the entity itself rather than generated by SQLite.
 * The column order 0 to 10 must stay the same in Properties, the CREATE statement, the bind slots
 * and the cursor offsets.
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
 * DAO for table "PADOCUMENT_TYPE".
*/
public class PADocumentTypeDao extends AbstractDao<PADocumentType, String> {

    /**
     * The CREATE and DROP statements below hard-code the same name inside quotes, so all of them
     * must change together.
     */
    public static final String TABLENAME = "PADOCUMENT_TYPE";

    /**
     * Properties of entity PADocumentType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its zero-based column index, the one read at offset +
         * index, and the true flag marks ID as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Label = new Property(2, String.class, "label", false, "LABEL");
        /**
         * DECLARATION_ID is the only INTEGER column. It holds a PADeclaration id, and
         * PADeclaration builds its WHERE clause from this column name.
         */
        public final static Property DeclarationId = new Property(3, Long.class, "declarationId", false, "DECLARATION_ID");
        public final static Property DatabangFlow = new Property(4, String.class, "databangFlow", false, "DATABANG_FLOW");
        public final static Property TypeForm = new Property(5, String.class, "typeForm", false, "TYPE_FORM");
        public final static Property PaymentReceipt = new Property(6, String.class, "paymentReceipt", false, "PAYMENT_RECEIPT");
        public final static Property OtherRequiredDocuments = new Property(7, String.class, "otherRequiredDocuments", false, "OTHER_REQUIRED_DOCUMENTS");
        public final static Property RequiredInfos = new Property(8, String.class, "requiredInfos", false, "REQUIRED_INFOS");
        public final static Property SpecificConditions = new Property(9, String.class, "specificConditions", false, "SPECIFIC_CONDITIONS");
        public final static Property Information = new Property(10, String.class, "information", false, "INFORMATION");
    }


    public PADocumentTypeDao(DaoConfig config) {
        super(config);
    }
    
    public PADocumentTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, an existing table is left as it is, so a repeated call does not fail
        // with a table-exists error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is declared TEXT PRIMARY KEY, so it is not a rowid alias and SQLite never generates a
        // value for it.
        db.execSQL("CREATE TABLE " + constraint + "\"PADOCUMENT_TYPE\" (" + //
                "\"ID\" TEXT PRIMARY KEY ," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"LABEL\" TEXT," + // 2: label
                "\"DECLARATION_ID\" INTEGER," + // 3: declarationId
                "\"DATABANG_FLOW\" TEXT," + // 4: databangFlow
                "\"TYPE_FORM\" TEXT," + // 5: typeForm
                "\"PAYMENT_RECEIPT\" TEXT," + // 6: paymentReceipt
                "\"OTHER_REQUIRED_DOCUMENTS\" TEXT," + // 7: otherRequiredDocuments
                "\"REQUIRED_INFOS\" TEXT," + // 8: requiredInfos
                "\"SPECIFIC_CONDITIONS\" TEXT," + // 9: specificConditions
                "\"INFORMATION\" TEXT);"); // 10: information
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PADOCUMENT_TYPE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PADocumentType entity) {
        // Clearing comes first because null fields are skipped below. Without it, a reused
        // statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Bind slots are one-based, so column index n from Properties goes to slot n + 1; for
            // example, declarationId at index 3 binds at slot 4.
            stmt.bindString(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(3, label);
        }
 
        // bindLong takes a primitive and unboxes the Long, which is why the null check must come
        // first.
        Long declarationId = entity.getDeclarationId();
        if (declarationId != null) {
            stmt.bindLong(4, declarationId);
        }
 
        String databangFlow = entity.getDatabangFlow();
        if (databangFlow != null) {
            stmt.bindString(5, databangFlow);
        }
 
        String typeForm = entity.getTypeForm();
        if (typeForm != null) {
            stmt.bindString(6, typeForm);
        }
 
        String paymentReceipt = entity.getPaymentReceipt();
        if (paymentReceipt != null) {
            stmt.bindString(7, paymentReceipt);
        }
 
        String otherRequiredDocuments = entity.getOtherRequiredDocuments();
        if (otherRequiredDocuments != null) {
            stmt.bindString(8, otherRequiredDocuments);
        }
 
        String requiredInfos = entity.getRequiredInfos();
        if (requiredInfos != null) {
            stmt.bindString(9, requiredInfos);
        }
 
        String specificConditions = entity.getSpecificConditions();
        if (specificConditions != null) {
            stmt.bindString(10, specificConditions);
        }
 
        String information = entity.getInformation();
        if (information != null) {
            stmt.bindString(11, information);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PADocumentType entity) {
        // Does the same binding as the DatabaseStatement version, for callers that hold a raw
        // SQLiteStatement; any column change must be made in both.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(3, label);
        }
 
        Long declarationId = entity.getDeclarationId();
        if (declarationId != null) {
            stmt.bindLong(4, declarationId);
        }
 
        String databangFlow = entity.getDatabangFlow();
        if (databangFlow != null) {
            stmt.bindString(5, databangFlow);
        }
 
        String typeForm = entity.getTypeForm();
        if (typeForm != null) {
            stmt.bindString(6, typeForm);
        }
 
        String paymentReceipt = entity.getPaymentReceipt();
        if (paymentReceipt != null) {
            stmt.bindString(7, paymentReceipt);
        }
 
        String otherRequiredDocuments = entity.getOtherRequiredDocuments();
        if (otherRequiredDocuments != null) {
            stmt.bindString(8, otherRequiredDocuments);
        }
 
        String requiredInfos = entity.getRequiredInfos();
        if (requiredInfos != null) {
            stmt.bindString(9, requiredInfos);
        }
 
        String specificConditions = entity.getSpecificConditions();
        if (specificConditions != null) {
            stmt.bindString(10, specificConditions);
        }
 
        String information = entity.getInformation();
        if (information != null) {
            stmt.bindString(11, information);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public PADocumentType readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so SQL NULL becomes a Java null instead of
        // whatever default the plain getters return.
        PADocumentType entity = new PADocumentType( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // label
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // declarationId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // databangFlow
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // typeForm
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // paymentReceipt
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // otherRequiredDocuments
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // requiredInfos
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // specificConditions
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // information
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PADocumentType entity, int offset) {
        // Fills an existing object in place, column by column, using the same offsets as the
        // constructing form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLabel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeclarationId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDatabangFlow(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTypeForm(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPaymentReceipt(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOtherRequiredDocuments(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRequiredInfos(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSpecificConditions(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setInformation(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /**
     * Nothing needs copying back: the key is the entity's own String id, not the rowid SQLite
     * assigned, so rowId is ignored.
     */
    @Override
    protected final String updateKeyAfterInsert(PADocumentType entity, long rowId) {
        return entity.getId();
    }
    
    @Override
    public String getKey(PADocumentType entity) {
        // Tolerates a null entity, whereas hasKey below needs a non-null one.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PADocumentType entity) {
        // greenDAO's save() uses this to choose between update, when an id is set, and insert,
        // when it is not.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls on these rows, which PADeclaration.setDocumentType makes when it
        // unlinks the previous type.
        return true;
    }
    
}
