// Stand-in for the push SDK's inbox item: one received notification with its time and read status.
package re.notifica.model;

import java.util.Date;

public class NotificareInboxItem {

    private String itemId;
    private NotificareNotification notification;
    private Date timestamp;
    private boolean status;

    /**
     * @param status true once the item has been opened
     */
    public NotificareInboxItem(String itemId, NotificareNotification notification, Date timestamp, boolean status) {
        this.itemId = itemId;
        this.notification = notification;
        this.timestamp = timestamp;
        this.status = status;
    }

    public String getItemId() {
        return itemId;
    }

    public NotificareNotification getNotification() {
        return notification;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * Items with an id are equal when their ids are; an item without an id equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return itemId != null && o instanceof NotificareInboxItem && itemId.equals(((NotificareInboxItem) o).itemId);
    }

    @Override
    public int hashCode() {
        return itemId != null ? itemId.hashCode() : System.identityHashCode(this);
    }
}
