/*
 * Turns incoming FCM data messages into system notifications. onMessageReceived picks the title
 * and content, optionally localized from a JSON "locale" field by the SDK language, and drops the
 * message when no content remains. On Android O and later it picks or creates a notification
 * channel through createBuilder. It builds a tap intent that reopens the current or launcher
 * activity with the "extra" payload attached, then posts the notification under the sortID id.
 * getExtraPayload lets the opened activity read that payload back.
 */
package com.dranoto.sdk.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dranoto.sdk.App;
import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;
import com.dranoto.sdk.util.Logger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PangSdkMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.info("PangGameFirebaseMessagi", "onMessageReceived");

        Map<String, String> extra = remoteMessage.getData();
        if (extra == null) {
            Logger.info("PangGameFirebaseMessagi", "onMessageReceived: data is null");
            return;
        }
        String title = extra.get("title");
        String content = extra.get("content");

        // SDK에 설정된 언어에 맞는 title, content 를 찾는다.
        final String lang = PangSdk.getInstance().getLanguage();
        // locale holds a JSON object keyed by language, each value an array of title then content;
        // e.g. {"en":["Sale","50% off"]} with language "en" gives title "Sale". A missing key or
        // bad JSON throws, and the plain title and content fields are used instead.
        final String locale = extra.get("locale");
        if (locale != null) {
            // locale 에 기록된 정보를 파싱해서 title, content 를 구한다.
            try {
                JSONArray tc = new JSONObject(locale).getJSONArray(lang);
                // An array with fewer than two entries, such as {"en":["Sale"]}, drops the whole
                // message instead of falling back to the plain fields.
                if (tc.length() < 2) {
                    Logger.debug("PangGameFirebaseMessagi", "onMessageReceived: " + lang + " = length < 2");
                    return;
                }
                title = tc.optString(0);
                content = tc.optString(1);
            } catch (Exception e) {
                // 파싱에 실패하면 기존 title, content 를 그대로 이용한다.
            }
        }

        // Messages with no content are never shown; a missing title is tolerated and replaced
        // below by the app label.
        if (TextUtils.isEmpty(content)) {
            Logger.debug("PangGameFirebaseMessagi", "onMessageReceived: lang = " + title + ", content is empty");
            return;
        }

        if (TextUtils.isEmpty(title)) {
            title = (String) getApplicationInfo().loadLabel(getPackageManager());
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JSONObject channel;
            String channelId = null;
            String channelName = null;
            try {
                // A missing or malformed "channel" field throws here, leaving both values null so
                // that createBuilder uses the default channel.
                channel = new JSONObject(extra.get("channel"));
                channelId = channel.optString("id");
                channelName = channel.optString("name");
            } catch (Exception ignored) {
            }

            builder = createBuilder(notificationManager, channelId, channelName);
        } else {
            builder = new Notification.Builder(this);
        }

        PendingIntent intent = null;
        try {
            // Prefers the activity the app reports as current, otherwise the package launcher
            // intent. If no launch intent exists, the null launch throws inside this try, leaving
            // intent null and the notification without a tap action.
            ComponentName component = App.getInstance().getCurrentComponentName();

            Intent launch;
            if (component == null) {
                launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            } else {
                launch = new Intent();
                launch.setComponent(component);
            }

            String payload = extra.get("extra");
            if (payload != null) {
                launch.putExtra("com.dranoto.sdk.EXTRA_PAYLOAD", payload);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT makes messages aimed at the same component
            // share one PendingIntent, so the newest payload replaces the extras of earlier ones.
            intent = PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT, null);
        } catch (Exception ignored) {
        }

        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();

        builder.setContentText(content)
                .setContentTitle(title)
                .setStyle(bigTextStyle)
                .setShowWhen(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);

        if (intent != null) {
            builder.setContentIntent(intent);
        }

        int sortID = 0; // 알림 id
        try {
            // A missing or non-numeric sortID leaves id 0, so such notifications replace each
            // other; a value of "7" posts under id 7 and replaces only an earlier id 7.
            sortID = Integer.parseInt(extra.get("sortID"));
        } catch (Exception ignored) {
        }

        // 푸시 아이콘 리소스가 없으면 앱 아이콘을 사용한다.
        if (R.drawable.dranoto_sdk_push_icon == 0) {
            final int icon = getApplicationInfo().icon;
            builder.setSmallIcon(icon);
        } else {
            builder.setSmallIcon(R.drawable.dranoto_sdk_push_icon);
        }

        try {
            // Failures while building or posting are caught and printed, so a bad message does not
            // end the service callback with an exception.
            notificationManager.notify(sortID, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the "dranoto" channel with the localized default name when either value is
     * empty or the id already is "dranoto", so that channel's name always comes from the string
     * resource. An existing channel is reused unchanged, so a later message with a new name for
     * the same id does not rename it.
     */
    private Notification.Builder createBuilder(NotificationManager manager, String channelId, String channelName) {
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(channelName) || "dranoto".equalsIgnoreCase(channelId)) {
            channelId = "dranoto";
            channelName = getString(R.string.default_notification_channel_name);
        }

        NotificationChannel channel = manager.getNotificationChannel(channelId);
        if (channel == null) {
            channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        return new Notification.Builder(this, channelId);
    }

    @Override
    public void onNewToken(String token) {
        // The token is only logged; nothing in this class stores or sends it.
        Logger.debug("PangGameFirebaseMessagi", "onNewToken");
    }

    /**
     * Returns the "extra" string from the message that opened this activity, or null when the
     * activity was not opened from such a notification or the message had no payload.
     */
    public static String getExtraPayload(Activity activity) {
        return getExtraPayload(activity.getIntent());
    }

    public static String getExtraPayload(Intent intent) {
        return intent.getStringExtra("com.dranoto.sdk.EXTRA_PAYLOAD");
    }
}
