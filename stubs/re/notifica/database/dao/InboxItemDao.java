// Stand-in for the push SDK's DAO of the `inbox` table; InboxItemDao_Impl runs the SQL below.
package re.notifica.database.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

import re.notifica.database.entity.InboxItemEntity;

@Dao
public interface InboxItemDao {

    @Query("SELECT COUNT(*) FROM inbox WHERE status = :status")
    LiveData<Integer> getLiveCount(boolean status);

    @Query("SELECT * FROM inbox ORDER BY timestamp DESC")
    LiveData<List<InboxItemEntity>> getLiveItems();

    @Query("SELECT * FROM inbox ORDER BY timestamp DESC")
    List<InboxItemEntity> getItems();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(InboxItemEntity entity);

    @Update
    int update(InboxItemEntity entity);

    @Delete
    int delete(InboxItemEntity entity);

    @Query("DELETE FROM inbox")
    int deleteAll();
}
