// Stand-in for the push SDK's Room database class; Room.databaseBuilder loads the given
// NotificareDatabase_Impl for it.
package re.notifica.database;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import re.notifica.database.dao.InboxItemDao;
import re.notifica.database.dao.PassDao;
import re.notifica.database.dao.PurchaseDao;

public abstract class NotificareDatabase extends RoomDatabase {

    /**
     * Not "notificare.db": that file belongs to NotificareDbHelper, whose layout differs.
     */
    private static final String DATABASE_NAME = "notificare-room.db";

    private static volatile NotificareDatabase instance;

    public static NotificareDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificareDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), NotificareDatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return instance;
    }

    public abstract InboxItemDao inboxItemDao();

    public abstract PurchaseDao purchaseDao();

    public abstract PassDao passDao();
}
