// Stand-in for the push SDK's DAO of the `passes` table; nothing queries passes, so it has no members.
package re.notifica.database.dao;

import android.arch.persistence.room.Dao;

@Dao
public interface PassDao {
}
