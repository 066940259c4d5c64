// Stand-in for the push SDK's entry point and its push service. Nothing is sent anywhere: the
// device registration, user id, tags, preferred language and inbox are kept in memory, and every
// callback is answered on the main looper.
package re.notifica;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import re.notifica.app.DefaultIntentReceiver;
import re.notifica.model.NotificareInboxItem;
import re.notifica.util.Log;

public class Notificare {

    private static final String TAG = Notificare.class.getSimpleName();
    private static final String DEFAULT_CHANNEL = "notificare_channel_default";

    private static Notificare instance;

    private Context context;
    private Class<? extends DefaultIntentReceiver> intentReceiver;
    private boolean readyPosted;

    private boolean autoCancel;
    private boolean autoShow;
    private int smallIcon;
    private boolean allowOrientationChange;

    private boolean notificationsEnabled;
    private String deviceId;
    private String userId;
    private String preferredLanguage;
    private final Set<String> tags = new LinkedHashSet<>();
    private final List<NotificareInboxItem> inbox = new ArrayList<>();
    private final EventLogger eventLogger = new EventLogger();

    public static synchronized Notificare shared() {
        if (instance == null) {
            instance = new Notificare();
        }
        return instance;
    }

    /**
     * Starts the session of this process: what the stand-in holds lives in memory only, so a
     * launch begins with no registration, tags or inbox.
     */
    public void launch(Context context) {
        this.context = context.getApplicationContext();
        readyPosted = false;
        notificationsEnabled = false;
        deviceId = null;
        userId = null;
        preferredLanguage = null;
        tags.clear();
        inbox.clear();
        eventLogger.events.clear();
        postReady();
    }

    public void setIntentReceiver(Class<? extends DefaultIntentReceiver> intentReceiver) {
        this.intentReceiver = intentReceiver;
        postReady();
    }

    /**
     * Once launched and given a receiver, tells a new instance of the receiver that the SDK is
     * ready, from the main looper, so after the caller's own set-up has returned.
     */
    private void postReady() {
        if (context != null && intentReceiver != null && !readyPosted) {
            readyPosted = true;
            final Class<? extends DefaultIntentReceiver> receiver = intentReceiver;
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    receiver.getDeclaredConstructor().newInstance().onReady();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create intent receiver " + receiver.getName(), e);
                }
            });
        }
    }

    private static <T> void answer(NotificareCallback<T> callback, T result) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result));
    }

    public Context getApplicationContext() {
        return context;
    }

    public String getApplicationName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The stand-in's service offers the inbox only.
     */
    public boolean hasServiceEnabled(String service) {
        return "inbox".equals(service);
    }

    public void createDefaultChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager().createNotificationChannel(
                    new NotificationChannel(DEFAULT_CHANNEL, getApplicationName(), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Notifications are tagged with their notification id.
     */
    public void cancelNotification(String notificationId) {
        notificationManager().cancel(notificationId, 0);
    }

    public void cancelNotifications() {
        notificationManager().cancelAll();
    }

    public void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    public boolean getAutoCancel() {
        return autoCancel;
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setAllowOrientationChange(boolean allowOrientationChange) {
        this.allowOrientationChange = allowOrientationChange;
    }

    public void enableNotifications() {
        notificationsEnabled = true;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    /**
     * Sets the user the device is registered with by the next registerDevice.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Answers the device id, the same one until the device is unregistered.
     */
    public void registerDevice(NotificareCallback<String> callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        Log.d(TAG, "device " + deviceId + " registered for user " + userId);
        answer(callback, deviceId);
    }

    public void unregisterDevice(NotificareCallback<Boolean> callback) {
        deviceId = null;
        userId = null;
        tags.clear();
        answer(callback, true);
    }

    public void addDeviceTags(List<String> tags, NotificareCallback<Boolean> callback) {
        this.tags.addAll(tags);
        answer(callback, true);
    }

    public void removeDeviceTag(String tag, NotificareCallback<Boolean> callback) {
        tags.remove(tag);
        answer(callback, true);
    }

    public Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }

    public void updatePreferredLanguage(String language, NotificareCallback<Boolean> callback) {
        preferredLanguage = language;
        answer(callback, true);
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    /**
     * The items the stand-in's service holds for this device; nothing sends it any, so a test adds
     * them here.
     */
    public List<NotificareInboxItem> getInbox() {
        return inbox;
    }

    /**
     * Answers a page of the items newer than both dates (a null date selects all), newest first.
     */
    public void fetchInboxItems(Date since, Date modifiedSince, int skip, int limit, NotificareCallback<List<NotificareInboxItem>> callback) {
        List<NotificareInboxItem> items = new ArrayList<>();
        for (NotificareInboxItem item : inbox) {
            if ((since == null || item.getTimestamp().after(since)) && (modifiedSince == null || item.getTimestamp().after(modifiedSince))) {
                items.add(item);
            }
        }
        Collections.sort(items, (i1, i2) -> i2.getTimestamp().compareTo(i1.getTimestamp()));
        answer(callback, new ArrayList<>(items.subList(Math.min(skip, items.size()), Math.min(skip + limit, items.size()))));
    }

    public void fetchInboxItems(int skip, int limit, NotificareCallback<List<NotificareInboxItem>> callback) {
        fetchInboxItems(null, null, skip, limit, callback);
    }

    public void deleteInboxItem(String itemId, NotificareCallback<Boolean> callback) {
        inbox.removeIf(item -> itemId.equals(item.getItemId()));
        answer(callback, true);
    }

    public void clearInbox(NotificareCallback<Boolean> callback) {
        inbox.clear();
        answer(callback, true);
    }

    public EventLogger getEventLogger() {
        return eventLogger;
    }

    /**
     * Keeps the events logged in this session, as "open:" or "influenced:" and the notification id.
     */
    public static class EventLogger {

        private final List<String> events = new ArrayList<>();

        public void logOpenNotification(String notificationId) {
            events.add("open:" + notificationId);
        }

        public void logOpenNotification(String notificationId, NotificareCallback<Boolean> callback) {
            logOpenNotification(notificationId);
            answer(callback, true);
        }

        public void logOpenNotificationInfluenced(String notificationId) {
            events.add("influenced:" + notificationId);
        }

        public List<String> getEvents() {
            return Collections.unmodifiableList(events);
        }
    }
}
