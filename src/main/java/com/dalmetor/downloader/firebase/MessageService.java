/*
 * Receives Firebase Cloud Messaging callbacks and only logs them. For each incoming message it
 * writes the sender, collapse key, message id, message type, recipient and every data key and
 * value through Logger. It keeps no state and starts no other work, and a new registration token
 * is handed straight to the base class.
 */
package com.dalmetor.downloader.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalmetor.network.util.Logger;

import java.util.Map;

public class MessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //获取数据

        final String from = remoteMessage.getFrom();
        Logger.info("From: " +from);
        final String collapseKey = remoteMessage.getCollapseKey();
        Logger.info("getCollapseKey: " + collapseKey);
        final String msgId = remoteMessage.getMessageId();
        Logger.info("getMessageId: " + msgId);
        final String msgType = remoteMessage.getMessageType();
        Logger.info("getMessageType: " + msgType);
        final String to = remoteMessage.getTo();
        Logger.info("to: " + to);

        final Map<String, String> attributes = remoteMessage.getData();
        // Each data entry is logged on its own line; a null map skips the loop.
        if (attributes != null) {
            for (String key : attributes.keySet()) {
                Logger.info("attribute: " + key + " = " + attributes.get(key));
            }
        }
        Logger.info("onMessageReceived ");

    }
    @Override
    public void onNewToken(String token){
        super.onNewToken(token);
    }
}
