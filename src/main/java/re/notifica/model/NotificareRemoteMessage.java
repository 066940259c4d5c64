/*
 * Wraps a Firebase push message in a typed model that Android components can pass around as a
 * Parcelable. The static from method checks the data map's x-sender entry and only then runs the
 * RemoteMessage constructor. That constructor maps known snake_case data keys onto fields and
 * collects every other key except x-sender into the extra map. writeToParcel packs all fields into
 * one Bundle under the camelCase key constants, and the Parcel constructor, reached through
 * CREATOR, reads that Bundle back, so the two must stay in step key by key.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificareRemoteMessage implements Parcelable {

    /**
     * Bundle keys shared by writeToParcel and the Parcel constructor; changing one changes the
     * parcel layout for both sides. They are separate from the snake_case keys of the push data
     * map.
     */
    private static String SENT_TIME_KEY = "sentTime";
    private static String COLLAPSE_KEY_KEY = "collapseKey";
    private static String TTL_KEY = "ttl";
    private static String MESSAGE_ID_KEY = "messageId";
    private static String EXTRA_KEY = "extra";
    private static String SYSTEM_KEY = "system";
    private static String SYSTEM_TYPE_KEY = "systemType";
    private static String NOTIFY_KEY = "notify";
    private static String ALERT_KEY = "alert";
    private static String ALERT_TITLE_KEY = "alertTitle";
    private static String ALERT_SUBTITLE_KEY = "alertSubtitle";
    private static String ID_KEY = "id";
    private static String INBOX_ITEM_ID_KEY = "inboxItemid";
    private static String NOTIFICATION_ID_KEY = "notificationId";
    private static String ATTACHMENT_KEY = "attachment";
    private static String SOUND_KEY = "sound";
    private static String LIGHTS_COLOR_KEY = "lightsColor";
    private static String LIGHTS_ON_KEY = "lightsOn";
    private static String LIGHTS_OFF_KEY = "lightsOff";
    private static String ACTION_CATEGORY_KEY = "actionCategory";
    private static String NOTIFICATION_CHANNEL_KEY = "notificationChannel";

    /**
     * Message metadata copied from the RemoteMessage itself rather than from its data map.
     */
    private long sentTime;
    private String collapseKey;
    private int ttl;
    private String messageId;
    /**
     * Holds every data entry that has no field of its own; neither constructor leaves it null, and
     * it is empty when nothing is left over.
     */
    private Map<String, String> extra;

    /**
     * Starts as false, so a push without a system key reads as a non-system message; the Parcel
     * path overwrites it with the Bundle value, which also defaults to false.
     */
    private Boolean system = false;
    private String systemType;
    /**
     * Starts as false, so a push without a notify key does not ask to notify.
     */
    private Boolean notify = false;
    private String alert;
    private String alertTitle;
    private String alertSubtitle;
    private String id;
    private String inboxItemId;
    private String notificationId;
    private NotificareAttachment attachment;
    private String sound;
    private String lightsColor;
    /**
     * Stays 0 when the push omits the value or sends something that is not an integer.
     */
    private int lightsOn;
    private int lightsOff;
    private String actionCategory;
    private String notificationChannel;


    public NotificareRemoteMessage(Parcel parcel) {
        // Expects exactly one Bundle, as written by writeToParcel; the class loader is passed so
        // the nested attachment Parcelable can be rebuilt.
        Bundle bundle = parcel.readBundle(NotificareRemoteMessage.class.getClassLoader());

        this.sentTime = bundle.getLong(SENT_TIME_KEY);
        this.collapseKey = bundle.getString(COLLAPSE_KEY_KEY);
        this.ttl = bundle.getInt(TTL_KEY);
        this.messageId = bundle.getString(MESSAGE_ID_KEY);

        // Rebuilds the map from the nested Bundle; if that Bundle is missing, the map stays empty
        // rather than null.
        this.extra = new HashMap<>();
        Bundle extra = bundle.getBundle(EXTRA_KEY);
        if (extra != null) {
            for (String key : extra.keySet()) {
                this.extra.put(key, extra.getString(key));
            }
        }

        // getBoolean and getInt return false and 0 for absent keys, and getString returns null,
        // which matches the field defaults of the push path.
        this.system = bundle.getBoolean(SYSTEM_KEY);
        this.systemType = bundle.getString(SYSTEM_TYPE_KEY);
        this.notify = bundle.getBoolean(NOTIFY_KEY);
        this.alert = bundle.getString(ALERT_KEY);
        this.alertTitle = bundle.getString(ALERT_TITLE_KEY);
        this.alertSubtitle = bundle.getString(ALERT_SUBTITLE_KEY);
        this.id = bundle.getString(ID_KEY);
        this.inboxItemId = bundle.getString(INBOX_ITEM_ID_KEY);
        this.notificationId = bundle.getString(NOTIFICATION_ID_KEY);
        this.attachment = bundle.getParcelable(ATTACHMENT_KEY);
        this.sound = bundle.getString(SOUND_KEY);
        this.lightsColor = bundle.getString(LIGHTS_COLOR_KEY);
        this.lightsOn = bundle.getInt(LIGHTS_ON_KEY);
        this.lightsOff = bundle.getInt(LIGHTS_OFF_KEY);
        this.actionCategory = bundle.getString(ACTION_CATEGORY_KEY);
        this.notificationChannel = bundle.getString(NOTIFICATION_CHANNEL_KEY);
    }

    public NotificareRemoteMessage(RemoteMessage remoteMessage) {
        // Only the data map is scanned; each key is handled on its own, so the order of keys does
        // not change the result.
        Map<String, String> data = remoteMessage.getData();

        this.extra = new HashMap<>();

        this.sentTime = remoteMessage.getSentTime();
        this.collapseKey = remoteMessage.getCollapseKey();
        this.ttl = remoteMessage.getTtl();
        this.messageId = remoteMessage.getMessageId();

        for (String key : data.keySet()) {
            switch (key) {
                case "system":
                    // parseBoolean accepts only true in any letter case, so a system value of 1
                    // gives false, unlike notify below.
                    this.system = Boolean.parseBoolean(data.get("system"));
                    break;

                case "systemType":
                    this.systemType = data.get("systemType");
                    break;

                case "notify":
                    // Accepts either 1 or true. For example, notify=1 and notify=TRUE both give
                    // true, while notify=0 or notify=yes give false.
                    this.notify = data.get("notify").equals("1") || Boolean.parseBoolean(data.get("notify"));
                    break;

                case "alert":
                    this.alert = data.get("alert");
                    break;

                case "alert_title":
                    this.alertTitle = data.get("alert_title");
                    break;

                case "alert_subtitle":
                    this.alertSubtitle = data.get("alert_subtitle");
                    break;

                case "id":
                    this.id = data.get("id");
                    break;

                case "inbox_item_id":
                    this.inboxItemId = data.get("inbox_item_id");
                    break;

                case "notification_id":
                    this.notificationId = data.get("notification_id");
                    break;

                case "attachment":
                    try {
                        // The attachment arrives as a JSON string; if it does not parse, the
                        // exception is dropped and the attachment stays null.
                        this.attachment = new NotificareAttachment(new JSONObject(data.get("attachment")));
                    } catch (JSONException ignored) { }
                    break;

                case "sound":
                    this.sound = data.get("sound");
                    break;

                case "lights_color":
                    this.lightsColor = data.get("lights_color");
                    break;

                case "lights_on":
                    try {
                        // A value such as 5a fails parseInt, so lightsOn keeps its default of 0.
                        this.lightsOn = Integer.parseInt(data.get("lights_on"));
                    } catch (NumberFormatException ignored) { }
                    break;

                case "lights_off":
                    try {
                        // Same as lights_on: a value that does not parse leaves lightsOff at 0.
                        this.lightsOff = Integer.parseInt(data.get("lights_off"));
                    } catch (NumberFormatException ignored) { }
                    break;

                case "action_category":
                    this.actionCategory = data.get("action_category");
                    break;

                case "notification_channel":
                    this.notificationChannel = data.get("notification_channel");
                    break;

                // The sender marker is only checked by isMessageFromNotificare and is kept out of
                // extra.
                case "x-sender":
                    // do nothing
                    break;

                default:
                    // Any key not named above, such as a custom field, is kept unchanged in extra.
                    this.extra.put(key, data.get(key));
                    break;
            }
        }
    }

    public int getTtl() {
        return this.ttl;
    }

    public long getSentTime() {
        return this.sentTime;
    }

    public String getCollapseKey() {
        return this.collapseKey;
    }

    public Boolean isSystem() {
        return this.system;
    }

    public String getSystemType() {
        return this.systemType;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public Boolean shouldNotify() {
        return this.notify;
    }

    public String getAlert() {
        return this.alert;
    }

    public String getAlertTitle() {
        return this.alertTitle;
    }

    public String getAlertSubtitle() {
        return this.alertSubtitle;
    }

    public String getId() {
        return this.id;
    }

    public String getInboxItemId() {
        return this.inboxItemId;
    }

    public String getNotificationId() {
        return this.notificationId;
    }

    public NotificareAttachment getAttachment() {
        return this.attachment;
    }

    public String getSound() {
        return this.sound;
    }

    public String getLightsColor() {
        return this.lightsColor;
    }

    public int getLightsOn() {
        return this.lightsOn;
    }

    public int getLightsOff() {
        return this.lightsOff;
    }

    public String getActionCategory() {
        return this.actionCategory;
    }

    public String getNotificationChannel() {
        return this.notificationChannel;
    }

    public Map<String, String> getExtra() {
        return this.extra;
    }

    /**
     * True only when the data map holds x-sender with exactly the value notificare; case matters,
     * so Notificare gives false.
     */
    public static Boolean isMessageFromNotificare(RemoteMessage message) {
        Map<String, String> data = message.getData();
        return (data.containsKey("x-sender") && data.get("x-sender").equals("notificare"));
    }

    /**
     * Returns null for pushes from other senders, so callers must check the result before using
     * it.
     */
    public static NotificareRemoteMessage from(RemoteMessage remoteMessage) {
        if (isMessageFromNotificare(remoteMessage)) {
            return new NotificareRemoteMessage(remoteMessage);
        }

        return null;
    }

    /**
     * Android uses this to rebuild instances from a Parcel; createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Creator<NotificareRemoteMessage> CREATOR = new Creator<NotificareRemoteMessage>() {
        @Override
        public NotificareRemoteMessage[] newArray(int size) {
            return new NotificareRemoteMessage[size];
        }

        @Override
        public NotificareRemoteMessage createFromParcel(Parcel source) {
            return new NotificareRemoteMessage(source);
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All fields go into one Bundle, so the reading side fetches them by key instead of by
        // position.
        Bundle bundle = new Bundle();

        bundle.putLong(SENT_TIME_KEY, this.getSentTime());
        bundle.putString(COLLAPSE_KEY_KEY, this.getCollapseKey());
        bundle.putInt(TTL_KEY, this.getTtl());
        bundle.putString(MESSAGE_ID_KEY, this.getMessageId());

        // extra is flattened into a nested Bundle of strings; a null map is written as an empty
        // Bundle, which the reader turns back into an empty map.
        Bundle extra = new Bundle();
        if (this.getExtra() != null) {
            for (String key : this.getExtra().keySet()) {
                extra.putString(key, this.getExtra().get(key));
            }
        }
        bundle.putBundle(EXTRA_KEY, extra);

        // system and notify are stored as primitive booleans, so the reader gets false for either
        // one when it is absent.
        bundle.putBoolean(SYSTEM_KEY, this.isSystem());
        bundle.putString(SYSTEM_TYPE_KEY, this.getSystemType());

        bundle.putBoolean(NOTIFY_KEY, this.shouldNotify());
        bundle.putString(ALERT_KEY, this.getAlert());
        bundle.putString(ALERT_TITLE_KEY, this.getAlertTitle());
        bundle.putString(ALERT_SUBTITLE_KEY, this.getAlertSubtitle());

        bundle.putString(ID_KEY, this.getId());
        bundle.putString(INBOX_ITEM_ID_KEY, this.getInboxItemId());
        bundle.putString(NOTIFICATION_ID_KEY, this.getNotificationId());
        // The attachment is stored as a nested Parcelable, which is why the reader passes a class
        // loader.
        bundle.putParcelable(ATTACHMENT_KEY, this.getAttachment());

        bundle.putString(SOUND_KEY, this.getSound());
        bundle.putString(LIGHTS_COLOR_KEY, this.getLightsColor());
        bundle.putInt(LIGHTS_ON_KEY, this.getLightsOn());
        bundle.putInt(LIGHTS_OFF_KEY, this.getLightsOff());

        bundle.putString(ACTION_CATEGORY_KEY, this.getActionCategory());
        bundle.putString(NOTIFICATION_CHANNEL_KEY, this.getNotificationChannel());

        dest.writeBundle(bundle);
    }
}
