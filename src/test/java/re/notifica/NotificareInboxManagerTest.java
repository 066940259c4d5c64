/*
 * Drives the SDK's inbox manager against its Room table. Each test starts from three fetched items
 * handed over out of order, and waits until memory and the table both hold them newest first. It
 * then marks, removes, adds or clears items through the manager. Results reach a recording
 * callback. Room answers on its own thread, so every check waits for the whole end state before
 * asserting: count, memory order and table order together.
 */
package re.notifica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import be.alrator.android.partenamut.AppTestCase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import re.notifica.database.NotificareDatabase;
import re.notifica.database.entity.InboxItemEntity;
import re.notifica.model.NotificareInboxItem;
import re.notifica.model.NotificareNotification;

/**
 * The inbox as the SDK keeps it: fetched from the push service, stored with Room, read back
 * newest first.
 */
public class NotificareInboxManagerTest extends AppTestCase {

    private NotificareInboxManager inbox;
    private List<NotificareInboxItem> fetched;
    /**
     * Holds callback results and errors in arrival order; each test expects exactly one.
     */
    private final List<Object> answers = new ArrayList<>();

    private final NotificareCallback<Object> callback = new NotificareCallback<Object>() {
        @Override
        public void onSuccess(Object result) {
            answers.add(result);
        }

        @Override
        public void onError(NotificareError error) {
            answers.add(error);
        }
    };

    private static NotificareInboxItem item(String itemId, String notificationId, int minutes, boolean read) throws Exception {
        NotificareNotification notification = new NotificareNotification(new JSONObject().put("id", notificationId).put("message", "m " + notificationId));
        // The date is a fixed base plus the minutes offset. For example, i3 at 3 minutes is 180000
        // ms after the base, so it sorts before i2 and i1.
        return new NotificareInboxItem(itemId, notification, new Date(1700000000000L + minutes * 60000L), read);
    }

    private List<String> itemIds() {
        List<String> ids = new ArrayList<>();
        for (NotificareInboxItem item : inbox.getItems()) {
            ids.add(item.getItemId());
        }
        return ids;
    }

    /** The item ids in Room's inbox table, newest first; Room refuses the main thread. */
    private List<String> storedIds() throws Exception {
        // supplyAsync runs the read on a pool thread and get() blocks until its list is back,
        // which keeps the query off the main thread.
        return CompletableFuture.supplyAsync(() -> {
            List<String> ids = new ArrayList<>();
            for (InboxItemEntity entity : NotificareDatabase.getInstance(app).inboxItemDao().getItems()) {
                ids.add(entity.getItemId());
            }
            return ids;
        }).get();
    }

    /**
     * The manager shows these items, newest first, and this unread count, and Room's table holds
     * the same items. Room's answers land after memory changes, and each one rebuilds the set, so a
     * test waits for its whole end state.
     */
    private boolean shows(int unreadCount, String... ids) throws Exception {
        return inbox.getUnreadCount() == unreadCount && itemIds().equals(Arrays.asList(ids)) && storedIds().equals(Arrays.asList(ids));
    }

    /** Each test has its own database file, so the SDK's database is opened again. */
    @Before
    public void openInbox() throws Exception {
        Field instance = NotificareDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The items are given as i1, i3, i2, so the manager's order must come from the dates. i1
        // is read, so two items count as unread.
        fetched = Arrays.asList(item("i1", "n1", 1, true), item("i3", "n3", 3, false), item("i2", "n2", 2, false));
        // The shared inbox list is filled before the manager is built and readied; the wait below
        // shows that these three items end up loaded.
        Notificare.shared().getInbox().addAll(fetched);
        inbox = new NotificareInboxManager(app);
        inbox.onReady();
        // Room can still send what it read while the inserts were landing. Its items are new
        // copies, so none of the fetched ones left in the set means Room has sent all three.
        waitFor(() -> shows(2, "i3", "i2", "i1") && inbox.getItems().stream().noneMatch(item -> fetched.stream().anyMatch(one -> one == item)));
    }

    @Test
    public void fetchedItemsAreKeptNewestFirst() throws Exception {
        assertEquals(Arrays.asList("i3", "i2", "i1"), itemIds());
        assertEquals("n2", inbox.getItem("i2").getNotification().getNotificationId());
        // getLastModified equals the newest item's date, which is i3's: the base plus 3 × 60000
        // ms.
        assertEquals(new Date(1700000000000L + 3 * 60000L), inbox.getLastModified());
    }

    @Test
    public void markingAnItemLowersTheUnreadCount() {
        // The raw cast lets the one Object-typed recording callback stand in for whatever result
        // type the method declares.
        inbox.markItem(inbox.getItem("i3"), (NotificareCallback) callback);
        waitFor(() -> shows(1, "i3", "i2", "i1") && inbox.getItem("i3").getStatus() && !answers.isEmpty());
        assertEquals(Arrays.asList(true), answers);
        assertTrue(inbox.getItem("i3").getStatus());
        // Marking also logs exactly one open event, for i3's notification n3.
        assertEquals(Arrays.asList("open:n3"), Notificare.shared().getEventLogger().getEvents());
    }

    @Test
    public void removingAnItemRemovesItOnTheServiceToo() {
        inbox.removeItem(inbox.getItem("i2"), (NotificareCallback) callback);
        waitFor(() -> shows(1, "i3", "i1") && !answers.isEmpty());
        assertEquals(Arrays.asList(true), answers);
        assertEquals(Arrays.asList("i3", "i1"), itemIds());
        assertNull(inbox.getItem("i2"));
        // The shared inbox list also drops from three items to two.
        assertEquals(2, Notificare.shared().getInbox().size());
    }

    @Test
    public void removingALocalItemAnswersToo() throws Exception {
        // A null item id and 4 minutes make this item the newest. So first() below picks it, and
        // the unread count rises to 3.
        NotificareInboxItem local = item(null, "n4", 4, false);
        inbox.addItem(local);
        waitFor(() -> shows(3, null, "i3", "i2", "i1"));
        inbox.removeItem(inbox.getItems().first(), (NotificareCallback) callback);
        waitFor(() -> shows(2, "i3", "i2", "i1") && !answers.isEmpty());
        assertEquals(Arrays.asList("i3", "i2", "i1"), itemIds());
        assertEquals(Arrays.asList(true), answers);
    }

    @Test
    public void clearingEmptiesTheInbox() {
        inbox.clearInbox((NotificareCallback) callback);
        waitFor(() -> shows(0) && !answers.isEmpty());
        // The answer is 3, matching the three items the inbox held.
        assertEquals(Arrays.asList(3), answers);
        assertTrue(inbox.getItems().isEmpty());
        assertTrue(Notificare.shared().getInbox().isEmpty());
    }
}
