// Stand-in for the push SDK's Room implementation of PassDao (written by hand: no annotation processor runs).
package re.notifica.database.dao;

import android.arch.persistence.room.RoomDatabase;

public class PassDao_Impl implements PassDao {
  private final RoomDatabase __db;

  public PassDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
