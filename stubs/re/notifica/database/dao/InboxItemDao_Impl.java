// Stand-in for the push SDK's Room implementation of InboxItemDao, written by hand in the style of
// PurchaseDao_Impl (no annotation processor runs). Items are read newest first.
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
import java.util.List;
import java.util.Set;

import re.notifica.database.converter.DateConverter;
import re.notifica.database.entity.InboxItemEntity;

@SuppressWarnings("unchecked")
public class InboxItemDao_Impl implements InboxItemDao {
  private static final String SELECT_ITEMS = "SELECT * FROM inbox ORDER BY timestamp DESC";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfInboxItemEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfInboxItemEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfInboxItemEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public InboxItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInboxItemEntity = new EntityInsertionAdapter<InboxItemEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `inbox`(`_id`,`item_id`,`notification_json`,`status`,`timestamp`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InboxItemEntity value) {
        bindEntity(stmt, value);
      }
    };
    this.__deletionAdapterOfInboxItemEntity = new EntityDeletionOrUpdateAdapter<InboxItemEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `inbox` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InboxItemEntity value) {
        bindString(stmt, 1, value.getId());
      }
    };
    this.__updateAdapterOfInboxItemEntity = new EntityDeletionOrUpdateAdapter<InboxItemEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `inbox` SET `_id` = ?,`item_id` = ?,`notification_json` = ?,`status` = ?,`timestamp` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InboxItemEntity value) {
        bindEntity(stmt, value);
        bindString(stmt, 6, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM inbox";
      }
    };
  }

  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // Binds positions 1 to 5 in column order: `_id`, `item_id`, `notification_json`, `status`, `timestamp`.
  private static void bindEntity(SupportSQLiteStatement stmt, InboxItemEntity value) {
    bindString(stmt, 1, value.getId());
    bindString(stmt, 2, value.getItemId());
    bindString(stmt, 3, value.getNotificationJSON());
    if (value.getStatus() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindLong(4, value.getStatus() ? 1 : 0);
    }
    final Long _tmp = DateConverter.toTimestamp(value.getTimestamp());
    if (_tmp == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindLong(5, _tmp);
    }
  }

  private static List<InboxItemEntity> readEntities(Cursor _cursor) {
    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
    final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("item_id");
    final int _cursorIndexOfNotificationJSON = _cursor.getColumnIndexOrThrow("notification_json");
    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
    final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
    final List<InboxItemEntity> _result = new ArrayList<InboxItemEntity>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final InboxItemEntity _item = new InboxItemEntity();
      _item.setId(_cursor.getString(_cursorIndexOfId));
      _item.setItemId(_cursor.getString(_cursorIndexOfItemId));
      _item.setNotificationJSON(_cursor.getString(_cursorIndexOfNotificationJSON));
      _item.setStatus(_cursor.isNull(_cursorIndexOfStatus) ? null : _cursor.getInt(_cursorIndexOfStatus) != 0);
      _item.setTimestamp(DateConverter.toDate(_cursor.isNull(_cursorIndexOfTimestamp) ? null : _cursor.getLong(_cursorIndexOfTimestamp)));
      _result.add(_item);
    }
    return _result;
  }

  @Override
  public long insert(InboxItemEntity entity) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfInboxItemEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(InboxItemEntity entity) {
    __db.beginTransaction();
    try {
      int _total = __updateAdapterOfInboxItemEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(InboxItemEntity entity) {
    __db.beginTransaction();
    try {
      int _total = __deletionAdapterOfInboxItemEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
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
  public List<InboxItemEntity> getItems() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_ITEMS, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      return readEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<InboxItemEntity>> getLiveItems() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_ITEMS, 0);
    return new InboxLiveData<List<InboxItemEntity>>(_statement) {
      @Override
      List<InboxItemEntity> read(Cursor _cursor) {
        return readEntities(_cursor);
      }
    }.getLiveData();
  }

  @Override
  public LiveData<Integer> getLiveCount(boolean status) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM inbox WHERE status = ?", 1);
    _statement.bindLong(1, status ? 1 : 0);
    return new InboxLiveData<Integer>(_statement) {
      @Override
      Integer read(Cursor _cursor) {
        return _cursor.moveToFirst() ? _cursor.getInt(0) : null;
      }
    }.getLiveData();
  }

  /**
   * Runs its query again each time the `inbox` table changes, as PurchaseDao_Impl.getLivePurchases does.
   */
  private abstract class InboxLiveData<T> extends ComputableLiveData<T> {
    private final RoomSQLiteQuery _statement;

    private InvalidationTracker.Observer _observer;

    InboxLiveData(RoomSQLiteQuery statement) {
      _statement = statement;
    }

    abstract T read(Cursor _cursor);

    @Override
    protected T compute() {
      if (_observer == null) {
        _observer = new InvalidationTracker.Observer("inbox") {
          @Override
          public void onInvalidated(@NonNull Set<String> tables) {
            invalidate();
          }
        };
        __db.getInvalidationTracker().addWeakObserver(_observer);
      }
      final Cursor _cursor = __db.query(_statement);
      try {
        return read(_cursor);
      } finally {
        _cursor.close();
      }
    }

    @Override
    protected void finalize() {
      _statement.release();
    }
  }
}
