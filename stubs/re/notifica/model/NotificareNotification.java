// Stand-in for the push SDK's notification model, built from and saved as JSON.
package re.notifica.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NotificareNotification implements Parcelable {

    public static final String TYPE_ALERT = "alert";
    public static final String TYPE_PASSBOOK = "passbook";

    private String notificationId;
    private String type;
    private String title;
    private String message;
    private Map<String, String> extra = new HashMap<>();
    private List<NotificareAction> actions = new ArrayList<>();

    /**
     * Reads the keys id, type, title, message, extra (an object of strings) and actions (an array).
     */
    public NotificareNotification(JSONObject json) throws JSONException {
        this.notificationId = json.optString("id", null);
        this.type = json.optString("type", null);
        this.title = json.optString("title", null);
        this.message = json.optString("message", null);

        JSONObject extra = json.optJSONObject("extra");
        if (extra != null) {
            for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                String key = keys.next();
                this.extra.put(key, extra.getString(key));
            }
        }

        JSONArray actions = json.optJSONArray("actions");
        if (actions != null) {
            for (int i = 0; i < actions.length(); i++) {
                this.actions.add(new NotificareAction(actions.getJSONObject(i)));
            }
        }
    }

    private NotificareNotification(Parcel in) {
        this.notificationId = in.readString();
        this.type = in.readString();
        this.title = in.readString();
        this.message = in.readString();
        in.readMap(this.extra, NotificareNotification.class.getClassLoader());
        in.readTypedList(this.actions, NotificareAction.CREATOR);
    }

    /**
     * Only the six keys the constructor reads are written back, so a notification that the SDK
     * would carry with attachments loses them here. This also happens when it is stored through
     * InboxItemEntity and read back.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONArray actions = new JSONArray();
        for (NotificareAction action : this.actions) {
            actions.put(action.toJSONObject());
        }

        return new JSONObject()
                .put("id", notificationId)
                .put("type", type)
                .put("title", title)
                .put("message", message)
                .put("extra", new JSONObject(extra))
                .put("actions", actions);
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public List<NotificareAction> getActions() {
        return actions;
    }

    public static final Creator<NotificareNotification> CREATOR = new Creator<NotificareNotification>() {
        @Override
        public NotificareNotification createFromParcel(Parcel source) {
            return new NotificareNotification(source);
        }

        @Override
        public NotificareNotification[] newArray(int size) {
            return new NotificareNotification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(notificationId);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeMap(extra);
        dest.writeTypedList(actions);
    }
}
