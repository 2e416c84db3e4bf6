/*
 * Maps one row of the notification_data table to a Java object. It holds the table and column
 * names, the int codes kept in the type and is_opened columns, and the keys used inside the paired
 * data text. onBind fills every field from a Cursor already placed on a row.
 * DatabaseHelper.getListData and getData build instances by reflection and then call onBind once
 * per row, so the class must keep a no-argument constructor; here it is the implicit public one.
 */
package dev.ralvilin.data;

import android.database.Cursor;

import dev.ralvilin.db.DbCursorHolder;

public class NotificationData implements DbCursorHolder {

    public static final String TABLE_NAME = "notification_data";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_MESSAGE_ID = "message_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DETAIL = "detail";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_CLICK_ACTION = "click_action";
    public static final String COLUMN_IS_OPENED = "is_opened";
    public static final String COLUMN_PAIRED_DATA = "paired_data";
    public static final String COLUMN_RECEIVED_TIME = "received_time";
    public static final String COLUMN_SENT_TIME = "sent_time";
    public static final String COLUMN_TYPE = "type";

    /**
     * Codes stored in the type column; each row carries one of these four values.
     */
    public static final int NOTIFICATION_TYPE_VEHICLE = 1;
    public static final int NOTIFICATION_TYPE_PACJOB = 2;
    public static final int NOTIFICATION_TYPE_REPORT = 3;
    public static final int NOTIFICATION_TYPE_VERIFIED_TOKEN_UNMATCHED = 4;

    /**
     * is_opened is stored as an int, with 0 for unopened and 1 for opened, not as a boolean.
     */
    public static final int NOT_OPEN = 0;
    public static final int OPENED = 1;

    /**
     * Key names for entries inside the paired data text. This class keeps that text only as a raw
     * String and never reads these keys itself.
     */
    public static final String PAIR_KEY_OBJECT_ID = "OBJECT_ID";
    public static final String PAIR_KEY_TYPE = "TYPE";
    public static final String PAIR_KEY_PACJOB_ID = "PACJOB_ID";

    private int id;
    private String messageId;
    private String title;
    private String detail;
    private String username;
    private String clickAction;
    private String pairedData;
    /**
     * Kept as a raw int so it can be compared with NOT_OPEN and OPENED.
     */
    private int isOpened;
    private long receivedTime;
    private long sentTime;
    private int type;

    /**
     * Each column is looked up by name, so the query behind the cursor must select all eleven
     * columns. getColumnIndex returns -1 for a column that is not in the result, and the getter is
     * then called with that invalid index. The order of the columns in the SELECT does not matter.
     */
    @Override
    public void onBind(Cursor cursor) {
        this.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
        this.setMessageId(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_ID)));
        this.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
        this.setDetail(cursor.getString(cursor.getColumnIndex(COLUMN_DETAIL)));
        this.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME)));
        this.setClickAction(cursor.getString(cursor.getColumnIndex(COLUMN_CLICK_ACTION)));
        this.setPairedData(cursor.getString(cursor.getColumnIndex(COLUMN_PAIRED_DATA)));
        this.setIsOpened(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_OPENED)));
        this.setReceivedTime(cursor.getLong(cursor.getColumnIndex(COLUMN_RECEIVED_TIME)));
        this.setSentTime(cursor.getLong(cursor.getColumnIndex(COLUMN_SENT_TIME)));
        this.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPairedData() {
        return pairedData;
    }

    public void setPairedData(String pairedData) {
        this.pairedData = pairedData;
    }

    /**
     * Returns the stored code itself, which callers compare against NOT_OPEN or OPENED.
     */
    public int getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(int isOpened) {
        this.isOpened = isOpened;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public String getClickAction() {
        return clickAction;
    }

    public void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
