// Stand-in for the push SDK's DAO of the `purchases` table, as PurchaseDao_Impl implements it.
package re.notifica.database.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

import re.notifica.database.entity.PurchaseEntity;

@Dao
public interface PurchaseDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(PurchaseEntity entity);

    @Delete
    int delete(PurchaseEntity entity);

    @Delete
    int deletePurchases(List<PurchaseEntity> purchases);

    @Update
    int update(PurchaseEntity entity);

    @Query("DELETE FROM purchases")
    int deleteAll();

    @Query("SELECT * FROM purchases")
    List<PurchaseEntity> getPurchases();

    @Query("SELECT * FROM purchases")
    LiveData<List<PurchaseEntity>> getLivePurchases();
}
