// Stand-in for Firebase's RemoteMessage (not served): the fields of a message read from the
// extras of the intent that delivered it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    /**
     * The sender (getFrom).
     */
    public String a() {
        return extras.getString("from");
    }

    /**
     * The recipient (getTo).
     */
    public String b() {
        return extras.getString("google.to");
    }

    /**
     * The data entries (getData): every string extra that is not a header field.
     */
    @SuppressWarnings("deprecation")
    public Map<String, String> c() {
        final Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            final Object value = extras.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.equals("from")
                    && !key.equals("collapse_key") && !key.equals("message_type")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /**
     * The collapse key (getCollapseKey).
     */
    public String d() {
        return extras.getString("collapse_key");
    }

    /**
     * The message id (getMessageId).
     */
    public String e() {
        return extras.getString("google.message_id");
    }

    /**
     * The message type (getMessageType).
     */
    public String f() {
        return extras.getString("message_type");
    }
}
