/*
 * Checks how the SDK reads a push message and a time-of-day range, and that both survive a trip
 * through a Parcel. A message is built as the bundle the platform hands over, and it is read into
 * the SDK's own type only when its sender matches. It is then parcelled before every field is
 * checked. The range is read from JSON, parcelled and written back to JSON.
 */
package re.notifica.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the SDK reads from a push message and from a time-of-day range, and hands on in a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificarePayloadTest {

    private static <T extends Parcelable> T parcelled(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is reset to 0 before the creator reads.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    private static RemoteMessage push(String sender) {
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "0:1700");
        bundle.putLong("google.sent_time", 1700000000000L);
        bundle.putString("google.ttl", "3600");
        bundle.putString("collapse_key", "be.alrator");
        // x-sender decides whether the SDK takes the message at all.
        bundle.putString("x-sender", sender);
        String[] data = {"id", "p1", "notification_id", "n1", "inbox_item_id", "i1", "alert", "Refund paid",
                "alert_title", "Refunds", "notify", "1", "system", "false", "sound", "default", "lights_on", "500",
                "lights_off", "x", "action_category", "c1", "notification_channel", "ch", "screen", "reimbursements",
                "attachment", "{\"mimeType\":\"image/png\",\"uri\":\"https://a/b.png\"}"};
        // The array holds key, value pairs, so the loop steps by two and puts each pair in as a
        // string.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void pushFromTheServiceIsReadAndParcelled() {
        NotificareRemoteMessage message = parcelled(NotificareRemoteMessage.from(push("notificare")), NotificareRemoteMessage.CREATOR);
        assertEquals("0:1700", message.getMessageId());
        assertEquals(1700000000000L, message.getSentTime());
        // Numeric and flag fields arrive as strings: ttl "3600" becomes 3600, notify "1" becomes
        // true and system "false" becomes false. lights_off "x" is not a number and comes back as
        // 0.
        assertEquals(3600, message.getTtl());
        assertEquals("be.alrator", message.getCollapseKey());
        assertEquals("p1", message.getId());
        assertEquals("n1", message.getNotificationId());
        assertEquals("i1", message.getInboxItemId());
        assertEquals("Refund paid", message.getAlert());
        assertEquals("Refunds", message.getAlertTitle());
        assertTrue(message.shouldNotify());
        assertFalse(message.isSystem());
        assertEquals("default", message.getSound());
        assertEquals(500, message.getLightsOn());
        assertEquals(0, message.getLightsOff());
        assertEquals("c1", message.getActionCategory());
        assertEquals("ch", message.getNotificationChannel());
        assertNotNull(message.getAttachment());
        // Of all the data keys, only screen is left in the extra map; the keys read into fields
        // above are not in it.
        assertEquals(Collections.singletonMap("screen", "reimbursements"), message.getExtra());
    }

    @Test
    public void pushFromAnotherSenderIsLeft() {
        assertNull(NotificareRemoteMessage.from(push("other")));
        // An empty bundle, with no sender at all, is also refused.
        assertNull(NotificareRemoteMessage.from(new RemoteMessage(new Bundle())));
    }

    @Test
    public void timeOfDayRangeGoesThroughJsonAndParcel() throws JSONException {
        NotificareTimeOfDayRange range = new NotificareTimeOfDayRange(new JSONObject("{\"start\":\"08:00\",\"end\":\"18:30\"}"));
        // The JSON is rebuilt from its string, so the check reads what toJSONObject serialises.
        JSONObject json = new JSONObject(parcelled(range, NotificareTimeOfDayRange.CREATOR).toJSONObject().toString());
        assertEquals("08:00", json.getString("start"));
        assertEquals("18:30", json.getString("end"));
    }

    @Test
    public void timeOfDayRangeNeedsBothEnds() {
        // A missing end and a null start must each throw; fail names any input that did not.
        for (String json : new String[] {"{\"start\":\"08:00\"}", "{\"start\":null,\"end\":\"18:30\"}"}) {
            try {
                new NotificareTimeOfDayRange(new JSONObject(json));
                fail(json);
            } catch (JSONException expected) {
            }
        }
    }
}
