/*
 * Keeps an in-memory, newest-first copy of the inbox, plus an index by item id, mirrored from the
 * database through LiveData observed with observeForever, and republishes it through its own
 * observable containers. Writes go to the database on AsyncTasks; the database observer then
 * clears and rebuilds the in-memory copy, so in-memory edits made by add, remove and mark calls
 * are later replaced by what the database holds. A server refresh starts only once both the first
 * database load has arrived and onReady has been called, whichever comes second. Server changes
 * are paged in blocks of FETCH_INBOX_LIMIT and each item goes through addItem, which also persists
 * it.
 */
package re.notifica;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import re.notifica.database.NotificareDatabase;
import re.notifica.database.dao.InboxItemDao;
import re.notifica.database.entity.InboxItemEntity;
import re.notifica.model.NotificareInboxItem;
import re.notifica.util.Log;

public class NotificareInboxManager {

    private static final String TAG = NotificareInboxManager.class.getSimpleName();
    /**
     * Page size sent with every server fetch; a page shorter than this ends the paging loop.
     */
    private static final int FETCH_INBOX_LIMIT = 20;

    /**
     * ready is set by onReady and loaded by the first non-null database emission; refresh runs
     * when the second of the two becomes true.
     */
    private boolean ready;
    private boolean loaded;

    /**
     * This same set instance is what gets posted to observableItems, so observers receive the live
     * mutable set rather than a snapshot.
     */
    private SortedSet<NotificareInboxItem> items;
    /**
     * Only items with a non-null item id are indexed here; items without an id live only in items.
     */
    private Map<String, NotificareInboxItem> deviceInboxItems;
    /**
     * Fed by the database count observer, recomputed by load, and set to zero by reload and
     * clearInbox.
     */
    private int unreadCount;

    /**
     * Both containers are InboxLiveData, so gaining an active observer can trigger a server
     * refresh.
     */
    private MutableLiveData<SortedSet<NotificareInboxItem>> observableItems;
    private MutableLiveData<Integer> observableUnreadCount;

    private NotificareDatabase notificareDb;

    /**
     * Observers and the LiveData they are attached to are kept as fields; observeForever delivers
     * changes without a lifecycle owner.
     */
    private Observer<List<InboxItemEntity>> itemsObserver;
    private LiveData<List<InboxItemEntity>> liveItems;

    private Observer<Integer> unreadCountObserver;
    private LiveData<Integer> liveUnreadCount;

    /**
     * The constructor wires the database observers immediately, so emissions can arrive before
     * onReady is called.
     */
    NotificareInboxManager(Context context) {
        ready = false;
        loaded = false;
        unreadCount = 0;

        notificareDb = NotificareDatabase.getInstance(context);

        // Newest items first
        items = new TreeSet<>((i1, i2) -> {
            // Returning 0 for equal items lets contains, remove and tailSet locate an item already
            // in the set.
            if (i1.equals(i2)) {
                return 0;
            }

            // Comparing i2 to i1 reverses the order, so a timestamp of 200 sorts before one of 100
            // and first() is always the newest item.
            return i2.getTimestamp().compareTo(i1.getTimestamp());
        });

        deviceInboxItems = new HashMap<>();
        observableUnreadCount = new InboxLiveData<>();

        // Create the unread count observer
        unreadCountObserver = (count) -> {
            Log.d(TAG, "inbox unread count changed");

            // A null count is ignored; otherwise the cached value is updated and posted, which
            // hands it to the main thread.
            if (count != null) {
                unreadCount = count;
                observableUnreadCount.postValue(unreadCount);
            }
        };

        // Observe unread changes when the count changes
        liveUnreadCount = notificareDb.inboxItemDao().getLiveCount(false);
        liveUnreadCount.observeForever(unreadCountObserver);

        observableItems = new InboxLiveData<>();

        // The lambda parameter shadows the field, hence the explicit this.items below.
        itemsObserver = items -> {
            Log.d(TAG, "inbox changed");

            if (items != null) {
                // Each emission rebuilds both collections from scratch, discarding any in-memory
                // change not yet written to the database.
                this.items.clear();
                deviceInboxItems.clear();

                for (InboxItemEntity entity : items) {
                    NotificareInboxItem item = entity.toInboxItem();

                    this.items.add(item);

                    if (entity.getItemId() != null) {
                        deviceInboxItems.put(entity.getItemId(), item);
                    }
                }

                observableItems.postValue(this.items);

                // Only the first emission flips loaded; refresh runs here only if onReady already
                // arrived, otherwise onReady triggers it.
                if (!loaded) {
                    loaded = true;
                    if (ready) {
                        refresh();
                    }
                }
            }
        };

        // Load the inbox from the database
        liveItems = notificareDb.inboxItemDao().getLiveItems();
        liveItems.observeForever(itemsObserver);
    }

    public void onReady() {
        // Repeated calls do nothing once ready is set.
        if (!ready) {
            ready = true;
            if (loaded) {
                refresh();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void load() {
        // Reads every entity on a background thread, then rebuilds the set and index in
        // onPostExecute on the main thread, and counts entities whose status is false as the
        // unread count.
        new LoadAsyncTask(notificareDb.inboxItemDao()) {
            @Override
            protected void onPostExecute(List<InboxItemEntity> items) {
                if (items != null) {
                    NotificareInboxManager.this.items.clear();

                    int notOpenedItems = 0;

                    deviceInboxItems.clear();

                    for (InboxItemEntity entity : items) {
                        NotificareInboxItem item = entity.toInboxItem();

                        NotificareInboxManager.this.items.add(item);

                        if (entity.getItemId() != null) {
                            deviceInboxItems.put(entity.getItemId(), item);
                        }

                        if (!entity.getStatus()) {
                            notOpenedItems++;
                        }
                    }

                    NotificareInboxManager.this.observableItems.postValue(NotificareInboxManager.this.items);

                    NotificareInboxManager.this.unreadCount = notOpenedItems;
                    NotificareInboxManager.this.observableUnreadCount.postValue(NotificareInboxManager.this.unreadCount);
                }
            }
        }.execute();
    }

    /**
     * Each write runs on its own AsyncTask and returns before the database has changed; the items
     * observer picks up the result afterwards.
     */
    private void insert(@NonNull NotificareInboxItem item) {
        new InsertAsyncTask(notificareDb.inboxItemDao()).execute(InboxItemEntity.from(item));
    }

    private void update(@NonNull NotificareInboxItem item) {
        new UpdateAsyncTask(notificareDb.inboxItemDao()).execute(InboxItemEntity.from(item));
    }

    private void delete(NotificareInboxItem item) {
        new DeleteAsyncTask(notificareDb.inboxItemDao()).execute(InboxItemEntity.from(item));
    }

    private void deleteAll() {
        new DeleteAllAsyncTask(notificareDb.inboxItemDao()).execute();
    }

    /**
     * Gets the current inbox items.
     */
    public SortedSet<NotificareInboxItem> getItems() {
        // Returns the live set itself, so callers see later rebuilds and must not assume it stays
        // fixed.
        return this.items;
    }

    /**
     * Gets an inbox item with a specific id.
     *
     * @param itemId the id of the item to get
     * @return the item with the given id, or {@code null} if no item was found
     */
    public NotificareInboxItem getItem(String itemId) {
        return deviceInboxItems.get(itemId);
    }

    /**
     * Gets the current inbox unread count.
     */
    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Because of the descending comparator, first() gives the newest timestamp; an empty inbox
     * yields null, which makes the fetch run without a date.
     */
    public Date getLastModified() {
        if (items.size() > 0) {
            return items.first().getTimestamp();
        }

        return null;
    }

    private void listItems(final NotificareCallback<SortedSet<NotificareInboxItem>> callback) {
        // The clone hands the fetch its own Date instead of the newest item's timestamp object.
        fetchModifiedItems(getLastModified() != null ? (Date) getLastModified().clone() : null, 0, new NotificareCallback<List<NotificareInboxItem>>() {
            @Override
            public void onSuccess(List<NotificareInboxItem> modifiedItems) {
                // Each changed item goes through addItem, so it replaces any equal entry and is
                // also written to the database.
                for (NotificareInboxItem item : modifiedItems) {
                    NotificareInboxManager.this.addItem(item);
                }

                callback.onSuccess(NotificareInboxManager.this.items);
            }

            @Override
            public void onError(NotificareError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Refreshes the inbox with changes from the server.
     *
     * This method will fetch the changes since the latest item in the inbox,
     * and update the database and {@link LiveData} accordingly.
     */
    public void refresh() {
        // Does nothing unless the "inbox" service is enabled; results are only logged.
        if (Notificare.shared().hasServiceEnabled("inbox")) {
            listItems(new NotificareCallback<SortedSet<NotificareInboxItem>>() {
                @Override
                public void onSuccess(SortedSet<NotificareInboxItem> items) {
                    Log.i(TAG, "refreshed items from API");
                }

                @Override
                public void onError(NotificareError error) {
                    Log.e(TAG, "error refreshing inbox: " + error.getMessage());
                }
            });
        }
    }

    /**
     * Gets an observable container with the current inbox items.
     *
     * This container is updated when inbox changes are received, and
     * can be observed in activities and fragments.
     *
     * Be careful; components that observe only when in a "started" state
     * will not be notified of changes while in the background.
     */
    public LiveData<SortedSet<NotificareInboxItem>> getObservableItems() {
        return observableItems;
    }

    /**
     * Gets an observable container with the current inbox unread count.
     *
     * This container is updated when changes to the unread count are received, and
     * can be observed in activities and fragments.
     *
     * Be careful; components that observe only when in a "started" state
     * will not be notified of changes while in the background.
     */
    public LiveData<Integer> getObservableUnreadCount() {
        return observableUnreadCount;
    }

    /**
     * Collects all pages by recursion: with 45 changed items, skip 0 returns 20, skip 20 returns
     * 20, skip 40 returns 5 and stops; the inner calls hand back 5, then 25, and the outermost
     * call returns all 45.
     */
    private void fetchModifiedItems(Date lastModified, int skip, final NotificareCallback<List<NotificareInboxItem>> callback) {
        if (lastModified != null) {
            Log.d(TAG, "fetching modified items since " + lastModified.toString() + ", skipping " + skip);
        } else {
            Log.d(TAG, "fetching modified items without a date, skipping " + skip);
        }

        final List<NotificareInboxItem> tempList = new ArrayList<>();

        Notificare.shared().fetchInboxItems(lastModified, lastModified, skip, FETCH_INBOX_LIMIT, new NotificareCallback<List<NotificareInboxItem>>() {
            @Override
            public void onSuccess(List<NotificareInboxItem> modifiedItems) {
                // A null page is treated as the end, returning whatever was collected so far.
                if (modifiedItems == null) {
                    callback.onSuccess(tempList);
                    return;
                }

                tempList.addAll(modifiedItems);

                // A full page of 20 means more may follow, so the next page is fetched with skip
                // advanced by FETCH_INBOX_LIMIT.
                if (modifiedItems.size() < FETCH_INBOX_LIMIT) {
                    callback.onSuccess(tempList);
                } else {
                    Log.d(TAG, "more items to fetch");

                    // The nested call gathers every remaining page into its own list, so its
                    // result is appended once and the combined list is returned.
                    fetchModifiedItems(lastModified, skip + FETCH_INBOX_LIMIT, new NotificareCallback<List<NotificareInboxItem>>() {
                        @Override
                        public void onSuccess(List<NotificareInboxItem> moreItems) {
                            if (moreItems == null) {
                                callback.onSuccess(tempList);
                                return;
                            }

                            tempList.addAll(moreItems);

                            callback.onSuccess(tempList);
                        }

                        @Override
                        public void onError(NotificareError error) {
                            callback.onError(error);
                        }
                    });
                }
            }

            @Override
            public void onError(NotificareError error) {
                callback.onError(error);
            }
        });
    }


    /**
     * The limit argument appears only in the log; every request uses FETCH_INBOX_LIMIT.
     */
    private void fetchItems(int skip, int limit, final NotificareCallback<Boolean> callback) {
        Log.d(TAG, "fetching " + limit + " items, skipping " + skip);

        Notificare.shared().fetchInboxItems(skip, FETCH_INBOX_LIMIT, new NotificareCallback<List<NotificareInboxItem>>() {
            @Override
            public void onSuccess(List<NotificareInboxItem> fetchedItems) {
                for (NotificareInboxItem item : fetchedItems) {
                    // Items are added as each page arrives, not after paging ends.
                    NotificareInboxManager.this.addItem(item);
                }

                // With exactly 40 items on the server, pages of 20 and 20 are followed by an empty
                // page, which ends paging and reports true.
                if (fetchedItems.size() < FETCH_INBOX_LIMIT) {
                    callback.onSuccess(true);
                } else {
                    Log.d(TAG, "more items to fetch");
                    // The same callback is passed down, so only the last page's request reports
                    // success or an error.
                    NotificareInboxManager.this.fetchItems(skip + FETCH_INBOX_LIMIT, FETCH_INBOX_LIMIT, callback);
                }
            }

            @Override
            public void onError(NotificareError error) {
                callback.onError(error);
            }
        });
    }

    private void reload(final NotificareCallback<Boolean> callback) {
        // Memory and the cached count are cleared right away, while the database clear runs on a
        // background task.
        items.clear();
        deviceInboxItems.clear();

        deleteAll();

        unreadCount = 0;

        fetchItems(0, FETCH_INBOX_LIMIT, new NotificareCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean fetchedItems) {
                Log.i(TAG, "successfully reloaded from API");
            }

            @Override
            public void onError(NotificareError error) {
                Log.e(TAG, "error reloading from API: " + error.getMessage());
            }
        });
    }

    /**
     * Adds an item to the current inbox items.
     *
     * @param item the item to add
     */
    public void addItem(NotificareInboxItem item) {
        if (item == null) {
            return;
        }

        Log.d(TAG, "adding item " + item.getItemId() + " to inbox");

        // TreeSet.add keeps an existing equal element, so the old one is removed first to make the
        // new instance the stored one.
        if (items.contains(item)) {
            items.remove(item);
        }

        if (item.getItemId() != null) {
            deviceInboxItems.put(item.getItemId(), item);
        }

        items.add(item);

        // Persisting triggers the database observer, which rebuilds items from the stored rows.
        insert(item);
    }

    /**
     * Removes an item from the current inbox items.
     *
     * @param item the item to remove
     */
    public void removeItem(NotificareInboxItem item, NotificareCallback<Boolean> callback) {
        // A null item returns without invoking the callback.
        if (item == null) {
            return;
        }

        Log.d(TAG, "removing item " + item.getItemId() + " from inbox");

        // Check if we also need to remove it on the server
        if (item.getItemId() != null) {
            // The server delete comes first; local state is changed only after it succeeds, and on
            // error nothing local is touched.
            Notificare.shared().deleteInboxItem(item.getItemId(), new NotificareCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // Items with an id cancel by item id, while the local branch below cancels by
                    // notification id.
                    Notificare.shared().cancelNotification(item.getItemId());

                    items.remove(item);

                    deviceInboxItems.remove(item.getItemId());

                    delete(item);

                    callback.onSuccess(true);
                }

                @Override
                public void onError(NotificareError error) {
                    callback.onError(error);
                }
            });
        } else {
            // Just remove it locally
            Notificare.shared().cancelNotification(item.getNotification().getNotificationId());

            // An item without an id is absent from deviceInboxItems, so only the set and the
            // database are updated.
            items.remove(item);

            delete(item);

            callback.onSuccess(true);
        }
    }

    /**
     * Marks an inbox item as opened.
     *
     * @param item the item to mark as opened
     */
    public void markItem(NotificareInboxItem item, NotificareCallback<Boolean> callback) {
        // A null item is reported as success.
        if (item == null) {
            callback.onSuccess(true);
            return;
        }

        Log.d(TAG, "marking item " + item.getItemId() + " in inbox");

        // Mark it locally first
        item.setStatus(true);

        // Check if we also need to mark it on the server
        if (item.getItemId() != null) {
            // The passed item is already marked before this call, even if the server request later
            // fails.
            Notificare.shared().getEventLogger().logOpenNotification(item.getNotification().getNotificationId(), new NotificareCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // Cancel notification
                    Notificare.shared().cancelNotification(item.getNotification().getNotificationId());

                    // Also mark the device item as opened
                    NotificareInboxItem deviceItem = deviceInboxItems.get(item.getItemId());
                    // The indexed instance may be a different object from the one passed in, so it
                    // is marked and persisted separately.
                    if (deviceItem != null) {
                        deviceItem.setStatus(true);
                        update(deviceItem);
                    }

                    callback.onSuccess(true);
                }

                @Override
                public void onError(NotificareError error) {
                    callback.onError(error);
                }
            });
        } else {
            // When the set holds an item equal to item, tailSet starts at it, so that stored
            // instance is marked as well.
            List<NotificareInboxItem> itemList = new ArrayList<>(items.tailSet(item));
            if (itemList.size() > 0) {
                NotificareInboxItem deviceItem = itemList.get(0);
                deviceItem.setStatus(true);
            }
            Notificare.shared().cancelNotification(item.getNotification().getNotificationId());

            // The passed item, not the one taken from the set, is what gets persisted.
            update(item);

            callback.onSuccess(true);
        }
    }

    /**
     * Mark the given item in the current inbox list as read.
     *
     * @param item the item to open
     */
    public void markItemLocal(NotificareInboxItem item) {
        if (item == null) {
            return;
        }

        Log.d(TAG, "marking item " + item.getItemId() + " in inbox");

        // Mark it locally first
        item.setStatus(true);

        // Items with an id are also marked through the device item map
        if (item.getItemId() != null) {
            // Items with an id are handled by the string overload, which marks and persists the
            // indexed instance.
            markItemLocal(item.getItemId());
        } else {
            List<NotificareInboxItem> itemList = new ArrayList<>(items.tailSet(item));
            if (itemList.size() > 0) {
                NotificareInboxItem deviceItem = itemList.get(0);
                deviceItem.setStatus(true);
            }
            Notificare.shared().cancelNotification(item.getNotification().getNotificationId());

            update(item);
        }
    }

    /**
     * Mark the item with the given identifier read.
     *
     * @param itemId the identifier of the item to open
     */
    public void markItemLocal(String itemId) {
        // A null id, or an id not in the index, leaves everything unchanged.
        if (itemId == null) {
            return;
        }

        NotificareInboxItem item = deviceInboxItems.get(itemId);
        if (item != null) {
            // Mark it locally
            item.setStatus(true);

            // The notification is cancelled here only when auto-cancel is on.
            if (Notificare.shared().getAutoCancel()) {
                Notificare.shared().cancelNotification(item.getNotification().getNotificationId());
            }

            update(item);
        }
    }

    /**
     * Clears the inbox.
     */
    public void clearInbox(final NotificareCallback<Integer> callback) {
        // The server clear runs first; local data is dropped only after it succeeds.
        Notificare.shared().clearInbox(new NotificareCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The size is read before clearing, so an inbox of 7 items reports 7 to the
                // callback.
                int itemCount = items.size();
                items.clear();

                deviceInboxItems.clear();

                deleteAll();

                // Cancel all notifications
                Notificare.shared().cancelNotifications();

                // The cached count is reset here without posting to observableUnreadCount.
                unreadCount = 0;

                callback.onSuccess(itemCount);
            }

            @Override
            public void onError(NotificareError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * A live data implementation for the inbox.
     */
    private class InboxLiveData<T> extends MutableLiveData<T> {

        @Override
        protected void onActive() {
            // onActive runs when the container gains its first active observer, and the refresh is
            // skipped until the first database load has arrived.
            if (loaded) {
                refresh();
            }
        }
    }

    /*
     * Internal AsyncTasks
     */

    private static class LoadAsyncTask extends AsyncTask<Void, Void, List<InboxItemEntity>> {
        private InboxItemDao mAsyncTaskDao;

        LoadAsyncTask(InboxItemDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected List<InboxItemEntity> doInBackground(final Void... params) {
            // The returned list is handed to onPostExecute, which the anonymous subclass in load
            // overrides.
            return mAsyncTaskDao.getItems();
        }
    }

    private static class InsertAsyncTask extends AsyncTask<InboxItemEntity, Void, Void> {
        private InboxItemDao mAsyncTaskDao;

        InsertAsyncTask(InboxItemDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final InboxItemEntity... params) {
            // Only the first entity passed to execute is inserted.
            mAsyncTaskDao.insert(params[0]);
            return null;
        }
    }

    private static class UpdateAsyncTask extends AsyncTask<InboxItemEntity, Void, Void> {
        private InboxItemDao mAsyncTaskDao;

        UpdateAsyncTask(InboxItemDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final InboxItemEntity... params) {
            // Only the first entity passed to execute is updated.
            mAsyncTaskDao.update(params[0]);
            return null;
        }
    }

    private static class DeleteAsyncTask extends AsyncTask<InboxItemEntity, Void, Void> {
        private InboxItemDao mAsyncTaskDao;

        DeleteAsyncTask(InboxItemDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final InboxItemEntity... params) {
            // Only the first entity passed to execute is deleted.
            mAsyncTaskDao.delete(params[0]);
            return null;
        }
    }

    private static class DeleteAllAsyncTask extends AsyncTask<Void, Void, Void> {
        private InboxItemDao mAsyncTaskDao;

        DeleteAllAsyncTask(InboxItemDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            mAsyncTaskDao.deleteAll();
            return null;
        }
    }
}
