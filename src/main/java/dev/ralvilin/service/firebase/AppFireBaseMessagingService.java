/*
 * Handles incoming Firebase messages for a logged-in user and routes them on the numeric type in
 * the data payload. Ordinary types are stored as an unopened notification row, the badge is
 * refreshed and NOTIFICATION_RECEIVER is broadcast. The message is then shown as a system
 * notification whose tap target comes from the click action. The verified-token-mismatch type
 * instead sets a preference flag. It then either broadcasts to the visible app's
 * VerifiedTokenUnMatchedReceiver or, when the app is hidden, posts a fixed re-login notification.
 * Messages with a missing or non-numeric type are dropped.
 */
package dev.ralvilin.service.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import dev.ralvilin.PacJobDetailActivity;
import dev.ralvilin.R;
import dev.ralvilin.SplashScreenActivity;
import dev.ralvilin.VehicleActivity;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.data.NotificationData;
import dev.ralvilin.manager.DbQueriesManager;
import dev.ralvilin.manager.UserManager;
import dev.ralvilin.receiver.VerifiedTokenUnMatchedReceiver;

import java.util.Map;

public class AppFireBaseMessagingService extends FirebaseMessagingService {

    /**
     * Values that a notification's click action is matched against to pick the screen opened on
     * tap.
     */
    public static final String CLICK_ACTION_SPLASH = "SPLASH";
    public static final String CLICK_ACTION_VEHICLE_MAP = "OPEN_VEHICLE_MAP";
    public static final String CLICK_ACTION_PACJOB_DETAIL = "OPEN_PACJOB_DETAIL";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Null for data-only messages. Ordinary types are then neither stored nor shown.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();

        try {
            // check isLoggedIn
            // check Type
            // Save Database
            //Generate Notification send it to OS

            if (UserManager.getInstance().isLoggedIn()) {
                if (data != null) {
                    String type = data.get(NotificationData.PAIR_KEY_TYPE);
                    // isDigitsOnly keeps letters out of parseInt. A digit string too long for an
                    // int still throws NumberFormatException, which the outer catch swallows.
                    if (!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type)) {
                        if (Integer.parseInt(type) != NotificationData.NOTIFICATION_TYPE_VERIFIED_TOKEN_UNMATCHED) {
                            // Saving first means the row with this message id exists before the
                            // notification that can open it is shown.
                            saveNotificationData(remoteMessage);
                            sendNotification(remoteMessage.getMessageId(), notification, data);
                        } else {
                            handleVerifiedTokenUnMatched(remoteMessage);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(String messageId, String title, String body, PendingIntent pendingIntent) {
        // The current time in milliseconds, cut to its low 32 bits, becomes the id, so later
        // notifications don't replace earlier ones. For example, 4294967297 ms becomes 1.
        int notificationId = Long.valueOf(DateUtils.getCurrentTimeInMillis()).intValue();

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);

        // Lights blink green for 1000 ms on and 300 ms off. VISIBILITY_PUBLIC shows the full
        // content on the lock screen.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setTicker(body)
                .setSound(notificationSound)
                .setContentInfo(title)
                .setLargeIcon(largeIcon)
                .setColor(getApplicationContext().getResources().getColor(R.color.colorPrimary))
                .setLights(Color.GREEN, 1000, 300)
                .setDefaults(Notification.DEFAULT_VIBRATE) // Vibrate
                .setPriority(4)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC) // Show Content
                .setSmallIcon(R.mipmap.ic_launcher); // Icon

        // Without a pending intent, tapping still dismisses the notification because of
        // auto-cancel, but opens nothing.
        if (BeanUtils.isNotEmpty(pendingIntent)) {
            mBuilder.setContentIntent(pendingIntent);
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (mNotificationManager != null) {
                // A null manager skips posting, but the log line below still runs.
                mNotificationManager.notify(notificationId, mBuilder.build());
            }
            AppUtils.logE("[DEVLOG] ===>  SEND NOTIFY TITLE:" + title + " BODY:" + body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(String messageId, RemoteMessage.Notification notification, Map<String, String> data) {
        // A click action builds a tap target only when it is non-empty.
        if (notification != null) {
            PendingIntent pendingIntent = null;
            String clickAction = notification.getClickAction();
            if (BeanUtils.isNotEmpty(clickAction)) {
                pendingIntent = getPendingIntentFromClickAction(messageId, notification, data);
            }

            sendNotification(messageId, notification.getTitle(), notification.getBody(), pendingIntent);
        }
    }

    /**
     * Copies every data entry into the extras as strings, and the message id, by which the opened
     * screen marks the stored row opened. PacJob detail needs PACJOB_ID and the vehicle map needs
     * OBJECT_ID. A missing id or an unknown action returns null.
     */
    private PendingIntent getPendingIntentFromClickAction(String messageId, RemoteMessage.Notification notification, Map<String, String> data) {
        String action = notification.getClickAction();
        PendingIntent pendingIntent = null;
        if (action != null) {
            Bundle bundle = new Bundle();
            // All data pairs, including the type, reach the opened activity as string extras.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            bundle.putString(AppConstant.BUNDLE_KEY_NOTIFICATION_MESSAGE_ID, messageId);

            Intent activityIntent = null;
            boolean isEmpty = false;
            switch (action) {
                case CLICK_ACTION_PACJOB_DETAIL:
                    isEmpty = TextUtils.isEmpty(data.get(NotificationData.PAIR_KEY_PACJOB_ID));
                    if (!isEmpty) {
                        activityIntent = new Intent(this, PacJobDetailActivity.class);
                    }
                    break;
                case CLICK_ACTION_VEHICLE_MAP:
                    isEmpty = TextUtils.isEmpty(data.get(NotificationData.PAIR_KEY_OBJECT_ID));
                    if (!isEmpty) {
                        activityIntent = new Intent(this, VehicleActivity.class);
                        // CLEAR_TOP reuses a VehicleActivity already in the task and closes the
                        // activities above it. The action tells the activity which click action
                        // opened it.
                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activityIntent.setAction(action);
                    }
                    break;
                case CLICK_ACTION_SPLASH:
                    // Splash needs no id, so it is always built.
                    activityIntent = new Intent(this, SplashScreenActivity.class);
                    break;
            }

            if (activityIntent != null) {
                activityIntent.putExtras(bundle);
                // FLAG_ONE_SHOT lets this pending intent fire only once. A request code of its own
                // keeps an earlier pending intent for the same screen, with its extras, from being
                // handed back instead.
                pendingIntent = PendingIntent.getActivity(this, Long.valueOf(DateUtils.getCurrentTimeInMillis()).intValue() /* Request code */, activityIntent, PendingIntent.FLAG_ONE_SHOT);
            }
        }
        return pendingIntent;
    }

    /**
     * Stores the notification as an unopened row tagged with the current user, then updates the
     * badge and broadcasts NOTIFICATION_RECEIVER.
     */
    private void saveNotificationData(RemoteMessage remoteMessage) {
        try {

            RemoteMessage.Notification notification = remoteMessage.getNotification();
            if (notification != null) {
                NotificationData notificationData = new NotificationData();
                notificationData.setSentTime(remoteMessage.getSentTime());
                notificationData.setReceivedTime(DateUtils.getCurrentTimeInMillis());
                notificationData.setTitle(notification.getTitle());
                notificationData.setDetail(notification.getBody());
                notificationData.setClickAction(notification.getClickAction());
                notificationData.setMessageId(remoteMessage.getMessageId());
                notificationData.setUsername(UserManager.getInstance().getUser());
                notificationData.setIsOpened(NotificationData.NOT_OPEN);

                if (remoteMessage.getData() != null) {
                    // The caller has already checked the type as digits. The whole data map is
                    // also kept as JSON in the paired data field.
                    notificationData.setType(Integer.parseInt(remoteMessage.getData().get(NotificationData.PAIR_KEY_TYPE)));
                    notificationData.setPairedData(new Gson().toJson(remoteMessage.getData()));
                }

                DbQueriesManager.getInstance().insertNotificationData(notificationData);
                DataUtils.updateBadgeCount();
                sendBroadcast(new Intent("NOTIFICATION_RECEIVER"));
            }
        } catch (Exception e) {
            // A failure here is printed and swallowed, so the caller still shows the notification.
            e.printStackTrace();
        }
    }

    private void handleVerifiedTokenUnMatched(RemoteMessage remoteMessage) {

        if (remoteMessage != null) {
            // The flag is stored before the visibility check, so it is set whether the broadcast
            // or the notification path follows.
            SharedPreferenceUtils.getInstance().setBooleanPreferences(AppConstant.PREF_KEY_USER_VERIFIED_TOKEN_IS_UNMATCHED, true);

            AppUtils.logE("[DEVLOG] ===> AAAA ");
            // When the app is visible, a broadcast lets a registered
            // VerifiedTokenUnMatchedReceiver show its dialog. Otherwise a system notification is
            // posted.
            if (AppUtils.isAppVisible(getApplicationContext())) {
                sendBroadcast(new Intent(VerifiedTokenUnMatchedReceiver.FILTER_ACTION_NAME));
                AppUtils.logE("[DEVLOG] ===> APP VISIBLE :: SEND BOARDCAST ");
            } else {
                AppUtils.logE("[DEVLOG] ===> APP NOT VISIBLE :: SEND NOTIFY ");
                RemoteMessage.Notification notification = remoteMessage.getNotification();
                if (notification != null) {
                    PendingIntent pendingIntent = null;
                    if (BeanUtils.isNotEmpty(notification.getClickAction())) {
                        pendingIntent = getPendingIntentFromClickAction(remoteMessage.getMessageId(), notification, remoteMessage.getData());
                    }
                    // The message's own title and body are replaced by fixed strings, while the
                    // tap target still comes from its click action.
                    sendNotification(remoteMessage.getMessageId(),
                            getString(R.string.title_alert),
                            getString(R.string.alert_some_data_changed_please_login_again),
                            pendingIntent
                    );
                }
            }
        }
    }
}
