// Stand-in for the Firebase push message: a holder of the fields that a push brings, built from
// the Bundle that carries them ("google.message_id", "google.sent_time", "google.ttl",
// "collapse_key", the rest being the data).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();
    private final String messageId;
    private final long sentTime;
    private final int ttl;
    private final String collapseKey;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Here keys under "gcm." and the "from" key still land in the data, and values of any
            // type are kept as text; the real getData leaves those keys out.
            if (value != null && !key.startsWith("google.") && !key.equals("collapse_key")) {
                data.put(key, value.toString());
            }
        }
        messageId = bundle.getString("google.message_id");
        sentTime = number(bundle, "google.sent_time");
        ttl = (int) number(bundle, "google.ttl");
        collapseKey = bundle.getString("collapse_key");
    }

    /**
     * A number field may come as a number or as its text; a missing one is 0.
     */
    private static long number(Bundle bundle, String key) {
        Object value = bundle.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Text that is not a number throws NumberFormatException here, from the constructor; the
        // real getters log it and give 0.
        return value == null ? 0 : Long.parseLong(value.toString());
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public int getTtl() {
        return ttl;
    }

    public String getCollapseKey() {
        return collapseKey;
    }
}
