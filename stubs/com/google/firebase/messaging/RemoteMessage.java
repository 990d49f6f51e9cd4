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
     * The sender.
     */
    public String getFrom() {
        return extras.getString("from");
    }

    /**
     * The recipient.
     */
    public String getTo() {
        return extras.getString("google.to");
    }

    /**
     * The data entries: every string extra that is not a header field.
     */
    @SuppressWarnings("deprecation")
    public Map<String, String> getData() {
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
     * The collapse key.
     */
    public String getCollapseKey() {
        return extras.getString("collapse_key");
    }

    /**
     * The message id.
     */
    public String getMessageId() {
        return extras.getString("google.message_id");
    }

    /**
     * The message type.
     */
    public String getMessageType() {
        return extras.getString("message_type");
    }
}
