/*
 * Maps PADeclaration objects to rows of the PADECLARATION SQLite table for the greenDAO framework
 * that this class extends. Properties, the CREATE TABLE statement, the bind indices and the cursor
 * offsets all describe the same seventeen columns in one order: a property's ordinal is its cursor
 * offset, and that ordinal plus one is its statement parameter index. On writes, the bindValues
 * overloads copy fields into an insert or update statement. On reads, readEntity either builds a
 * new object or refreshes an existing one, and updateKeyAfterInsert stores the generated row id on
 * the entity. Adding, removing or reordering a column means changing all of these places together.
 */
package be.alrator.android.partenamut.domain.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PADECLARATION".
*/
public class PADeclarationDao extends AbstractDao<PADeclaration, Long> {

    /**
     * Table name used by the framework; it must match the quoted name in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "PADECLARATION";

    /**
     * Properties of entity PADeclaration.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. The true flag marks it as the key, and it is stored in the
         * "_id" column rather than an upper-case name like the others.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Amount = new Property(2, Double.class, "amount", false, "AMOUNT");
        public final static Property Member = new Property(3, String.class, "member", false, "MEMBER");
        /**
         * Dates are stored as an INTEGER holding epoch milliseconds, not as text; see bindValues
         * and readEntity for the conversion both ways.
         */
        public final static Property Date = new Property(4, java.util.Date.class, "date", false, "DATE");
        /**
         * Booleans are stored as an INTEGER, 1 or 0, with NULL when unset.
         */
        public final static Property Sent = new Property(5, Boolean.class, "sent", false, "SENT");
        public final static Property ProviderName = new Property(6, String.class, "providerName", false, "PROVIDER_NAME");
        public final static Property Reason = new Property(7, String.class, "reason", false, "REASON");
        public final static Property Distance = new Property(8, String.class, "distance", false, "DISTANCE");
        public final static Property FromStreet = new Property(9, String.class, "fromStreet", false, "FROM_STREET");
        public final static Property FromCountry = new Property(10, String.class, "fromCountry", false, "FROM_COUNTRY");
        public final static Property FromNumber = new Property(11, String.class, "fromNumber", false, "FROM_NUMBER");
        public final static Property FromPostCode = new Property(12, String.class, "fromPostCode", false, "FROM_POST_CODE");
        public final static Property ToStreet = new Property(13, String.class, "toStreet", false, "TO_STREET");
        public final static Property ToCountry = new Property(14, String.class, "toCountry", false, "TO_COUNTRY");
        public final static Property ToNumber = new Property(15, String.class, "toNumber", false, "TO_NUMBER");
        public final static Property ToPostCode = new Property(16, String.class, "toPostCode", false, "TO_POST_CODE");
    }


    /**
     * Builds the DAO without a session.
     */
    public PADeclarationDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO with a reference to the owning DaoSession.
     */
    public PADeclarationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS ...". It then
        // does nothing when the table already exists, instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must follow the Properties ordinals. "_id" is declared INTEGER PRIMARY
        // KEY, so SQLite treats it as the row id and assigns one when the inserted value is NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PADECLARATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"AMOUNT\" REAL," + // 2: amount
                "\"MEMBER\" TEXT," + // 3: member
                "\"DATE\" INTEGER," + // 4: date
                "\"SENT\" INTEGER," + // 5: sent
                "\"PROVIDER_NAME\" TEXT," + // 6: providerName
                "\"REASON\" TEXT," + // 7: reason
                "\"DISTANCE\" TEXT," + // 8: distance
                "\"FROM_STREET\" TEXT," + // 9: fromStreet
                "\"FROM_COUNTRY\" TEXT," + // 10: fromCountry
                "\"FROM_NUMBER\" TEXT," + // 11: fromNumber
                "\"FROM_POST_CODE\" TEXT," + // 12: fromPostCode
                "\"TO_STREET\" TEXT," + // 13: toStreet
                "\"TO_COUNTRY\" TEXT," + // 14: toCountry
                "\"TO_NUMBER\" TEXT," + // 15: toNumber
                "\"TO_POST_CODE\" TEXT);"); // 16: toPostCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true the statement gets "IF EXISTS ", so dropping a missing table does
        // nothing instead of raising an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PADECLARATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PADeclaration entity) {
        // The statement may be reused for many entities, and null fields are skipped rather than
        // bound. Clearing first makes each skipped parameter NULL; without it, a value bound for
        // the previous entity would be written into this row.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, so on insert SQLite generates the key.
        // updateKeyAfterInsert then copies it back to the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Double amount = entity.getAmount();
        if (amount != null) {
            stmt.bindDouble(3, amount);
        }
 
        String member = entity.getMember();
        if (member != null) {
            stmt.bindString(4, member);
        }
 
        // Stored as milliseconds since the epoch; for example, new Date(1000) is written as 1000.
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(5, date.getTime());
        }
 
        // true is written as 1 and false as 0; null leaves the column NULL, so three states
        // survive the round trip.
        Boolean sent = entity.getSent();
        if (sent != null) {
            stmt.bindLong(6, sent ? 1L: 0L);
        }
 
        String providerName = entity.getProviderName();
        if (providerName != null) {
            stmt.bindString(7, providerName);
        }
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(8, reason);
        }
 
        String distance = entity.getDistance();
        if (distance != null) {
            stmt.bindString(9, distance);
        }
 
        String fromStreet = entity.getFromStreet();
        if (fromStreet != null) {
            stmt.bindString(10, fromStreet);
        }
 
        String fromCountry = entity.getFromCountry();
        if (fromCountry != null) {
            stmt.bindString(11, fromCountry);
        }
 
        String fromNumber = entity.getFromNumber();
        if (fromNumber != null) {
            stmt.bindString(12, fromNumber);
        }
 
        String fromPostCode = entity.getFromPostCode();
        if (fromPostCode != null) {
            stmt.bindString(13, fromPostCode);
        }
 
        String toStreet = entity.getToStreet();
        if (toStreet != null) {
            stmt.bindString(14, toStreet);
        }
 
        String toCountry = entity.getToCountry();
        if (toCountry != null) {
            stmt.bindString(15, toCountry);
        }
 
        String toNumber = entity.getToNumber();
        if (toNumber != null) {
            stmt.bindString(16, toNumber);
        }
 
        String toPostCode = entity.getToPostCode();
        if (toPostCode != null) {
            stmt.bindString(17, toPostCode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PADeclaration entity) {
        // Same binding as the DatabaseStatement overload above, for a raw Android SQLiteStatement.
        // The two must stay identical, including the parameter indices 1 to 17.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Double amount = entity.getAmount();
        if (amount != null) {
            stmt.bindDouble(3, amount);
        }
 
        String member = entity.getMember();
        if (member != null) {
            stmt.bindString(4, member);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(5, date.getTime());
        }
 
        Boolean sent = entity.getSent();
        if (sent != null) {
            stmt.bindLong(6, sent ? 1L: 0L);
        }
 
        String providerName = entity.getProviderName();
        if (providerName != null) {
            stmt.bindString(7, providerName);
        }
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(8, reason);
        }
 
        String distance = entity.getDistance();
        if (distance != null) {
            stmt.bindString(9, distance);
        }
 
        String fromStreet = entity.getFromStreet();
        if (fromStreet != null) {
            stmt.bindString(10, fromStreet);
        }
 
        String fromCountry = entity.getFromCountry();
        if (fromCountry != null) {
            stmt.bindString(11, fromCountry);
        }
 
        String fromNumber = entity.getFromNumber();
        if (fromNumber != null) {
            stmt.bindString(12, fromNumber);
        }
 
        String fromPostCode = entity.getFromPostCode();
        if (fromPostCode != null) {
            stmt.bindString(13, fromPostCode);
        }
 
        String toStreet = entity.getToStreet();
        if (toStreet != null) {
            stmt.bindString(14, toStreet);
        }
 
        String toCountry = entity.getToCountry();
        if (toCountry != null) {
            stmt.bindString(15, toCountry);
        }
 
        String toNumber = entity.getToNumber();
        if (toNumber != null) {
            stmt.bindString(16, toNumber);
        }
 
        String toPostCode = entity.getToPostCode();
        if (toPostCode != null) {
            stmt.bindString(17, toPostCode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, found at the start of this entity's columns in the cursor. A
        // NULL there gives null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PADeclaration readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so column k is read at offset
        // + k. Every column maps SQL NULL to a null field, dates are rebuilt from milliseconds,
        // and sent is true for any non-zero stored value.
        PADeclaration entity = new PADeclaration( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // amount
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // member
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // date
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // sent
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // providerName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // reason
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // distance
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // fromStreet
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fromCountry
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // fromNumber
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // fromPostCode
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // toStreet
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // toCountry
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // toNumber
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // toPostCode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PADeclaration entity, int offset) {
        // Refreshes an existing object in place rather than creating one. Every field is
        // overwritten, including with null when the column is NULL, using the same offsets and
        // conversions as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAmount(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setMember(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        // Any non-zero stored value reads as true, the inverse of the 1 or 0 written by
        // bindValues.
        entity.setSent(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setProviderName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReason(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDistance(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFromStreet(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFromCountry(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFromNumber(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFromPostCode(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setToStreet(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setToCountry(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setToNumber(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setToPostCode(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PADeclaration entity, long rowId) {
        // rowId is the key SQLite assigned on insert. Storing it on the entity means a later
        // update or delete of the same object targets this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PADeclaration entity) {
        // A null entity yields a null key instead of an exception; otherwise the id is returned,
        // and it is null until the entity has been inserted or given an id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(PADeclaration entity) {
        // An entity counts as having a key only when its id is non-null. Unlike getKey, this reads
        // the id without first checking the entity itself for null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets the framework update stored rows and refresh existing objects for
        // this entity type.
        return true;
    }
    
}
