package com.elvonia.core.notify;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elvonia.core.CoreApplication;
import com.elvonia.core.DrawableIds2;

import files.LoggerHolder;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.config.AppConfig;
import app.config.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.objects.ObjectHandler;
import app.sync.SyncUtil;
import app.sync2.DeviceSync;
import app.sync2.NotificationSync;

import dialogs.DefaultDialogTask;

/**
 * Receives FCM data messages and new registration tokens, stores them in the default shared
 * preferences, and turns "action" and "general" messages into system notifications.
 */
public class FCMService extends FirebaseMessagingService {

    private final static String TAG = "FCMService";
    private static FCMService instance = null;

    /**
     * Each instantiation requests the current token asynchronously and stores it under "fcmregid"
     * only when the task succeeds; a failed task leaves any previous value in place.
     */
    public FCMService() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                String token = task.getResult();
                setStringPref("fcmregid", token);
            }
        });
    }

    /**
     * Lazily created and unsynchronized, so concurrent first calls can build separate instances,
     * each issuing its own token request.
     */
    public static FCMService getInstance() {
        if (instance == null) {
            instance = new FCMService();
        }
        return instance;
    }

    public void setActivityStringPref(Activity activity, String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferences.edit().putString(key, value).apply();
    }

    public String getActivityStringPref(Activity activity, String key, String defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(key, defaultValue);
    }

    public void setStringPref(String str, String str2) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CoreApplication.getAppContext());
        preferences.edit().putString(str, str2).apply();
    }

    public String getStringPref(String str, String str2) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CoreApplication.getAppContext());
        return preferences.getString(str, str2);
    }

    /**
     * The flag is stored as a string, so any stored value other than "true" (ignoring case) reads
     * as false; defaultValue is returned only when reading throws.
     */
    public boolean getBooleanPref(String str, boolean defaultValue) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            return Boolean.parseBoolean(preferences.getString(str, String.valueOf(defaultValue)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            // Messages arriving before the bootstrap state reaches READY are dropped entirely,
            // neither stored nor shown.
            String bootStrap = getStringPref("bootStrap", Constants.ViewState.INITIAL);
            if (bootStrap == null || !bootStrap.equals(Constants.ViewState.READY)) {
                return;
            }

            JSONObject jsonObject = buildNotificationData(message);
            handleNotification(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onNewToken(String regid) {
        handleNewToken(regid);
    }

    /**
     * Reads only the data payload. Missing title, body, nid, type or modified become nulls that
     * JSONObject.put drops, so handleNotification later fails on getString and logs the
     * JSONException.
     */
    private JSONObject buildNotificationData(RemoteMessage message) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            Map<String, String> dataPayload = message.getData();

            String title = dataPayload.get("title");
            String body = dataPayload.get("body");
            String nid = dataPayload.get("nid");
            String type = dataPayload.get("type");
            String group = dataPayload.containsKey("group") ? dataPayload.get("group") : "";
            String object_id = dataPayload.containsKey("object_id") ? dataPayload.get("object_id") : "";
            String object_type = dataPayload.containsKey("object_type") ? dataPayload.get("object_type") : "";

            json.put("title", title);
            json.put("body", body);
            json.put("nid", nid);
            json.put("type", type);
            json.put("group", group);
            json.put("object_id", object_id);
            json.put("object_type", object_type);
            json.put("modified", dataPayload.get("modified"));

            // action_fields is optional: if it is absent or malformed, the notification is still
            // built, just without action_type and action_data.
            try {
                JSONObject actionFields = new JSONObject(dataPayload.get("action_fields"));
                json.put("action_type", actionFields.getString("action_type"));
                json.put("action_data", actionFields.getJSONObject("action_data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    private void handleNotification(JSONObject jsonObject) {
        try {
            String recpt = getStringPref("userid", "");
            // Falls back to the current time in whole seconds when the payload had no modified
            // value.
            String modified = jsonObject.has("modified") ? jsonObject.getString("modified")
                    : String.valueOf(System.currentTimeMillis() / 1000);
            boolean isActionHandled = false;
            boolean isLocked = true;
            // A readable LOCALDOMAIN config entry is what marks the app as unlocked; any exception
            // while reading it leaves isLocked true.
            try {
                AppConfig.getInstance().getConfig("LOCALDOMAIN");
                isLocked = false;
            } catch (Exception e) {
            }

            boolean duplicate = false;
            String message = jsonObject.getString("body");
            String type = jsonObject.getString("type");
            String nid = jsonObject.getString("nid");
            String subject = jsonObject.getString("title");
            jsonObject.put("description", message);
            jsonObject.put("c_type", type);

            // A stored notification with the same server time counts as already received
            try {
                JSONObject notificationLookup = new JSONObject(ObjectHandler.getUserNotificationForObject(recpt, nid));
                if (notificationLookup.getJSONArray("notification").length() > 0) {
                    JSONObject notifJson = notificationLookup.getJSONArray("notification").getJSONObject(0);
                    long serverTime = Long.parseLong(notifJson.getString("servertime"));
                    long lmodified = Long.parseLong(modified);
                    // A malformed stored servertime or modified value is caught below and leaves
                    // duplicate false, so the notification is shown again.
                    duplicate = lmodified == serverTime;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isLocked) {
                isActionHandled = SyncUtil.handleAction(jsonObject);
            }
            // Only unlocked notifications that no action handler consumed are persisted and
            // checked for embedded commands.
            if (!isLocked && !isActionHandled) {
                ObjectHandler.addOrUpdateUserNotification(recpt, nid, jsonObject.toString(), modified, "1");
                NotificationSync.checkForNotifCommands(nid, jsonObject.getString("description"), recpt);
            }
            if (type.equalsIgnoreCase("action") || type.equalsIgnoreCase("general")) {
                String imgUrl = extractImageUrl(message);
                // Tags are stripped before decoding, so markup produced by decoding entities stays
                // in the shown text.
                String htmlMsg = DefaultDialogTask.decodeText(message.replaceAll("\\<.*?>", "")).trim();

                if (!isLocked && !duplicate) {
                    if (imgUrl != null && imgUrl.length() > 0) {
                        LoggerHolder.getLogger().getDeviceInfo().showEventNotification(subject, jsonObject.toString(), imgUrl, htmlMsg);
                    } else {
                        LoggerHolder.getLogger().getDeviceInfo().showNotification(subject, jsonObject.toString(), htmlMsg);
                    }
                } else if (!isActionHandled && !duplicate) {
                    showLaunchNotification(subject, jsonObject.toString(), imgUrl, htmlMsg);
                    addNotification(recpt, nid, jsonObject.toString(), modified, "1");
                }
            }
        } catch (JSONException e2) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " handleNotification " + e2.getMessage());
        }
    }

    /**
     * The arguments land in the uid, nid, value, serverTime and isShown fields of one JSON object,
     * which is stored as a string element.
     */
    public void addNotification(String uid, String nid, String str3, String str4, String str5) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("uid", uid);
            jSONObject.put("nid", nid);
            jSONObject.put("value", str3);
            jSONObject.put("serverTime", str4);
            jSONObject.put("isShown", str5);
            markNotificationAsShown(jSONObject.toString());
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " addNotification " + e.getMessage());
        }
    }

    /**
     * The list is read, appended to and rewritten, so two calls overlapping can lose one entry; it
     * only grows here.
     */
    private void markNotificationAsShown(String notif) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String shown = prefs.getString("shown_fcm_notification", "[]");
            JSONArray notifArray = new JSONArray(shown);
            notifArray.put(notif);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("shown_fcm_notification", notifArray.toString());
            editor.apply();
        } catch (JSONException e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " markNotificationAsShown " + e.getMessage());
        }
    }

    private void showLaunchNotification(String title, String notifData, String imgUrl, String description) {
        String packageName = getPackageName();
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        intent.putExtra("NOTIFICATION_URL", notifData);
        intent.putExtra("body", description);
        // SINGLE_TOP with CLEAR_TOP reuses an existing launcher activity instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String imgUrl2 = imgUrl;

        // Text-only notifications get maximum priority; an image lowers it to default.
        int priority = Notification.PRIORITY_MAX;
        // imgUrl comes from extractImageUrl, which returns an empty string rather than null when
        // no image is found.
        if (imgUrl2.length() > 0) {
            priority = Notification.PRIORITY_DEFAULT;
        }
        // The application info name is passed as the title, and showNotification also derives the
        // channel id from it.
        showNotification(this, getApplicationInfo().name, title, intent, priority, imgUrl2);
    }

    public static void showNotification(Context context, String title, String body, Intent intent, int priority, String imgUrl) {
        Notification.Builder builder = new Notification.Builder(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title2 = title;

        // For a title such as "a.b.client.MyApplication", splitting on dots gives "client"; with
        // fewer than three segments the title is kept and an error is logged.
        if (title.endsWith("MyApplication")) {
            try {
                title2 = title.split("\\.")[2];
            } catch (Exception e) {
                LoggerHolder.getLogger().getLogger().logError(TAG + " Error getting client name from context.");
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later, the channel id and name equal the derived title. Re-creating an
            // existing channel is harmless, but its importance stays as first registered.
            builder = new Notification.Builder(context, title2);
            manager.createNotificationChannel(new NotificationChannel(title2, title2, NotificationManager.IMPORTANCE_HIGH));
        }

        // A random id keeps each notification separate instead of replacing the previous one, and
        // leaves no way to cancel or update it later. It is also the request code, so each
        // notification keeps its own PendingIntent and extras.
        int m = new Random().nextInt();
        PendingIntent pendingIntent;
        if (intent == null) {
            pendingIntent = PendingIntent.getActivity(context, m, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, m, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(DrawableIds2.ic_stat_notification);
        builder.setAutoCancel(true);
        builder.setPriority(priority);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon));

        Bitmap image = null;
        if (imgUrl.length() > 0) {
            try {
                URL url = new URL(imgUrl);
                // Downloads synchronously on the calling thread; a failed download still shows the
                // notification, with a null big picture.
                image = BitmapFactory.decodeStream(url.openConnection().getInputStream());

            } catch (IOException e6) {
                e6.printStackTrace();
            }
            if (image == null) {
                LoggerHolder.getLogger().getLogger().logError("Notify. Error fetching image. " + imgUrl);
            }
            builder.setContentTitle(body);
            if (intent != null) {
                String msg = intent.getStringExtra("body");
                if (msg != null && msg.length() > 0) {
                    msg = msg.replaceAll("\\<.*?>", "");
                    builder.setContentText(msg);
                }
            }
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(image));
        } else {
            builder.setContentTitle(body);
            if (intent != null) {
                String msg2 = intent.getStringExtra("body");
                if (msg2 != null && msg2.length() > 0) {
                    msg2 = msg2.replaceAll("\\<.*?>", "");
                    builder.setContentText(msg2);
                }
            }
        }
        manager.notify(m, builder.build());
    }

    private void handleNewToken(String str) {
        if (str == null || str.length() <= 0) {
            return;
        }

        String str2 = getStringPref("fcmregid", "");
        setStringPref("fcmregid", str);

        try {
            // Device validation runs only when the token is new or changed, and by then the new
            // token has already been stored.
            if (str2 == null || str2.length() == 0 || !str2.equals(str)) {
                DeviceSync.validateDevice();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String extractImageUrl(String message) {
        String imgUrl = "";
        // The pattern captures up to the closing quote of the first img src; the match is sliced
        // again from 'src="' instead of using the capture group.
        Matcher matcher = Pattern.compile("<img\\s[^>]*?src=\"([^\"]+)").matcher(message);
        if (matcher.find()) {
            imgUrl = message.substring(matcher.start(), matcher.end());
            // Skipping 5 characters drops 'src="', so 'src="//host/a.png' yields "//host/a.png".
            imgUrl = imgUrl.substring(imgUrl.indexOf("src=") + 5);
        }
        if (imgUrl.length() > 0 && !imgUrl.startsWith("http")) {
            if (getBooleanPref("use_https", false)) {
                imgUrl = "https:" + imgUrl;
            } else {
                imgUrl = "http:" + imgUrl;
            }
        }
        return imgUrl;
    }
}
