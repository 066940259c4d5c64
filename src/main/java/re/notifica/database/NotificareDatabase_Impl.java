/*
 * Builds the Room-backed SQLite store for the inbox, purchases and passes tables and hands out one
 * data-access object per table. createOpenHelper wraps a RoomOpenHelper delegate in the SQLite
 * open-helper factory taken from the configuration. The delegate creates the schema on a fresh
 * database and, after a migration, checks the on-disk schema against the expected one. On open it
 * records the database and starts invalidation tracking before running registered callbacks. The
 * invalidation tracker watches the same three tables, clearAllTables empties them in one
 * transaction, and the three DAO accessors build their objects lazily under the instance lock.
 */
package re.notifica.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import re.notifica.database.dao.InboxItemDao;
import re.notifica.database.dao.InboxItemDao_Impl;
import re.notifica.database.dao.PassDao;
import re.notifica.database.dao.PassDao_Impl;
import re.notifica.database.dao.PurchaseDao;
import re.notifica.database.dao.PurchaseDao_Impl;

public class NotificareDatabase_Impl extends NotificareDatabase {
  /**
   * Each DAO field is null until its accessor is first called, and is volatile so that the
   * accessor's unlocked null check sees a fully built instance.
   */
  private volatile InboxItemDao _inboxItemDao;

  private volatile PurchaseDao _purchaseDao;

  private volatile PassDao _passDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 10 goes to the delegate, and the two strings after it are identity hashes
    // that RoomOpenHelper compares with the value stored in room_master_table to tell whether the
    // on-disk schema is the expected one.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column except the primary key allows null. The index statements lack IF NOT
        // EXISTS, but dropping a table in SQLite also drops its indices, so running dropAllTables
        // first leaves room for these statements.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `inbox` (`_id` TEXT NOT NULL, `item_id` TEXT, `notification_json` TEXT, `status` INTEGER, `timestamp` INTEGER, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE  INDEX `item_id_index` ON `inbox` (`item_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `purchases` (`_id` TEXT NOT NULL, `transaction_json` TEXT, `time` INTEGER, `product_id` TEXT, `verified` INTEGER, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `passes` (`serial_number` TEXT NOT NULL, `pass_json` TEXT, `voided` INTEGER, `relevance_date_timestamp` INTEGER, `max_distance` REAL, `grouping_identifier` TEXT, `pass_type` TEXT, `expiration_date_timestamp` INTEGER, `last_updated_timestamp` INTEGER, PRIMARY KEY(`serial_number`))");
        _db.execSQL("CREATE  INDEX `expiration_date_timestamp_index` ON `passes` (`expiration_date_timestamp`)");
        // The single fixed-id row holds the identity hash that later opens compare against; INSERT
        // OR REPLACE overwrites it instead of adding a second row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"06990a36cb2d1b3fd81e04f361e2b486\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped, so room_master_table survives and its row is
        // overwritten when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `inbox`");
        _db.execSQL("DROP TABLE IF EXISTS `purchases`");
        _db.execSQL("DROP TABLE IF EXISTS `passes`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The null guard covers the case where there is no callback list, and callbacks run by
        // index in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before the user callbacks run, so any
        // query a callback issues uses an initialized database and its table changes are tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each table's expected shape is built from columns (name, declared type, not-null flag,
        // primary-key position), foreign keys and indices, then compared with what TableInfo.read
        // finds on disk. Any difference throws with both shapes in the message. For example, _id
        // is TEXT, not null, and the first primary-key column.
        final HashMap<String, TableInfo.Column> _columnsInbox = new HashMap<String, TableInfo.Column>(5);
        _columnsInbox.put("_id", new TableInfo.Column("_id", "TEXT", true, 1));
        _columnsInbox.put("item_id", new TableInfo.Column("item_id", "TEXT", false, 0));
        _columnsInbox.put("notification_json", new TableInfo.Column("notification_json", "TEXT", false, 0));
        _columnsInbox.put("status", new TableInfo.Column("status", "INTEGER", false, 0));
        _columnsInbox.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInbox = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInbox = new HashSet<TableInfo.Index>(1);
        _indicesInbox.add(new TableInfo.Index("item_id_index", false, Arrays.asList("item_id")));
        final TableInfo _infoInbox = new TableInfo("inbox", _columnsInbox, _foreignKeysInbox, _indicesInbox);
        final TableInfo _existingInbox = TableInfo.read(_db, "inbox");
        // Tables are checked in the order inbox, purchases, passes, and the first mismatch stops
        // the check.
        if (! _infoInbox.equals(_existingInbox)) {
          throw new IllegalStateException("Migration didn't properly handle inbox(re.notifica.database.entity.InboxItemEntity).\n"
                  + " Expected:\n" + _infoInbox + "\n"
                  + " Found:\n" + _existingInbox);
        }
        final HashMap<String, TableInfo.Column> _columnsPurchases = new HashMap<String, TableInfo.Column>(5);
        _columnsPurchases.put("_id", new TableInfo.Column("_id", "TEXT", true, 1));
        _columnsPurchases.put("transaction_json", new TableInfo.Column("transaction_json", "TEXT", false, 0));
        _columnsPurchases.put("time", new TableInfo.Column("time", "INTEGER", false, 0));
        _columnsPurchases.put("product_id", new TableInfo.Column("product_id", "TEXT", false, 0));
        _columnsPurchases.put("verified", new TableInfo.Column("verified", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchases = new HashSet<TableInfo.ForeignKey>(0);
        // The zero-sized sets record that purchases expects neither foreign keys nor indices.
        final HashSet<TableInfo.Index> _indicesPurchases = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurchases = new TableInfo("purchases", _columnsPurchases, _foreignKeysPurchases, _indicesPurchases);
        final TableInfo _existingPurchases = TableInfo.read(_db, "purchases");
        if (! _infoPurchases.equals(_existingPurchases)) {
          throw new IllegalStateException("Migration didn't properly handle purchases(re.notifica.database.entity.PurchaseEntity).\n"
                  + " Expected:\n" + _infoPurchases + "\n"
                  + " Found:\n" + _existingPurchases);
        }
        final HashMap<String, TableInfo.Column> _columnsPasses = new HashMap<String, TableInfo.Column>(9);
        _columnsPasses.put("serial_number", new TableInfo.Column("serial_number", "TEXT", true, 1));
        _columnsPasses.put("pass_json", new TableInfo.Column("pass_json", "TEXT", false, 0));
        _columnsPasses.put("voided", new TableInfo.Column("voided", "INTEGER", false, 0));
        _columnsPasses.put("relevance_date_timestamp", new TableInfo.Column("relevance_date_timestamp", "INTEGER", false, 0));
        _columnsPasses.put("max_distance", new TableInfo.Column("max_distance", "REAL", false, 0));
        _columnsPasses.put("grouping_identifier", new TableInfo.Column("grouping_identifier", "TEXT", false, 0));
        _columnsPasses.put("pass_type", new TableInfo.Column("pass_type", "TEXT", false, 0));
        _columnsPasses.put("expiration_date_timestamp", new TableInfo.Column("expiration_date_timestamp", "INTEGER", false, 0));
        _columnsPasses.put("last_updated_timestamp", new TableInfo.Column("last_updated_timestamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPasses = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPasses = new HashSet<TableInfo.Index>(1);
        _indicesPasses.add(new TableInfo.Index("expiration_date_timestamp_index", false, Arrays.asList("expiration_date_timestamp")));
        final TableInfo _infoPasses = new TableInfo("passes", _columnsPasses, _foreignKeysPasses, _indicesPasses);
        final TableInfo _existingPasses = TableInfo.read(_db, "passes");
        if (! _infoPasses.equals(_existingPasses)) {
          throw new IllegalStateException("Migration didn't properly handle passes(re.notifica.database.entity.PassEntity).\n"
                  + " Expected:\n" + _infoPasses + "\n"
                  + " Found:\n" + _existingPasses);
        }
      }
    }, "06990a36cb2d1b3fd81e04f361e2b486", "2e91dabbd24b2946ed5ae0b339752a4b");
    // The file name and the SQLite implementation both come from the builder's configuration,
    // while the callback supplies the Room schema handling defined above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to only these tables notify observers, so a new entity table has to be listed here to
    // be observed.
    return new InvalidationTracker(this, "inbox","purchases","passes");
  }

  @Override
  public void clearAllTables() {
    // Calls on the main thread are rejected because the deletes, the checkpoint and VACUUM all run
    // synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes commit together or not at all: if one throws, setTransactionSuccessful
      // is skipped and endTransaction rolls them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `inbox`");
      _db.execSQL("DELETE FROM `purchases`");
      _db.execSQL("DELETE FROM `passes`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves pending pages into the main file.
      // VACUUM runs only when no enclosing transaction is open because SQLite rejects VACUUM
      // inside one, so a caller already holding a transaction gets no space reclaimed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InboxItemDao inboxItemDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check under the lock stops two racing threads from each building an instance. purchaseDao
    // and passDao follow the same pattern.
    if (_inboxItemDao != null) {
      return _inboxItemDao;
    } else {
      synchronized(this) {
        if(_inboxItemDao == null) {
          _inboxItemDao = new InboxItemDao_Impl(this);
        }
        return _inboxItemDao;
      }
    }
  }

  @Override
  public PurchaseDao purchaseDao() {
    if (_purchaseDao != null) {
      return _purchaseDao;
    } else {
      synchronized(this) {
        if(_purchaseDao == null) {
          _purchaseDao = new PurchaseDao_Impl(this);
        }
        return _purchaseDao;
      }
    }
  }

  @Override
  public PassDao passDao() {
    if (_passDao != null) {
      return _passDao;
    } else {
      synchronized(this) {
        if(_passDao == null) {
          _passDao = new PassDao_Impl(this);
        }
        return _passDao;
      }
    }
  }
}
