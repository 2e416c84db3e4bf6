// Stand-in for Firebase Cloud Messaging's RemoteMessage: holds the id, sent time, data map and
// optional notification part given to its constructor.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String messageId;
    private final long sentTime;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String messageId, long sentTime, Map<String, String> data, Notification notification) {
        this.messageId = messageId;
        this.sentTime = sentTime;
        this.data = data;
        this.notification = notification;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getSentTime() {
        return sentTime;
    }

    /**
     * This returns the map given to the constructor, which may be null, while Firebase always
     * returns a map.
     */
    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;
        private final String clickAction;

        public Notification(String title, String body, String clickAction) {
            this.title = title;
            this.body = body;
            this.clickAction = clickAction;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }
    }
}
