/*
 * Checks the SDK's local storage on a fresh database per test. Purchases go through Room's DAO on
 * a background thread for insert, replace, update, delete and live reads. A pass is turned into
 * its table row and back. The older SQLite helper must build its three tables at version 10, both
 * from nothing and from a version 1 file.
 */
package re.notifica.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.LiveData;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import be.alrator.android.partenamut.AppTestCase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import re.notifica.billing.Purchase;
import re.notifica.database.dao.PurchaseDao;
import re.notifica.database.entity.PassEntity;
import re.notifica.database.entity.PurchaseEntity;
import re.notifica.passbook.Passbook;

/**
 * The SDK's local storage: purchases through Room, passes converted for their table, and the
 * legacy database file.
 */
public class NotificareStorageTest extends AppTestCase {

    private PurchaseDao purchases;

    @Before
    public void openDatabase() throws Exception {
        Field instance = NotificareDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance open a new database for this test instead
        // of reusing the last one.
        instance.set(null, null);
        purchases = NotificareDatabase.getInstance(app).purchaseDao();
    }

    /** Room refuses the main thread; callers use a background one. */
    private static <T> T inBackground(Callable<T> work) throws Exception {
        // Each call runs the work on a new single thread and blocks on get() until it ends. It
        // returns the result or surfaces the failure as an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static PurchaseEntity purchase(String orderId, String json) {
        return PurchaseEntity.from(new Purchase(orderId, "premium", new Date(1700000000000L), json));
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(1));
            }
        }
        return names;
    }

    @Test
    public void purchasesAreStoredReplacedAndUpdated() throws Exception {
        inBackground(() -> purchases.insert(purchase("GPA.1", "{\"a\":1}")));
        // A second insert with the same order id replaces the first row, so the read below finds
        // one row holding the later JSON.
        inBackground(() -> purchases.insert(purchase("GPA.1", "{\"a\":2}")));
        PurchaseEntity stored = inBackground(() -> purchases.getPurchases()).get(0);
        assertEquals("{\"a\":2}", stored.getTransactionJSON());
        assertEquals(new Date(1700000000000L), stored.getTime());
        assertEquals("premium", stored.getProductId());
        assertNull(stored.getVerified());

        stored.setVerified(true);
        // update returns the number of rows changed, here the one row.
        assertEquals(1, (int) inBackground(() -> purchases.update(stored)));
        List<PurchaseEntity> all = inBackground(() -> purchases.getPurchases());
        assertEquals(1, all.size());
        assertTrue(all.get(0).getVerified());
    }

    @Test
    public void purchasesAreDeleted() throws Exception {
        for (String id : Arrays.asList("GPA.1", "GPA.2", "GPA.3", "GPA.4")) {
            inBackground(() -> purchases.insert(purchase(id, "{}")));
        }
        // Deletion matches on the order id alone: these entities carry null JSON and still remove
        // the stored rows. The counts run 4 rows, then one deleted, two more deleted, and
        // deleteAll removing the last.
        assertEquals(1, (int) inBackground(() -> purchases.delete(purchase("GPA.1", null))));
        assertEquals(2, (int) inBackground(() -> purchases.deletePurchases(Arrays.asList(purchase("GPA.2", null), purchase("GPA.3", null)))));
        assertEquals(1, (int) inBackground(() -> purchases.deleteAll()));
        assertTrue(inBackground(() -> purchases.getPurchases()).isEmpty());
    }

    @Test
    public void livePurchasesFollowTheTable() throws Exception {
        LiveData<List<PurchaseEntity>> live = purchases.getLivePurchases();
        // An observer must be attached for the LiveData to become active and run its query; its
        // first value is the empty table.
        live.observeForever(list -> { });
        waitFor(() -> live.getValue() != null && live.getValue().isEmpty());
        inBackground(() -> purchases.insert(purchase("GPA.1", "{}")));
        waitFor(() -> live.getValue().size() == 1);
        assertEquals("GPA.1", live.getValue().get(0).getId());
    }

    @Test
    public void passIsConvertedForItsTableAndBack() throws Exception {
        JSONObject json = new JSONObject().put("serialNumber", "S-1").put("relevantDate", "2024-03-01T10:00+01:00")
                .put("expirationDate", "2024-12-31T23:59:00Z").put("maxDistance", 50.5).put("eventTicket", new JSONObject());
        PassEntity entity = PassEntity.from(new Passbook(json));
        assertEquals("S-1", entity.getSerialNumber());
        // The relevant date carries a +01:00 offset, and the expected instant is that time
        // converted to UTC, so the offset is applied.
        assertEquals(new Date(1709283600000L), entity.getRelevanceDateTimestamp());
        assertEquals(new Date(1735689540000L), entity.getExpirationDateTimestamp());
        assertEquals(50.5, entity.getMaxDistance(), 0);
        // voided is false when the JSON gives none.
        assertEquals(false, entity.getVoided());

        entity.setLastUpdatedTimestamp(new Date(1700000000000L));
        entity.setType("coupon");
        // toPassbook carries the type and last-updated time set above back onto the pass.
        Passbook pass = entity.toPassbook();
        assertEquals("S-1", pass.getSerialNumber());
        assertEquals("coupon", pass.getPassbookTypeString());
        assertEquals(new Date(1700000000000L), pass.getLastUpdated());

        // put changes json in place. With an expiration date that does not parse, from returns
        // null instead of a row.
        assertNull(PassEntity.from(new Passbook(json.put("expirationDate", "31/12/2024"))));
    }

    @Test
    public void legacyDatabaseIsCreatedWhole() {
        SQLiteDatabase db = new NotificareDbHelper(app).getWritableDatabase();
        assertEquals(Arrays.asList("_id", "item_id", "notification_json", "status", "timestamp"), columns(db, "inbox"));
        assertEquals(Arrays.asList("_id", "transaction_json", "time", "product_id", "verified"), columns(db, "purchases"));
        assertEquals(Arrays.asList("_id", "pass_json", "serial_number", "voided", "relevance_date_timestamp", "max_distance",
                "grouping_identifier", "pass_type", "expiration_date_timestamp", "last_updated_timestamp"), columns(db, "passes"));
        assertEquals(10, db.getVersion());
    }

    @Test
    public void legacyDatabaseIsUpgradedFromItsFirstVersion() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("notificare.db"), null);
        // The version 1 inbox has only _id, notification_json and status, so the helper must
        // upgrade this table rather than create a new one.
        old.execSQL("CREATE TABLE inbox (_id TEXT PRIMARY KEY ON CONFLICT REPLACE, notification_json BLOB, status BOOLEAN)");
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new NotificareDbHelper(app).getWritableDatabase();
        // The added columns are appended, timestamp before item_id, so this order differs from a
        // freshly created table's.
        assertEquals(Arrays.asList("_id", "notification_json", "status", "timestamp", "item_id"), columns(db, "inbox"));
        assertEquals(5, columns(db, "purchases").size());
        assertTrue(columns(db, "passes").containsAll(Arrays.asList("pass_type", "expiration_date_timestamp", "last_updated_timestamp")));
        assertEquals(10, db.getVersion());
    }
}
