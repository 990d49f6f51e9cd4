package com.dalmetor.downloader.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalmetor.network.util.Logger;

import java.util.Map;

/**
 * Only logs the incoming message's header fields and data entries. Nothing is displayed, stored or
 * forwarded.
 */
public class MessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //获取数据

        final String from = remoteMessage.a();
        Logger.info("From: " +from);
        final String collapseKey = remoteMessage.d();
        Logger.info("getCollapseKey: " + collapseKey);
        final String msgId = remoteMessage.e();
        Logger.info("getMessageId: " + msgId);
        final String msgType = remoteMessage.f();
        Logger.info("getMessageType: " + msgType);
        final String to = remoteMessage.b();
        Logger.info("to: " + to);

        final Map<String, String> attributes = remoteMessage.c();
        // The data map is null-checked. Without entries, only the header fields above are logged.
        if (attributes != null) {
            for (String key : attributes.keySet()) {
                Logger.info("attribute: " + key + " = " + attributes.get(key));
            }
        }
        Logger.info("onMessageReceived ");

    }
    @Override
    public void a(String value){
        super.a(value);
    }
}
