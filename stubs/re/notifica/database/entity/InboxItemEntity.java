// Stand-in for the push SDK's Room entity of the `inbox` table; the notification is kept as JSON text.
package re.notifica.database.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.model.NotificareInboxItem;
import re.notifica.model.NotificareNotification;

@Entity(tableName = "inbox",
        indices = { @Index(value = "item_id", name = "item_id_index") })
public class InboxItemEntity {
    /**
     * The item id, or the notification id for an item that has none.
     */
    @ColumnInfo(name = "_id")
    @PrimaryKey
    @NonNull
    private String id;

    @ColumnInfo(name = "item_id")
    private String itemId;

    @ColumnInfo(name = "notification_json")
    private String notificationJSON;

    @ColumnInfo(name = "status")
    private Boolean status;

    @ColumnInfo(name = "timestamp")
    private Date timestamp;


    // Returns null when the notification cannot be written as JSON.
    public static InboxItemEntity from(NotificareInboxItem item) {
        try {
            InboxItemEntity entity = new InboxItemEntity();
            entity.setId(item.getItemId() != null ? item.getItemId() : item.getNotification().getNotificationId());
            entity.setItemId(item.getItemId());
            entity.setNotificationJSON(item.getNotification().toJSONObject().toString());
            entity.setStatus(item.getStatus());
            entity.setTimestamp(item.getTimestamp());
            return entity;
        } catch (JSONException ignored) { /* Ignored */ }
        return null;
    }

    // Returns null when the stored JSON cannot be read back.
    public NotificareInboxItem toInboxItem() {
        try {
            NotificareNotification notification = new NotificareNotification(new JSONObject(getNotificationJSON()));
            return new NotificareInboxItem(getItemId(), notification, getTimestamp(), Boolean.TRUE.equals(getStatus()));
        } catch (JSONException ignored) { /* Ignored */ }
        return null;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getNotificationJSON() {
        return notificationJSON;
    }

    public void setNotificationJSON(String json) {
        this.notificationJSON = json;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
