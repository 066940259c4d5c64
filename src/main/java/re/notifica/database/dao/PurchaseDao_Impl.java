/*
 * Stores, reads and watches PurchaseEntity rows in the purchases table through Room. The
 * constructor builds one insert adapter, one delete adapter and one update adapter, plus a shared
 * delete-all statement, all tied to the same RoomDatabase. Each write method runs its adapter or
 * statement in its own transaction and ends that transaction in a finally block, so an exception
 * leaves the transaction unmarked and its changes are rolled back. Both read methods run SELECT *
 * FROM purchases and map each row to a PurchaseEntity, converting time through DateConverter and
 * verified from an integer to a Boolean. getLivePurchases repeats that mapping inside a LiveData
 * that queries again whenever the purchases table is invalidated.
 */
package re.notifica.database.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import re.notifica.database.converter.DateConverter;
import re.notifica.database.entity.PurchaseEntity;

@SuppressWarnings("unchecked")
public class PurchaseDao_Impl implements PurchaseDao {
  /**
   * Database that every adapter and query below runs against; it also supplies the transactions
   * and the invalidation tracker used by getLivePurchases.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPurchaseEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPurchaseEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPurchaseEntity;

  /**
   * One reusable DELETE statement for deleteAll; each acquire must be matched by a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PurchaseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPurchaseEntity = new EntityInsertionAdapter<PurchaseEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means an insert whose _id already exists replaces that row instead of failing
        // on the primary key.
        return "INSERT OR REPLACE INTO `purchases`(`_id`,`transaction_json`,`time`,`product_id`,`verified`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PurchaseEntity value) {
        // Placeholders 1 to 5 follow the INSERT column order; a null field is bound as SQL NULL,
        // not skipped.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTransactionJSON() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTransactionJSON());
        }
        final Long _tmp;
        // time is stored as the Long that DateConverter returns; a null result binds NULL.
        _tmp = DateConverter.toTimestamp(value.getTime());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        if (value.getProductId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProductId());
        }
        final Integer _tmp_1;
        // verified is stored as an integer: true binds 1, false binds 0 and null binds NULL.
        if (value.getVerified() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getVerified() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
      }
    };
    this.__deletionAdapterOfPurchaseEntity = new EntityDeletionOrUpdateAdapter<PurchaseEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on the primary key only, so the entity's other fields have no effect on which
        // row is deleted.
        return "DELETE FROM `purchases` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PurchaseEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfPurchaseEntity = new EntityDeletionOrUpdateAdapter<PurchaseEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict abort this statement; the sixth placeholder is the
        // key in the WHERE clause.
        return "UPDATE OR ABORT `purchases` SET `_id` = ?,`transaction_json` = ?,`time` = ?,`product_id` = ?,`verified` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PurchaseEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTransactionJSON() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTransactionJSON());
        }
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(value.getTime());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        if (value.getProductId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProductId());
        }
        final Integer _tmp_1;
        if (value.getVerified() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getVerified() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        // The same id fills both SET _id and WHERE _id, so an update never changes a row's key; if
        // no row has that id, nothing is written.
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM purchases";
        return _query;
      }
    };
  }

  @Override
  public long insert(PurchaseEntity entity) {
    // insertAndReturnId returns the rowid of the row that was written; with OR REPLACE that is the
    // row that replaced any earlier one with the same _id.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPurchaseEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(PurchaseEntity entity) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, which is 0 when no row has this id.
      _total += __deletionAdapterOfPurchaseEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deletePurchases(List<PurchaseEntity> purchases) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // All deletions share one transaction, so a failure part-way undoes the earlier ones; the
      // result is the total number of rows removed across the list.
      _total += __deletionAdapterOfPurchaseEntity.handleMultiple(purchases);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(PurchaseEntity entity) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns 1 when a row with this id was updated and 0 when none matched.
      _total += __updateAdapterOfPurchaseEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    // The statement is acquired before the transaction begins and released in the finally block
    // after it ends, so it is released even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<PurchaseEntity> getPurchases() {
    final String _sql = "SELECT * FROM purchases";
    // Zero bind arguments, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name before the loop, so the mapping does not rely on
      // column order; a missing column throws.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfTransactionJSON = _cursor.getColumnIndexOrThrow("transaction_json");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfProductId = _cursor.getColumnIndexOrThrow("product_id");
      final int _cursorIndexOfVerified = _cursor.getColumnIndexOrThrow("verified");
      // Sized to the row count; an empty table gives an empty list, not null.
      final List<PurchaseEntity> _result = new ArrayList<PurchaseEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PurchaseEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item = new PurchaseEntity();
        _item.setId(_tmpId);
        final String _tmpTransactionJSON;
        _tmpTransactionJSON = _cursor.getString(_cursorIndexOfTransactionJSON);
        _item.setTransactionJSON(_tmpTransactionJSON);
        final Date _tmpTime;
        final Long _tmp;
        // isNull is checked first so that a NULL time stays null and is not read as a number.
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTime);
        }
        _tmpTime = DateConverter.toDate(_tmp);
        _item.setTime(_tmpTime);
        final String _tmpProductId;
        _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        _item.setProductId(_tmpProductId);
        final Boolean _tmpVerified;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfVerified)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfVerified);
        }
        // 0 maps to false, any other value to true, and NULL stays null; a stored 1 therefore
        // reads back as true.
        if (_tmp_1 == null) {
          _tmpVerified = null;
        } else {
          _tmpVerified = _tmp_1 != 0;
        }
        _item.setVerified(_tmpVerified);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released; both happen even if mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<PurchaseEntity>> getLivePurchases() {
    final String _sql = "SELECT * FROM purchases";
    // Acquired once and reused by every compute call, so it is released only in finalize and not
    // after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<PurchaseEntity>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<PurchaseEntity> compute() {
        // The observer is created on the first compute and registered only once; it is weak, so
        // the tracker does not keep this LiveData alive.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("purchases") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate schedules another compute, which runs the query again and delivers a
              // new list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Unlike getPurchases, the statement is not released after the cursor closes, because
        // later recomputes reuse it.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfTransactionJSON = _cursor.getColumnIndexOrThrow("transaction_json");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfProductId = _cursor.getColumnIndexOrThrow("product_id");
          final int _cursorIndexOfVerified = _cursor.getColumnIndexOrThrow("verified");
          final List<PurchaseEntity> _result = new ArrayList<PurchaseEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PurchaseEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item = new PurchaseEntity();
            _item.setId(_tmpId);
            final String _tmpTransactionJSON;
            _tmpTransactionJSON = _cursor.getString(_cursorIndexOfTransactionJSON);
            _item.setTransactionJSON(_tmpTransactionJSON);
            final Date _tmpTime;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfTime);
            }
            _tmpTime = DateConverter.toDate(_tmp);
            _item.setTime(_tmpTime);
            final String _tmpProductId;
            _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
            _item.setProductId(_tmpProductId);
            final Boolean _tmpVerified;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfVerified)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfVerified);
            }
            if (_tmp_1 == null) {
              _tmpVerified = null;
            } else {
              _tmpVerified = _tmp_1 != 0;
            }
            _item.setVerified(_tmpVerified);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the shared query statement when this object is garbage-collected.
        _statement.release();
      }
    }.getLiveData();
  }
}
