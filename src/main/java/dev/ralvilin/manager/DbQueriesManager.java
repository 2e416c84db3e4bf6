/*
 * Singleton gateway to the local notification_data table through DatabaseHelper. Construction
 * creates the app and database directories and opens the database once, closing the helper
 * afterwards. Queries for the current user are built as SQL strings with the username
 * quote-escaped, while updates and deletes pass column-to-value maps to the helper. Read methods
 * print and swallow exceptions, returning an empty list, whereas write methods are synchronized on
 * the instance and let exceptions propagate. Transaction calls delegate to the helper and do
 * nothing if it is absent.
 */
package dev.ralvilin.manager;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.util.FilesUtils;
import dev.ralvilin.data.NotificationData;
import dev.ralvilin.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description    : Database Query Manager
 */
public class DbQueriesManager {
    /**
     * Created lazily on first getInstance call; the constructor is also public, and each new
     * instance repeats the directory and database setup.
     */
    private static DbQueriesManager instance;
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase db;

    public static DbQueriesManager getInstance() {
        if (instance == null) {
            instance = new DbQueriesManager();
        }
        return instance;
    }

    public DbQueriesManager() {
        initialTable();
    }

    /**
     * Creates the directories before opening the database so the database file has a place to
     * live; the finally block closes the helper even when opening fails.
     */
    private void initialTable() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(Contextor.getInstance().getContext());
        }

        if (databaseHelper != null) {
            try {
                FilesUtils.createDirectory(AppConstant.DIR_APP_ROOT);
                FilesUtils.createDirectory(AppConstant.DIR_APP_DB);
                databaseHelper.getReadableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                databaseHelper.close();
            }
        }
    }

    public boolean isInTransaction() {
        if (databaseHelper != null) {
            return databaseHelper.isInTransaction();
        }

        return false;
    }

    public void beginWriteTransaction() {
        if (databaseHelper != null) {
            databaseHelper.beginWriteTransaction();
        }
    }

    public void commitWriteTransaction() {
        if (databaseHelper != null) {
            // Marks the transaction as successful through the helper.
            databaseHelper.setTransactionSuccessful();
        }
    }

    public void rollBackWriteTransaction() {
        if (databaseHelper != null) {
            databaseHelper.setTransactionFailed();
        }
    }

    /**
     * Wraps a value for use as a literal in the parameter maps, e.g. abc becomes 'abc'; null
     * becomes the text 'null'.
     */
    public static String addSingleQuoteInString(String str) {
        return "\'" + str + "\'";
    }

    // Doubles single quotes so the value is safe inside a quoted SQL literal
    private static String escapeSqlString(String str) {
        // For example O'Neil becomes O''Neil, so the quote cannot end the literal early.
        return str == null ? null : str.replace("'", "''");
    }

    /**
     * Returns every row of the current user, newest id first; on any query error the result is an
     * empty list.
     */
    public List<NotificationData> getAllNotificationData(int limit) {
        String username = UserManager.getInstance().getUser();
        StringBuilder sbSQL = new StringBuilder();
        sbSQL.append("SELECT ").append("*");
        sbSQL.append(" FROM ").append("notification_data");
        sbSQL.append(" WHERE ").append("username").append(" = '").append(escapeSqlString(username)).append("' ");
        sbSQL.append(" ORDER BY ").append("id").append(" DESC");
        List<NotificationData> notificationDataItems = new ArrayList<>();

        try {
            notificationDataItems = databaseHelper.getListData(sbSQL.toString(), NotificationData.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return notificationDataItems;
    }

    public int countUnReadNotification() {
        Map<String, String> parameters = new HashMap<>();
        // The only condition passed is is_opened matching the not-opened flag, stored as its
        // decimal string.
        parameters.put("is_opened", Integer.toString(NotificationData.NOT_OPEN));
        return (int) databaseHelper.getCount("notification_data", parameters);
    }

    public List<NotificationData> getPacJobNotificationData(int limit) {
        String username = UserManager.getInstance().getUser();
        StringBuilder sbSQL = new StringBuilder();
        sbSQL.append("SELECT ").append("*");
        sbSQL.append(" FROM ").append("notification_data");
        sbSQL.append(" WHERE ").append("username").append(" = '").append(escapeSqlString(username)).append("' ");
        // The type constant is appended without quotes, so it is compared as a bare value.
        sbSQL.append(" AND ").append("type").append(" = ").append(NotificationData.NOTIFICATION_TYPE_PACJOB);
        sbSQL.append(" ORDER BY ").append("id").append(" DESC");
        List<NotificationData> notificationDataItems = new ArrayList<>();

        try {
            notificationDataItems = databaseHelper.getListData(sbSQL.toString(), NotificationData.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return notificationDataItems;
    }

    /**
     * Copies each field into its column and inserts one row; synchronized with the other writes on
     * this instance.
     */
    public synchronized void insertNotificationData(@NonNull NotificationData notificationData) throws Exception {
        ContentValues values = new ContentValues();
        values.put("message_id", notificationData.getMessageId());
        values.put("title", notificationData.getTitle());
        values.put("detail", notificationData.getDetail());
        values.put("username", notificationData.getUsername());
        values.put("paired_data", notificationData.getPairedData());
        values.put("click_action", notificationData.getClickAction());
        values.put("is_opened", notificationData.getIsOpened());
        values.put("received_time", notificationData.getReceivedTime());
        values.put("sent_time", notificationData.getSentTime());
        values.put("type", notificationData.getType());
        databaseHelper.insertData(values, "notification_data");
    }

    public synchronized void updateNotificationOpened(int id, boolean isOpened) throws Exception {
        ContentValues values = new ContentValues();
        Map<String, String> parameters = new HashMap<>();
        values.put("is_opened", Integer.toString(isOpened ? NotificationData.OPENED : NotificationData.NOT_OPEN));
        // The id is passed as a bare number string, while text keys such as message_id below are
        // escaped and quoted before being placed in the map.
        parameters.put("id", Integer.toString(id));
        databaseHelper.updateData(parameters, values, "notification_data");
    }

    public synchronized void updateNotificationOpenedByMessageId(String messageId, boolean isOpened) throws Exception {
        ContentValues values = new ContentValues();
        Map<String, String> parameters = new HashMap<>();
        values.put("is_opened", Integer.toString(isOpened ? NotificationData.OPENED : NotificationData.NOT_OPEN));
        parameters.put("message_id", addSingleQuoteInString(escapeSqlString(messageId)));
        databaseHelper.updateData(parameters, values, "notification_data");
    }

    /**
     * Deletes all notification rows of the given user, matching the quoted and escaped username.
     */
    public synchronized void deleteUserDatabase(String username) throws Exception {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("username", addSingleQuoteInString(escapeSqlString(username)));
        databaseHelper.deleteData(parameters, "notification_data");
    }
}
