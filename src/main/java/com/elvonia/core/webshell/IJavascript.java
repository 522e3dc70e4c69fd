/*
 * Bridges a WebView page to native Android features: each @JavascriptInterface method can be
 * called from page script. Most methods hand their arguments to static helpers such as
 * ObjectHandler, FileManager, BootstrapManager, AppConfig and the LoggerHolder session. They catch
 * exceptions, log them and return a fallback string, boolean or number, so errors do not reach the
 * script. The constructor stores its Context in a static field that every instance and static
 * method shares, and many methods cast it to BrowserShell, Activity or CoreActivity. Calls arrive
 * on a WebView background thread, so view, window and dialog work is posted to the UI thread.
 * Methods that need a permission store a "PREMISSIONCALLBACK" session marker naming the action,
 * request the permission and return early.
 */
package com.elvonia.core.webshell;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.elvonia.core.CoreApplication;
import com.elvonia.core.DrawableIds2;
import com.elvonia.core.StringResources;
import com.elvonia.core.SyncDialogController;
import com.elvonia.core.activity.CoreActivity;
import com.elvonia.core.activity.GoogleLoginActivity;
import com.elvonia.core.activity.MediaPlayerService;
import com.elvonia.core.utils.VideoPlayer;
import com.elvonia.core.utils.VideoRecorder;

import auth.AuthUrlBuilder;
import app.bootstrap.BootstrapManager;
import app.bootstrap.PostTask;
import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants;
import app.config.FileExpiryManager;
import app.config.FileManager;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.sync3.CronManager;
import app.sync3.SyncJob;
import app.crypto.CryptoUtils;
import app.database.DatabaseAccess;
import app.database.DatabaseManager;
import app.dialog.ImageViewerDialog;
import app.dialog.MediaPickerDialog;
import app.dialog.RateAppDialog;
import app.dialog.SkeletonDialog;
import app.dialog.SyncDialog;
import app.download.ContentDownloader;
import files.FileUtils;
import files.LoggerHolder;
import com.elvonia.core.notify.FCMService;
import app.objects.DownloadQueue;
import app.objects.FormTransfer;
import app.objects.ObjectHandler;
import app.peer.PeerSync;
import app.permission.PermissionHelper;
import app.report.ReportIssue;
import storage.StorageInfo;
import app.sync.ContentSyncService;
import app.sync.SyncWorker;
import app.tools.AppUtils;
import app.tools.LocaleHelper;
import app.tools.SmsSender;
import app.update.AppUpdater;
import app.sync2.LearningPathSync;
import usersync.QuizUploader;
import app.sync2.SyncManager;
import app.sync2.SyncSubscription;
import usersync.UserSync;
import usersync.VideoViewHistorySync;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IJavascript {

    /**
     * Prefix for log messages, joined with no separator: CLASSNAME + "getPendingEvent" + message
     * is logged as "IJavascriptgetPendingEvent" followed directly by the exception text.
     */
    private static String CLASSNAME = "IJavascript";
    /**
     * Resolves to "IJavascript"; only the toggleScreenCapture log line uses it, while the other
     * log lines use CLASSNAME or literal labels.
     */
    private static final String TAG = IJavascript.class.getSimpleName();
    /**
     * Name of the notification channel created on Android O and later for the finished PDF
     * download notice.
     */
    private final static CharSequence CHANNEL_NAME = "blobdownload";
    /**
     * Static handle on the most recently constructed bridge; each constructor call overwrites it.
     */
    static IJavascript mIJavascript;
    /**
     * Channel ID shared by the channel and both notification builders; on releases before O the
     * builder ignores it.
     */
    private final static String CHANNEL_ID = "1";
    private boolean barcodeOpen = false;
    /**
     * Context shared by every instance and every static method, replaced by each constructor call.
     * Most methods cast it to BrowserShell, Activity or CoreActivity, so it must be that activity;
     * any other Context makes those casts throw ClassCastException, which most callers catch and
     * log.
     */
    static Context context;
    /**
     * Built on the first location prompt and reused for every later one, so the message and
     * buttons are set up only once.
     */
    private AlertDialog.Builder builder;
    /**
     * Dialog most recently shown by requestLocation; kept so a second prompt is not opened while
     * this one is still on screen.
     */
    private AlertDialog alert;
    SyncDialog dialog = null;
    private Dialog mDialog;

    /**
     * Loading placeholder dialog, null whenever none is open; showSkeletonGIF creates it lazily
     * and closeSkeletonGIF dismisses and nulls it. The field has the same name as the imported
     * class, so "new SkeletonDialog(...)" still names the class while the bare identifier in
     * expressions means this field.
     */
    private Dialog SkeletonDialog;

    /**
     * Static, so every bridge instance sees the same loaded flag; it stays false until the page
     * calls setAppLoaded.
     */
    private static boolean isAppLoaded;

    /**
     * Stores the given context and this instance in the static fields, so a bridge built for a new
     * activity also sends every earlier instance and all static methods to that activity.
     */
    public IJavascript(Context c) {
        context = c;
        mIJavascript = this;
    }


    /**
     * Builds a javascript: URL that, once loaded into the WebView, fetches the blob with
     * XMLHttpRequest as a Blob, reads it as a data URL with FileReader and passes that string to
     * getBase64FromBlobData on the page's Platform object. Only the "blob" prefix is checked; the
     * request header names a PDF type, but the blob keeps whatever type the page gave it.
     */
    public static String getBase64StringFromBlobUrl(String blobUrl) {
        if (blobUrl.startsWith("blob")) {
            return "javascript: var xhr = new XMLHttpRequest();" +
                    "xhr.open('GET', '" + blobUrl + "', true);" +
                    "xhr.setRequestHeader('Content-type','application/pdf');" +
                    "xhr.responseType = 'blob';" +
                    "xhr.onload = function(e) {    if (this.status == 200) {" +
                    "        var blobPdf = this.response;" +
                    "        var reader = new FileReader();" +
                    "        reader.readAsDataURL(blobPdf);" +
                    "        reader.onloadend = function() {" +
                    "            base64data = reader.result;" +
                    "            Platform.getBase64FromBlobData(base64data);" +
                    "        }" +
                    "    }" +
                    "};xhr.send();";
        }
        // Any URL without the blob prefix yields script that only writes a console line, so
        // loading it changes nothing else on the page.
        return "javascript: console.log('It is not a Blob URL');";
    }

    /**
     * Decodes a PDF data URL, writes the bytes to the public Downloads folder, then posts a
     * notification that opens the file when tapped. Every failure is caught and only printed, so
     * the page learns nothing of success or failure.
     */
    private void convertBase64StringToPdfAndStoreIt(String base64PDf) {
        // A fixed ID, so each new download notice replaces the previous one instead of stacking.
        final int notificationId = 1;
        try {
            // The locale's date-time text becomes part of the file name, with colons swapped for
            // hyphens, so a time shown as 10:05:30 appears in the name as 10-05-30.
            String currentDateTime = DateFormat.getDateTimeInstance()
                    .format(new Date());
            File dwldsPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +
                    "/" + "file " + currentDateTime.replaceAll(":", "-") + ".pdf");
            // Only the first occurrence of the PDF data-URL prefix is removed, leaving the bare
            // base64 payload; flag 0 is Base64.DEFAULT.
            byte[] pdfAsBytes = Base64.decode(base64PDf.replaceFirst(
                    "data:application/pdf;base64,", ""), 0);
            // Opened with append false, so a file of the same name is overwritten; the
            // try-with-resources closes the stream before the existence check below.
            try (FileOutputStream os = new FileOutputStream(dwldsPath, false)) {
                os.write(pdfAsBytes);
            }
            // The notification is built only if the file is really there after the write.
            if (dwldsPath.exists()) {

                Intent intent1 = new Intent();
                intent1.setAction(android.content.Intent.ACTION_VIEW);
                // The provider authority passed here is the application package name; if no
                // provider with that authority is declared, getUriForFile throws
                // IllegalArgumentException, the catch below swallows it, and no notification
                // appears.
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName(),dwldsPath);
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
                intent1.setDataAndType(uri, mime);
                // Without this grant the viewer app could not read the content URI handed over by
                // the FileProvider.
                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Request code 1 with FLAG_CANCEL_CURRENT drops any earlier pending intent for the
                // same code, so the notice opens the newest file; FLAG_IMMUTABLE is required for
                // PendingIntents on Android 12 and later.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent1, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Notification channels exist only from Android O; creating a channel whose ID
                // already exists does not add a second one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel
                            notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setContentText(context.getResources().getString(StringResources.file_downloaded))
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(DrawableIds2.ic_launcher)
                            .setAutoCancel(true);
                    // The channel is registered before notify, since from Android O a notification
                    // posted to an unknown channel is not shown.
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                        Notification notification = notificationBuilder.build();
                        notificationManager.notify(notificationId, notification);
                    }
                } else {
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setSmallIcon(DrawableIds2.ic_launcher)
                            .setContentText(context.getResources().getString(StringResources.file_downloaded))
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true);
                    if (notificationManager != null) {
                        Notification notification = notificationBuilder.build();
                        notificationManager.notify(notificationId, notification);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point called back by the script built in getBase64StringFromBlobUrl, with the full
     * data URL string; the work runs on the WebView bridge thread, not the UI thread.
     */
    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data) {
        convertBase64StringToPdfAndStoreIt(base64Data);
    }


    /**
     * Returns the name of the first account of type "com.google", or "" when there is none.
     * Without GET_ACCOUNTS it stores "GOOGLEACC|" under the session key PREMISSIONCALLBACK, asks
     * for the permission and returns "" at once, so on that call the page gets an empty result.
     */
    @JavascriptInterface
    public static String getGoogleAccount() {
        String result = "";
        if (!PermissionHelper.isPermissionGranted(Manifest.permission.GET_ACCOUNTS)) {
            LoggerHolder.getLogger().getSession().setValue("PREMISSIONCALLBACK", "GOOGLEACC|");
            PermissionHelper.requestAccountPermission();
            return result;
        }
        try {

            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("com.google");

            int ln = accounts.length;

            // Only the first account is used when several exist, in whatever order AccountManager
            // returns them.
            if (accounts.length > 0) {
                Account account = accounts[0];
                result = account.name;
            }

        } catch (Exception ex) {
            // Any failure is logged and the empty default is returned.
            LoggerHolder.getLogger().getLogger().logError(ex.getMessage());
        }



        return result;

    }


    /**
     * Needs GET_ACCOUNTS; when it is missing, the method stores "SOCIAL|" plus the network name,
     * e.g. "SOCIAL|google", as the pending callback. It then requests the permission with request
     * code 1 on the current activity and returns without logging in.
     */
    @JavascriptInterface
    public static void loginToSocialNetwork(String network) {
        if (!PermissionHelper.isPermissionGranted(Manifest.permission.GET_ACCOUNTS)) {
            LoggerHolder.getLogger().getSession().setValue("PREMISSIONCALLBACK", "SOCIAL|" + network);
            ActivityCompat.requestPermissions(CoreApplication.getActivity(), new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
            return;
        }
        // The network name is compared ignoring case, so "Google" and "GOOGLE" also open
        // GoogleLoginActivity.
        if (network.equalsIgnoreCase("google")) {
            Intent intent = new Intent(context, GoogleLoginActivity.class);
            context.startActivity(intent);
        } else if (network.equalsIgnoreCase("facebook")){

        }
    }

    /**
     * Opens the cropper only on devices that report the camera feature. The caller argument
     * appears only in the pending permission marker, e.g. "CAMERA|avatar". Unlike the other
     * permission paths, the request is issued before the marker is stored.
     */
    @JavascriptInterface
    public static void takePhoto(String caller) {
        try {
            PackageManager pm = CoreApplication.getAppContext().getPackageManager();
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                if (!PermissionHelper.isPermissionGranted(Manifest.permission.CAMERA)) {
                    PermissionHelper.requestCameraPermission();
                    LoggerHolder.getLogger().getSession().setValue("PREMISSIONCALLBACK", "CAMERA|" + caller);
                    return;
                }
                // The shared context must be a CoreActivity; anything else throws
                // ClassCastException, which is caught and logged.
                startCrop((CoreActivity) context);
            } else {
                // Devices without a camera get a short toast instead.
                Toast.makeText(CoreApplication.getAppContext().getApplicationContext(), "You cannot take a photo ", Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("Exception in take photo = " + e.getMessage());

        }
    }

    /**
     * Opens the cropper on an image the user picks or takes, with guidelines, a rectangle, and
     * the result sized to 400x400; the result comes back to the activity as PIC_CROP.
     */
    private static void startCrop(Activity activity) {
        CropImageOptions options = new CropImageOptions();
        options.guidelines = CropImageView.Guidelines.ON;
        options.activityTitle = "Crop Image";
        options.cropShape = CropImageView.CropShape.RECTANGLE;
        options.cropMenuCropButtonTitle = "Done";
        // With RESIZE_INSIDE the crop keeps its aspect ratio and is shrunk to fit within 400 by
        // 400, so an 800 by 600 crop comes back as 400 by 300.
        options.outputRequestWidth = 400;
        options.outputRequestHeight = 400;
        options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
        // A null URI lets the cropper ask for the image source; the result arrives in the
        // activity's onActivityResult under PIC_CROP rather than through an
        // ActivityResultLauncher.
        activity.startActivityForResult(new CropImageContract().createIntent(activity,
                new CropImageContractOptions(null, options)), BrowserShell.PIC_CROP);
    }

    public static void loggerMessage(String message) {

    }

    public static void loggerMessage(String key, String message) {
        String msg = key + " ," + message;
    }


    /**
     * Passes the contest result fields unchanged to ObjectHandler.updateUserObject and returns its
     * answer; there is no catch here, so an exception from the handler reaches the bridge instead
     * of becoming false.
     */
    @JavascriptInterface
    public static boolean updateContest(String userid, String topicId, String status, String score, String correctAnswers) {
        return ObjectHandler.updateUserObject(userid, topicId, status, score, correctAnswers);
    }

    /**
     * Links the user to the topic through ObjectHandler.updateContestRelation; like updateContest,
     * it has no catch of its own.
     */
    @JavascriptInterface
    public static boolean updateContestRelation(String userid, String topicId) {
        return ObjectHandler.updateContestRelation(userid, topicId);
    }

    /**
     * Unfiltered sync item count, as the string ObjectHandler builds.
     */
    @JavascriptInterface
    public static String getSyncItemCount() {
        return ObjectHandler.getSyncItemCount();
    }

    /**
     * Same counter as getSyncItemCount, but through the filtered overload, with every argument
     * passed on in order.
     */
    @JavascriptInterface
    public static String getContentStatusCount(String docids, String contestantid, String contestid, String category, String filterType, String filterText) {
        return ObjectHandler.getSyncItemCount(docids, contestantid, contestid, category, filterType, filterText);
    }

    /**
     * Learning path ID of the user, as ObjectHandler stores it.
     */
    @JavascriptInterface
    public static String getUserLearningPath(String userid) {
        String learningPathId = ObjectHandler.getUserLearningPath(userid);

        return learningPathId;
    }

    /**
     * Removes every download of the course through FileManager; there is no catch, so a failure
     * reaches the bridge.
     */
    @JavascriptInterface
    public static void deleteDownloadsForCourse(String courseId) {
        FileManager.deleteAllDownloadsOfCourse(courseId);
    }

    /**
     * Availability JSON from FileExpiryManager; on any exception the page gets "{}" rather than an
     * error.
     */
    @JavascriptInterface
    public static String isContentAvailable(String userId, String categoryID, String categoryname, String contentId, String contentType) {
        String result = "{}";
        try {
            result = FileExpiryManager.getAvailabilityStatus(userId, categoryID, categoryname, contentId, contentType);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "isFileAvailableInFilesTable" + ex.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Takes the page's batch request string as it is and returns its availability list; a failure
     * gives "[{}]", an array holding one empty object.
     */
    @JavascriptInterface
    public static String isMultipleContentAvailable(String content) {
        String result = "[{}]";
        try {
            result = FileExpiryManager.isMultipleContentAvailable(content);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "isMultipleContentAvailable" + ex.getLocalizedMessage());
        }
        return result;
    }

    /**
     * The arguments are passed on in a different order: AppUtils.sendEmailViaGmail receives
     * contacts, appName, files and then message.
     */
    @JavascriptInterface
    public static void sendMailUsingGmail(String[] contacts, String message, String[] files, String appName) {
        AppUtils.sendEmailViaGmail(contacts, appName, files, message);
    }

    /**
     * Starts the VideoPlayer activity with the path in the "filepath" extra, using the shared
     * context directly.
     */
    @JavascriptInterface
    public static void sendVideo(String filePath) {
        Intent i = new Intent(context, VideoPlayer.class);
        i.putExtra("filepath", filePath);
        context.startActivity(i);

    }

    /**
     * The page-supplied URL is stored through DeviceInfo.setDeviceToken.
     */
    @JavascriptInterface
    public static void setErrorURL(String errorUrl) {
        LoggerHolder.getLogger().getDeviceInfo().setDeviceToken(errorUrl);
    }

    /**
     * Offers a plain-text share chooser titled "Share via": message becomes EXTRA_TEXT and type
     * becomes EXTRA_SUBJECT.
     */
    @JavascriptInterface
    public static void share(String message, String type) {

        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, type);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
            context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(ex.getMessage());
        }

    }

    /**
     * Starts BootstrapManager's background service; the download, form and resume methods below
     * call it right after adding work. Errors are logged, never thrown to the page.
     */
    @JavascriptInterface
    public static void startService() {
        try {
            BootstrapManager.getInstance().startBackgroundService();

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "startService" + ex.getLocalizedMessage());
        }
    }


    /**
     * Stops the background service; deleteDatabase calls it first, before any file or state is
     * removed.
     */
    @JavascriptInterface
    public static void stopService() {
        try {
            BootstrapManager.getInstance().stopBackgroundService();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "stopService" + ex.getLocalizedMessage());
        }

    }

    /**
     * Shows a prompt, which cannot be cancelled, asking the user to turn on location. It returns
     * early while the previous prompt is still showing, so repeated checks never stack dialogs.
     * The builder is reused, but a fresh AlertDialog is created for each prompt.
     */
    private void requestLocation() {
        try {
            if (alert != null && alert.isShowing()) {
                return;
            }
            if (builder == null) {
                builder = new AlertDialog.Builder(context);
                final String final_message = "To user the share function Location needs to enabled.";
                builder.setMessage(final_message)
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                Intent myIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Yes opens the system location settings from the current activity
                                // rather than from the shared context.
                                CoreApplication.getActivity().startActivity(myIntent);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
            }
            alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("requestLocation error showing location request dialog " + ex.getMessage());

        }

    }

    /**
     * Opens the dialer with the number filled in; ACTION_DIAL leaves placing the call to the user.
     * Without CALL_PHONE it first stores "CALL|" plus the number as the pending callback, e.g.
     * "CALL|100", then requests the permission and returns.
     */
    @JavascriptInterface
    public static void makeCall(String number) {

        try {
            PackageManager pm = CoreApplication.getAppContext().getPackageManager();
            if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                if (!PermissionHelper.isPermissionGranted(Manifest.permission.CALL_PHONE)) {
                    LoggerHolder.getLogger().getSession().setValue("PREMISSIONCALLBACK", "CALL|" + number);
                    PermissionHelper.requestCallPhonePermission();
                    return;
                }
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // NEW_TASK lets the dial screen start even when the shared context is not an
                // activity.
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The number is appended unchanged, so "100" becomes the URI tel:100; spaces or
                // symbols are not escaped here.
                callIntent.setData(Uri.parse("tel:" + number));
                context.startActivity(callIntent);
            } else {
                // Devices without telephony get a short toast instead.
                Toast.makeText(CoreApplication.getAppContext().getApplicationContext(), "You cannot make call ", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Ijavascript makeCall" + ex.getLocalizedMessage());
        }


    }

    /**
     * Opens the store listing whose id query parameter is the given package name. The application
     * context is used, so FLAG_ACTIVITY_NEW_TASK is needed, and NO_HISTORY keeps the store screen
     * out of the back stack. There is no catch, so a device without a store app throws
     * ActivityNotFoundException to the caller.
     */
    @JavascriptInterface
    public static void gotoPlayStore(String packageName) {
        CoreApplication.getAppContext().startActivity(
                new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=" + packageName))
                        .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK));

    }

    @JavascriptInterface
    public static void trackScreen(String view) {

    }


    /**
     * Notification list JSON for the user; on failure the page gets an empty list,
     * {"notification":[]}.
     */
    @JavascriptInterface
    public String getUserNotification(String uid) {
        try {
            return ObjectHandler.getUserNotification(uid);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getUserNotification" + ex.getLocalizedMessage());
        }
        return "{\"notification\":[]}";
    }

    /**
     * Single notification for the user and notification ID, with the same empty-list fallback as
     * getUserNotification.
     */
    @JavascriptInterface
    public String getUserNotificationByID(String uid, String notificationid) {
        try {
            return ObjectHandler.getUserNotificationForObject(uid, notificationid);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getUserNotificationByID" + ex.getLocalizedMessage());
        }
        return "{\"notification\":[]}";
    }

    /**
     * Unread count as a string, or "0" if the lookup throws.
     */
    @JavascriptInterface
    public String getNotificationUnReadCount(String uid) {
        String unreadCount = "0";
        try {
            unreadCount = ObjectHandler.getNotificationUnreadCount(uid);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getNotificationUnReadCount" + ex.getLocalizedMessage());
        }
        return unreadCount;
    }

    /**
     * Passes event code 14 and the page's action string to BrowserShell.handleEvents; a cast or
     * handler failure is logged under TAG.
     */
    @JavascriptInterface
    public static void toggleScreenCapture(String action) {
       try{ ((BrowserShell)context).handleEvents(14,action); }
       catch (Exception e){
           LoggerHolder.getLogger().getLogger().logError(TAG +" toggleScreenCapture " + e.getMessage());
       }
    }

    /**
     * Builds a SyncJob from the cron name and the interval_time text and registers it with
     * CronManager.addCron.
     */
    @JavascriptInterface
    public static void registerCronJob(String cronName,int interval, String interval_time){
        try{
            CronManager.addCron(new SyncJob(cronName,interval_time));
        }
        catch (Exception e){
            LoggerHolder.getLogger().getLogger().logError("Exception in registerCronJob = " + e.getMessage());
        }
    }

    /**
     * Finishes the BrowserShell activity; if the shared context is some other type, the cast fails
     * and only a log line results.
     */
    @JavascriptInterface
    public void closeApplication() {
        try {
            BrowserShell bs = ((BrowserShell) context);
            bs.finish();
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("Exception in closeApplication = " + e.getMessage());
        }
    }

    /**
     * Sends event code 4 with no payload to BrowserShell.handleEvents.
     */
    @JavascriptInterface
    public void clearCache() {
        try {
            ((BrowserShell) context).handleEvents(4, null);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "clearCache" + ex.getLocalizedMessage());
        }
    }

    /**
     * Posts to the WebView's own thread because WebView methods such as loadUrl must run on the UI
     * thread. It then runs the page's changeVideoSource function with a fixed playlist path.
     */
    @JavascriptInterface
    public void changeVideoSource() {
        ((BrowserShell) context).getWebview().post(new Runnable() {
            public void run() {
                try {
                    ((BrowserShell) context).getWebview().loadUrl("javascript:changeVideoSource('file:///sdcard/aa/videolist.m3u8')");
                    boolean a = ((BrowserShell) context).getWebview().getFocusedChild() instanceof VideoView;
                } catch (Exception ex) {
                    LoggerHolder.getLogger().getLogger().logError("changeVideoSource = " + ex.getLocalizedMessage());
                }
            }

        });
    }


    /**
     * A new ContentDownloader per call starts the category download, passing the page's callback
     * name and message.
     */
    @JavascriptInterface
    public void addCategoryForDownload(String objectid, String objecttype, String parentid, String callback, String msg) {
        try {
            ContentDownloader downloader = new ContentDownloader();
            downloader.downloadCategoryCourses(objectid, objecttype, parentid, callback, msg);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "addOrUpdateCategoryDownloadStatus" + ex.getLocalizedMessage());
        }
    }


    /**
     * Course-level counterpart of addCategoryForDownload, with the extra type argument passed
     * last.
     */
    @JavascriptInterface
    public void addCourseForDownload(String objectid, String objecttype, String parentid, String callback, String msg, String type) {
        try {
            ContentDownloader downloader = new ContentDownloader();
            downloader.downloadCourseObject(objectid, objecttype, parentid, callback, msg, type);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "addOrUpdateCategoryDownloadStatus" + ex.getLocalizedMessage());
        }
    }

    /**
     * Writes the category download status for the user through ObjectHandler; failures are logged
     * only.
     */
    @JavascriptInterface
    public void addOrUpdateCategoryDownloadStatus(String objectId, String userId, String status) {
        try {
            ObjectHandler.addOrUpdateCategoryDownloadStatus(objectId, userId, status);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "addOrUpdateCategoryDownloadStatus" + ex.getLocalizedMessage());
        }
    }

    /**
     * Course-level counterpart of addOrUpdateCategoryDownloadStatus, without a user ID.
     */
    @JavascriptInterface
    public void addOrUpdateCourseDownloadStatus(String objectId, String status) {
        try {
            ObjectHandler.addOrUpdateCourseDownloadStatus(objectId, status);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "addOrUpdateCourseDownloadStatus" + ex.getLocalizedMessage());
        }
    }

    /**
     * Runs the completion check first, so categories whose files have all arrived are marked done
     * before the status list is read; "0" is returned if either step throws.
     */
    @JavascriptInterface
    public String getAllDownloadStatusByCategory() {
        String courseStatus = "0";
        try {
            ObjectHandler.verifyIsCategoryLevelDownloadCompleted();
            courseStatus = ObjectHandler.getAllDownloadStatusByCategory();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + " getAllDownloadStatusByCategory " + ex.getLocalizedMessage());
        }
        return courseStatus;
    }

    /**
     * Course-level counterpart of getAllDownloadStatusByCategory, with the same check-then-read
     * order and "0" fallback.
     */
    @JavascriptInterface
    public String getAllDownloadStatusByCourse() {
        String courseStatus = "0";
        try {
            ObjectHandler.verifyIsCourseLevelDownloadCompleted();
            courseStatus = ObjectHandler.getAllDownloadStatusByCourse();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + " getAllDownloadStatusByCourse()" + ex.getLocalizedMessage());
        }

        return courseStatus;
    }

    /**
     * Count, as a string, of files queued for the topic and user; "0" on failure.
     */
    @JavascriptInterface
    public String getTotalFileAddedForDownloadByCategory(String topicid, String userId) {
        String count = "0";
        try {
            count = ObjectHandler.getTotalFileAddedForDownload(topicid, userId);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getTotalFileAddedForDownloadByCategory" + ex.getLocalizedMessage());
        }
        return count;
    }

    /**
     * Count of files queued for one course; "0" on failure.
     */
    @JavascriptInterface
    public String getTotalFileAddedForDownloadByCourse(String courseId) {
        String count = "0";
        try {
            count = ObjectHandler.getTotalFileAddedForDownloadByCourse(courseId);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + " getTotalFileAddedForDownloadByCourse" + ex.getLocalizedMessage());
        }

        return count;
    }

    /**
     * Count of files downloaded for the topic and user; "0" on failure.
     */
    @JavascriptInterface
    public String getCategoryDownloadedFileCount(String topiId, String uid) {
        String count = "0";
        try {
            count = ObjectHandler.getCategoryDownloadedFileCount(topiId, uid);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getCategoryDownloadedFileCount" + ex.getLocalizedMessage());
        }

        return count;
    }


    /**
     * Deletes every download of the category; like deleteDownloadsForCourse, it has no catch.
     */
    @JavascriptInterface
    public static void deleteAllDownloadsOfCategory(String topicId) {
        FileManager.deleteAllDownloadsOfCategory(topicId);
    }

    /**
     * Count of files downloaded for one course; "0" on failure.
     */
    @JavascriptInterface
    public String getCourseDownloadedFileCount(String courseId) {

        String count = "0";
        try {
            count = ObjectHandler.getDownloadedFileCount(courseId);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getCourseDownloadedFileCount" + ex.getLocalizedMessage());
        }
        return count;
    }

    /**
     * Queues several downloads from one URL-encoded JSON array. Only entries whose "sync" flag is
     * false are queued, each followed by startService. A missing objectid or sync key throws,
     * which ends the whole loop, so the entries after it are skipped.
     */
    @JavascriptInterface
    public void downloadMultipleFile(String jsonStr) {
        try {
            // An empty string returns at once; a null one throws and is logged.
            if (jsonStr.length() <= 0) return;
            // URLDecoder turns "%5B%7B" into "[{" and also turns "+" into a space, so a literal
            // plus in the JSON has to arrive as "%2B".
            String decoded = URLDecoder.decode(jsonStr, "UTF-8");
            // Prints the decoded array to standard output, which on Android goes to logcat.
            System.out.println(decoded);
            JSONArray urls = new JSONArray(decoded);
            if (urls == null || urls.length() <= 0) return;
            for (int i = 0; i < urls.length(); i++) {
                JSONObject jb = urls.getJSONObject(i);

                // An objectid given as the string "null" is passed over, and the loop moves on to
                // the next entry.
                if (jb == null || jb.get("objectid") == null || "null".equals(jb.get("objectid"))) continue;
                // getBoolean also accepts the strings "true" and "false"; entries with sync true
                // are neither queued nor fetched here.
                if (jb.getBoolean("sync") != true)
                {
                    FileManager.startAsyncDownload(jb);
                    startService();
                }

            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "downloadMultipleFile" + ex.getLocalizedMessage());
        }
    }

    /**
     * With sync false the object is queued, the service is started, and the page gets "". With
     * sync true the file at serverurl is fetched to localurl at once on the bridge thread, and the
     * page gets JSON such as {"data":"...","status":200}. Only JSONException is caught here.
     */
    @JavascriptInterface
    public String downloadFile(String downloadJsonObj) {
        String result = "";
        try {
            JSONObject fileObject = new JSONObject(downloadJsonObj);
            if (fileObject.getBoolean("sync") != true)
            {
                FileManager.startAsyncDownload(fileObject);
                startService();
            }
            else
            {
                HttpHelper httpMngr = new HttpHelper();
                HttpResult jsonObject = null;
                jsonObject = httpMngr.downloadFile(fileObject.getString("serverurl"),fileObject.getString("localurl"),false);
                JSONObject obj = new JSONObject();
                obj.put("data",jsonObject.getMessage()).put("status", jsonObject.getCode());
                return obj.toString();
            }

        } catch (JSONException e) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "downloadFile" + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Overload taking plain arguments: sync true downloads at once through
     * FileManager.downloadFile with an empty message; otherwise the file is queued with the
     * message and the service is started.
     */
    @JavascriptInterface
    public void downloadFile(String serverUrl, String localUrl, String message, boolean sync) {
        try {
            if (sync)
                FileManager.downloadFile(serverUrl, localUrl, "");
            else {
                FileManager.setAsyncDownloadFile(serverUrl, localUrl, message);
                startService();
            }

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "downloadFile" + ex.getLocalizedMessage());
        }
    }

    /**
     * With sync true, FileManager.fetchRemoteFile runs at once; otherwise the pair is queued
     * through setAsUploadFile with "0", and unlike the download paths no service start follows.
     */
    @JavascriptInterface
    public void uploadFile(String serverurl, String localUrl, boolean sync) {
        try {
            if (sync) {
                FileManager.fetchRemoteFile(serverurl, localUrl);
            } else {
                FileManager.setAsUploadFile(serverurl, localUrl, "0");
            }

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "uploadFile" + ex.getLocalizedMessage());
        }
    }

    /**
     * Queues the form download through FormTransfer, then starts the background service.
     */
    @JavascriptInterface
    public void downloadForm(String formId, String type) {
        try {
            FormTransfer.queueDownload(formId, type);
            startService();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "downloadForm" + ex.getLocalizedMessage());
        }
    }

    /**
     * Hands the form upload to FormTransfer, then starts the background service.
     */
    @JavascriptInterface
    public void uploadForm(String formId, String type, String url) {
        try {
            FormTransfer.uploadForm(formId, type, url);
            startService();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "uploadForm" + ex.getLocalizedMessage());
        }
    }

    /**
     * Runs the same QuizUploader.uploadQuiz call as uploadQuiz below and returns its result, or
     * false on exception.
     */
    @JavascriptInterface
    public boolean appendQuestionsResultToQuizResult() {
        try {
            boolean status = QuizUploader.uploadQuiz();
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "uploadQuiz " + status);
            return status;
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "uploadQuiz" + ex.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Uploads pending quiz data and returns QuizUploader's result; the outcome is written through
     * logError whether it is true or false.
     */
    @JavascriptInterface
    public boolean uploadQuiz() {
        try {
            boolean status = QuizUploader.uploadQuiz();
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "uploadQuiz " + status);
            return status;
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "uploadQuiz" + ex.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Adds requestfrom=app, picking the separator by whether a query already exists: "api/save"
     * becomes "api/save?requestfrom=app" and "api/save?id=3" becomes
     * "api/save?id=3&requestfrom=app". The three-argument overload adds nothing itself, so calls
     * that pass headers go out with the URL unchanged.
     */
    @JavascriptInterface
    public String makeHttpPostCall(String url,String postData){
        if(url.contains("?")) {
            return makeHttpPostCall(url +  "&requestfrom=app", postData,null);
        }
        else return makeHttpPostCall(url +  "?requestfrom=app", postData,null);
    }

    /**
     * Posts postData with headers from HttpHelper.parseHeaderMap and wraps the reply as
     * {"data":...,"status":...}. Any failure returns null rather than an empty string, so the page
     * receives null.
     */
    @JavascriptInterface
    public String makeHttpPostCall(String url,String postData,String headers){
        String result ;
        try {
            Map<String,String> headerMap = HttpHelper.parseHeaderMap(headers);
            HttpHelper httpMngr = new HttpHelper();
            HttpResult  jsonData = httpMngr.postWithHeaders(url,postData,headerMap);
            result = new JSONObject().put("data",jsonData.getMessage()).put("status",jsonData.getCode()).toString();
        }
        catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + ex.getMessage());
            return null;
        }
        return result;
    }

    /**
     * Adds requestfrom=app the same way as makeHttpPostCall, performs the GET and returns
     * {"data":...,"status":...}; on failure it returns null.
     */
    @JavascriptInterface
    public String makeHttpGetCall(String url) {
        HttpResult responseCode = HttpResult.empty();
        try {
            HttpHelper httpManager = new HttpHelper();
            if(url.contains("?")) url += "&requestfrom=app";
            else url += "?requestfrom=app";
            HttpResult jsonObject = httpManager.get(url);
            JSONObject obj = new JSONObject();
            obj.put("data",jsonObject.getMessage()).put("status",jsonObject.getCode());
            return obj.toString();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + ex.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Asks the server for the content's playlist path, then queues that playlist for background
     * download. The base url is used as a prefix, so it must end with "/": contentId 42 yields
     * base + "api/getM3u8file?nid=42&auth=true", and makeHttpGetCall then adds "&requestfrom=app".
     */
    @JavascriptInterface
    public void downloadM3u8(int contentId, String url) {
        try {
            String urlPath = url + "api/getM3u8file?nid=" + contentId + "&auth=true";
            String httpResult = makeHttpGetCall(urlPath);
            // A null reply means the GET threw; nothing is queued.
            if (httpResult == null) return;
            JSONObject object = new JSONObject(httpResult);

            // Only status 200 queues anything; other codes are dropped without a log line.
            if (object.getInt("status") == 200) {
                String path = object.getString("data");
                // localurl is "/video/" plus the ID plus the last path segment of data, so data
                // ".../v/index.m3u8" with ID 42 gives "/video/42/index.m3u8". sync false makes
                // downloadFile queue it, and youtubeid holds the same ID as text.
                JSONObject json = new JSONObject().put("objectid", contentId).put("objecttype", "resource")
                        .put("serverurl", path).put("localurl", "/video/" + contentId + path.substring(path.lastIndexOf("/")))
                        .put("message", "").put("sync", false).put("type", "content").put("youtubeid", String.valueOf(contentId))
                        .put("expiryduration", "1").put("onComplete", "");
                downloadFile(json.toString());
            }


        } catch (JSONException e) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "downloadM3u8" + e.getLocalizedMessage());
        }

    }

    /**
     * Download status string from FileManager for the path, or "" on failure.
     */
    @JavascriptInterface
    public String getFileDownloadStatus(String filePath) {
        try {
            return FileManager.getDownloadStatus(filePath);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getFileDownloadStatus =" + ex.getMessage());
        }
        return "";
    }

    /**
     * Progress text for one file from FileManager, or "" on failure.
     */
    @JavascriptInterface
    public String getDownloadFileProgress(String filePath, String fileUrl, String objType) {
        try {
            return FileManager.getDownloadProgress(filePath, fileUrl, objType);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getDownloadFileProgress" + ex.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Next pending download event from DownloadQueue as a string, or "" when the call throws.
     */
    @JavascriptInterface
    public String getPendingEvent() {
        try {
            return DownloadQueue.getPendingEvent();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getPendingEvent" + ex.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Removes the pending event that matches the given status value.
     */
    @JavascriptInterface
    public void removePendingEvent(String status) {
        try {
            DownloadQueue.removePendingEvent(status);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "removePendingEvent" + ex.getLocalizedMessage());
        }
    }

    /**
     * Writes the page's message to the log at info level.
     */
    @JavascriptInterface
    public void logMessage(String message) {
        try {
            LoggerHolder.getLogger().getLogger().logInfo(message);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "logMessage" + ex.getLocalizedMessage());
        }
    }

    /**
     * Empties the whole pending download event queue.
     */
    @JavascriptInterface
    public void removeAllPendingEvent() {
        try {
            DownloadQueue.clearAll();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "removeallPendingEvent" + ex.getLocalizedMessage());
        }
    }

    /**
     * Checks the document root through FileManager.isFilePresentInDocRoot, the same call that
     * isFilePresentInDocRoot below makes; false on failure.
     */
    @JavascriptInterface
    public boolean isFileAvailableInSDCard(String filePath) {
        boolean status = false;
        try {
            status = FileManager.isFilePresentInDocRoot(filePath);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "isFilePresentInDocRoot" + ex.getLocalizedMessage());
        }
        return status;
    }

    /**
     * When LOCALDOMAIN is configured, the path is converted with FileUtils.toEncodedPath before
     * the lookup; without it, the raw path is checked.
     */
    @JavascriptInterface
    public boolean isFileAvailable(String filePath) {
        boolean status = false;
        try {
            if (!"".equals(AppConfig.getInstance().getConfig("LOCALDOMAIN"))) {
                filePath = FileUtils.toEncodedPath(filePath);
                status = FileManager.isFileAvailable(filePath);
            } else {
                status = FileManager.isFileAvailable(filePath);
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "isFileAvailable" + ex.getLocalizedMessage());
        }
        return status;
    }

    /**
     * The files table is checked first; only when it has no poster row is the path looked up in
     * the document root. Any exception gives false.
     */
    @JavascriptInterface
    public boolean isContentPosterAvailableInFilesTable(String contentType, String contentId, String contentPath) {
        boolean status = false;
        try {
            status = FileExpiryManager.isPosterAvailableInTable(contentType, contentId, contentPath);
            if (!status)
                status = isFileAvailableInSDCard(contentPath);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "isFileAvailableInFilesTable" + ex.getLocalizedMessage());
            return false;
        }
        return status;
    }


    /**
     * Whether FileExpiryManager has a row for the object; false on failure.
     */
    @JavascriptInterface
    public boolean isFileAddedForDownload(String objectId) {
        boolean isAdded = false;
        try {
            isAdded = FileExpiryManager.isFileAdded(objectId);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "isFileAvailableInFilesTable" + ex.getLocalizedMessage());
            return false;
        }
        return isAdded;
    }

    /**
     * Checks whether the path exists under the document root; false on failure.
     */
    @JavascriptInterface
    public boolean isFilePresentInDocRoot(String filePath) {
        boolean status = false;
        try {
            status = FileManager.isFilePresentInDocRoot(filePath);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "isFilePresentInDocRoot" + ex.getLocalizedMessage());
        }
        return status;
    }

    /**
     * Bootstrap state string from the session, as written by setBootstrapStatus; "" on failure.
     */
    @JavascriptInterface
    public String getBootstrapStatus() {
        String filePath = "";
        try {
            filePath = LoggerHolder.getLogger().getSession().getBootStrap();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getBootstrapStatus" + ex.getLocalizedMessage());
        }
        return filePath;
    }


    /**
     * Asks BootstrapManager whether the device date is invalid; false when the check throws.
     */
    @JavascriptInterface
    public boolean isSystemDateChanged() {
        boolean status = false;
        try {
            status = BootstrapManager.getInstance().isDateInvalid();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("isUserExistInDB =" + ex.getMessage());
        }
        return status;
    }

    /**
     * Whether BootstrapManager finds the user in the database; false on failure.
     */
    @JavascriptInterface
    public boolean isUserExistInDB(String uid) {
        boolean status = false;
        try {
            status = BootstrapManager.getInstance().isUserExistInDB(uid);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("isUserExistInDB =" + ex.getMessage());
        }
        return status;
    }

    /**
     * Downloads the user's metadata through BootstrapManager and returns its reply; on exception a
     * fixed failure text with bootstrap_status "failed" comes back instead.
     */
    @JavascriptInterface
    public String bootstrapUser(String data) {
        try {
            return BootstrapManager.getInstance().downloadUserMeta(data);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("bootstrapUser =" + ex.getMessage());
        }
        return "'bootstrap_status' : 'failed' , 'bootstrap_message' : 'unknown reason'";
    }

    /**
     * Reads the file through CommonUtils.readFromFileSystem; "" on failure.
     */
    @JavascriptInterface
    public String getDataFromFileSystem(String dbPath) {
        try {
            return CommonUtils.readFromFileSystem(dbPath);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getDataFromFileSystem =" + ex.getMessage());
        }
        return "";
    }

    /**
     * Reads the file from external storage through CommonUtils; "" on failure.
     */
    @JavascriptInterface
    public String getDataFromExternalFileSystem(String filePath) {
        try {
            return CommonUtils.readFromExternalFileSystem(filePath);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getDataFromExternalFileSystem =" + ex.getMessage());
        }
        return "";
    }

    /**
     * Reads the file from internal storage through CommonUtils; "" on failure.
     */
    @JavascriptInterface
    public String getDataFromInternalFileSystem(String filePath) {
        try {
            return CommonUtils.readFromInternalFileSystem(filePath);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getDataFromInternalFileSystem =" + ex.getMessage());
        }
        return "";
    }

    /**
     * Writes data through CommonUtils.saveDataToFileSystem and returns its result, or false on
     * failure.
     */
    @JavascriptInterface
    public boolean saveDataToFileSystem(String filePath, String data) {
        try {
            return CommonUtils.saveDataToFileSystem(filePath, data);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("saveDataToFileSystem =" + ex.getMessage());
        }
        return false;
    }

    /**
     * Returns DeviceInfo.getDeviceId(), or "" on failure.
     */
    @JavascriptInterface
    public String getDeviceIMEINumber() {
        String filePath = "";
        try {
            filePath = LoggerHolder.getLogger().getDeviceInfo().getDeviceId();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("DeviceIMEINumber =" + ex.getMessage());
        }
        return filePath;
    }

    /**
     * Hex MD5 of the string through CommonUtils.md5Hex, or "" on failure.
     */
    @JavascriptInterface
    public String getMD5String(String str) {

        String filePath = "";
        try {
            filePath = CommonUtils.md5Hex(str);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("MD5String =" + ex.getMessage());
        }
        return filePath;
    }

    /**
     * Signs a local URL: the query is dropped, the current time in seconds is taken, and mac is
     * the MD5 hex of base + "?ts=" + ts + "&mac=" + the MAC key. For "/page?x=1" at ts 1234 the
     * result is "/page?ts=1234&mac=" + md5Hex("/page?ts=1234&mac=" + key) + "&apptype=thin".
     */
    @JavascriptInterface
    public String getLocalAuthURL(String url) {
        try {
            int timestamp = (int) (CommonUtils.currentTimeMillis() / 1000L);
            // Everything from the first "?" on is cut, so earlier query parameters never reach the
            // signed URL.
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf("?"));
            }
            return url + "?ts=" + timestamp + "&mac=" + CommonUtils.md5Hex(url + "?ts=" + timestamp + "&mac=" + CryptoUtils.getMacKey()) + "&apptype=thin";
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + " getLocalAuthUrl " + ex.getLocalizedMessage());
            // On failure the url is returned, already without its query if the cut happened before
            // the exception.
            return url;
        }
    }

    /**
     * Saves the user object through BootstrapManager; false on failure.
     */
    @JavascriptInterface
    public boolean initializeUser(String userDetails) {
        try {
            return BootstrapManager.getInstance().saveUserObject(userDetails);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("initializeUser =" + ex.getMessage());
        }
        return false;
    }

    /**
     * Stores the schedule JSON through SyncManager; failures are logged only.
     */
    @JavascriptInterface
    public void saveUserSchedule(String details){
        try {
            SyncManager.saveUserSchedule(details);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("initializeUser =" + ex.getMessage());
        }
    }

    /**
     * Tries three sources in order: the "sdcard.cid" file on external storage, then the sdcard
     * objects in the database for this uid, then a fresh CryptoUtils.randomHex(16). The random
     * value is not saved here, so two calls with no stored CID can return different values.
     */
    @JavascriptInterface
    public String generateSdCardCID(String uid) {
        try {
            String sdCardcid = CommonUtils.readFromExternalFileSystem("sdcard.cid");
            if(sdCardcid.length()>0) return sdCardcid;
            sdCardcid = getSdCardCIDFromDB(uid);
            if(sdCardcid.length()>0) return sdCardcid;
            return CryptoUtils.randomHex(16);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(" Generate SDCARD cid failed " + ex.getMessage());
        }
        return "";
    }

    /**
     * Expects {"sdcard":[{"chipname":...,"cid":...}]} and returns the cid of the first entry whose
     * chipname equals uid ignoring case, so uid "abc" matches chipname "ABC". No match or any
     * failure gives "".
     */
    @JavascriptInterface
    public String getSdCardCIDFromDB(String uid) {
        try {
            String sequence = ObjectHandler.getObjectsOfType("sdcard");
            // Null, empty and "{}" return "" before any parsing.
            if (sequence == null || sequence.length() <= 0 || sequence.equals("{}")) return "";

            JSONObject jsonObject = new JSONObject(sequence);

            JSONArray sdCardList = jsonObject.getJSONArray("sdcard");

            for (int index = 0; index < sdCardList.length(); index++) {
                JSONObject object = sdCardList.getJSONObject(index);
                if (object.getString("chipname").equalsIgnoreCase(uid)) {
                    return object.getString("cid");
                }
            }

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(" Get SDCARD CID from DB failed " + ex.getMessage());
        }
        return "";
    }

    /**
     * Uses the CID that StorageInfo reports when there is one; otherwise it falls back to
     * generateSdCardCID's search.
     */
    @JavascriptInterface
    public String getSdCardCID(String uid) {
        try {
            String sequence = StorageInfo.getSdCardCid();
            if (sequence != null && sequence.length() != 0) return sequence;

            //sdcard with cid is not available. Generate CID and return
            return generateSdCardCID(uid);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getFileDownloadStatus =" + ex.getMessage());
            return "";
        }
    }

    /**
     * When an external SD card is listed, stores "<card root>/<package name>/Application" as
     * sdcarddocumentroot; for example, root /storage/ABCD and package com.x give
     * /storage/ABCD/com.x/Application. Without a card the user sees a toast.
     */
    @JavascriptInterface
    public void checkSDCARD() {
        try {
            Map<String, File> storageDirectories = StorageInfo.getStorageDirectories();
            if (storageDirectories.containsKey("externalSdCard")) {
                String absolutePath = storageDirectories.get("externalSdCard").getAbsolutePath();
                String separator = File.separator;
                String documentRoot = absolutePath + separator + CoreApplication.getAppContext().getPackageName() + separator
                        + "Application";
                AppConfig.getInstance().putConfig("sdcarddocumentroot", documentRoot);
            } else {
                showMessage("SDCARD is not detected..");
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(ex.getMessage());
        }
    }


    /**
     * True when either the GPS or the network provider is on; any failure reads as false.
     */
    @JavascriptInterface
    public boolean isLocationEnabled() {
        try {
            LocationManager locationManager = (LocationManager) CoreApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            if (!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("isLocationEnabled Error " + ex.getMessage());
            return false;
        }
    }

    /**
     * Not exposed to the page; if neither provider is on, it opens the requestLocation prompt.
     */
    public void isLocationProviderAvailable() {
        try {
            LocationManager locationManager = (LocationManager) CoreApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            if (!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                requestLocation();
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("isLocationProviderAvailable Error " + ex.getMessage());
        }
    }

    /**
     * Opens the system location settings from the current activity.
     */
    @JavascriptInterface
    public void showLocationSettings() {
        try {

            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            CoreApplication.getActivity().startActivity(intent);

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("showLocationSettings Error: " + ex.getMessage());
        }
    }

    /**
     * Value of the videoimageserver config key, or "" on failure.
     */
    @JavascriptInterface
    public String getVideoImageServerUrl() {
        String serverURL = "";
        try {
            serverURL = AppConfig.getInstance().getConfig("videoimageserver");
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("videoimageserver =" + ex.getMessage());
        }
        return serverURL;
    }

    /**
     * Value of the videocdn config key, or "" on failure.
     */
    @JavascriptInterface
    public String getVideoCdnUrl() {
        String serverURL = "";
        try {
            serverURL = AppConfig.getInstance().getConfig("videocdn");
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("videocdn =" + ex.getMessage());
        }
        return serverURL;
    }

    /**
     * Value of the cloudfronturl config key, or "" on failure.
     */
    @JavascriptInterface
    public String getCloudFrontUrl() {
        String serverURL = "";
        try {
            serverURL = AppConfig.getInstance().getConfig("cloudfronturl");
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("cloudfronturl =" + ex.getMessage());
        }
        return serverURL;
    }

    /**
     * Value of the staticserver config key, or "" on failure.
     */
    @JavascriptInterface
    public String getStaticServerURL() {
        String serverURL = "";
        try {
            serverURL = AppConfig.getInstance().getConfig("staticserver");
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("videoimageserver =" + ex.getMessage());
        }
        return serverURL;
    }

    /**
     * Value of the APIDOMAIN config key, which openBrowser also uses to resolve relative links; ""
     * on failure.
     */
    @JavascriptInterface
    public String getApiDomain() {
        String serverURL = "";
        try {
            serverURL = AppConfig.getInstance().getConfig("APIDOMAIN");
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("APIDOMAIN =" + ex.getMessage());
        }
        return serverURL;
    }

    /**
     * Value of the PORTALDOMAIN config key, or "" on failure.
     */
    @JavascriptInterface
    public String getPortalDomain() {
        String serverURL = "";
        try {
            serverURL = AppConfig.getInstance().getConfig("PORTALDOMAIN");
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("PORTALDOMAIN =" + ex.getMessage());
        }
        return serverURL;
    }

    /**
     * Builds the start URL with BrowserShell.getDefaultURL and AppUtils.getUrlParams, or "" when
     * that fails. The result is always written through logError, even on success.
     */
    @JavascriptInterface
    public String getAppLocalURL() {
        String defaultURL;
        try {
            defaultURL = ((BrowserShell) context).getDefaultURL(AppUtils.getUrlParams());
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getAppLocalURL = " + ex.getMessage());
            defaultURL = "";
        }
        LoggerHolder.getLogger().getLogger().logError(CLASSNAME + " getAppLocalURL =" + defaultURL);
        return defaultURL;
    }


    /**
     * Passes event code 3 and the orientation string to BrowserShell.handleEvents.
     */
    @JavascriptInterface
    public void setDeviceOrientation(String orientation) {
        try {
            ((BrowserShell) context).handleEvents(3, orientation);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "setDeviceOriendation" + ex.getLocalizedMessage());
        }
    }

    /**
     * Stores the messaging number in the session.
     */
    @JavascriptInterface
    public void setMessageServiceNo(String messageServiceNo) {
        try {
            LoggerHolder.getLogger().getSession().setMessageNo(messageServiceNo);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "setMessageServiceNo" + ex.getLocalizedMessage());
        }
    }

    /**
     * Stores the last visited URL in the session; openFileExplorer writes to the same slot.
     */
    @JavascriptInterface
    public void setLastUrl(String lastUrl) {
        try {
            LoggerHolder.getLogger().getSession().setLastUrl(lastUrl);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "setLastUrl" + ex.getLocalizedMessage());
        }
    }

    /**
     * Stores the user ID in the session; getNewUserSubscription and resetUserSubscription also
     * write and read it.
     */
    @JavascriptInterface
    public void setUserID(String userid) {
        try {
            LoggerHolder.getLogger().getSession().setUserId(userid);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "setUserID" + ex.getLocalizedMessage());
        }
    }

    /**
     * Stores the user name in the session.
     */
    @JavascriptInterface
    public void setUserName(String userName) {
        try {
            LoggerHolder.getLogger().getSession().setUserName(userName);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "setUserName" + ex.getLocalizedMessage());
        }
    }


    /**
     * Reads a session setting, or "" on failure.
     */
    @JavascriptInterface

    public String getPreference(String key) {
        try {
            return LoggerHolder.getLogger().getSession().getSetting(key);

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getPreference" + ex.getLocalizedMessage());
        }

        return "";
    }
    /**
     * For key "lang", the value is mapped through LocaleHelper.lookupLanguageCode and applied to
     * the current activity before being saved. The stored setting keeps exactly what the page
     * sent, not the mapped code.
     */
    @JavascriptInterface

    public void setPreference(String key, String value) {
        try {
            if(key.equals("lang")) {
                String language = LocaleHelper.lookupLanguageCode(value);
                LocaleHelper.setLocale(CoreApplication.getActivity(), language);
            }
            LoggerHolder.getLogger().getSession().setValue(key, value);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getPreference" + ex.getLocalizedMessage());
        }


    }
    /**
     * Removes one session setting.
     */
    @JavascriptInterface

    public void deletePreference(String key) {
        try {
            LoggerHolder.getLogger().getSession().clearSetting(key);

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + " deletePreference " + ex.getLocalizedMessage());
        }


    }

    /**
     * Last URL from the session, or "" on failure.
     */
    @JavascriptInterface
    public String getLastUrl() {
        String lastUrl = "";
        try {
            lastUrl = LoggerHolder.getLogger().getSession().getLastUrl();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getLastURL" + ex.getLocalizedMessage());
        }
        return lastUrl;
    }

    /**
     * Returns FileUtils.toEncodedPath of the path, the same conversion isFileAvailable applies
     * when LOCALDOMAIN is set. An empty path returns ""; a null one throws, is logged, and also
     * yields "".
     */
    @JavascriptInterface
    public String getObfuscatedPath(String path) {
        String filePath = "";
        try {
            if (path.length() <= 0) return "";
            filePath = FileUtils.toEncodedPath(path);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getObfuscatedPath" + ex.getLocalizedMessage());
        }
        return filePath;
    }

    /**
     * Saves an object row for one user; false on failure.
     */
    @JavascriptInterface
    public boolean saveObjectforUser(String pObjectId, String pObjectType, String pUid, String pKey, String pValue, String pJson) {
        try {
            return ObjectHandler.saveObjectForUser(pObjectId, pObjectType, pUid, pKey, pValue, pJson);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in saveObj = " + ex.getMessage());
        }
        return false;
    }

    /**
     * Returns false without writing when the object ID equals Constants.ObjectTypes.READ_ONLY;
     * otherwise ObjectHandler.saveObject decides.
     */
    @JavascriptInterface
    public boolean saveObject(String pObjectId, String pObjectType, String pKey, String pJSON) {
        try {
            if (pObjectId.equals(Constants.ObjectTypes.READ_ONLY)) return false;
            return ObjectHandler.saveObject(pObjectId, pObjectType, pKey, pJSON);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in saveObj = " + ex.getMessage());
        }
        return false;
    }


    /**
     * The JSON must carry "message" and "showdialog", and both are handed to BootstrapManager
     * before the task starts. showdialog goes through Boolean.parseBoolean, so "TRUE" counts as
     * true and any other text as false. PostTask is then created and run on the UI thread with the
     * raw JSON; a missing key throws before that and nothing runs.
     */
    @JavascriptInterface
    public void makeAsyncTaskCall(String data) {
        try {
            JSONObject object = new JSONObject(data);
            BootstrapManager.getInstance().setMessage(object.getString("message"));
            BootstrapManager.getInstance().setShowDialog(Boolean.parseBoolean(object.getString("showdialog")));
            ((Activity) context).runOnUiThread(() -> new PostTask((Activity) context).execute(data));
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + ex.getLocalizedMessage());
        }

    }

    /**
     * Sets user_force_sync to "true" in the session and marks the background job as started before
     * starting it.
     */
    @JavascriptInterface
    public void startBackGroundJOB(String message) {
        try {
            LoggerHolder.getLogger().getSession().setValue("user_force_sync", "true");
            BootstrapManager.getInstance().setBackgroundStarted(true);
            BootstrapManager.getInstance().startBackgroundJob();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("startBackGroundJOB =" + ex.getMessage());
        }
    }

    /**
     * Shows the text in a long toast prefixed with "Selected Text: ".
     */
    @JavascriptInterface
    public void callback(String selectedText) {
        Toast toast;
        int duration = Toast.LENGTH_LONG;
        toast = Toast.makeText(CoreApplication.getAppContext(), "Selected Text: " + selectedText, duration);
        toast.show();

    }

    /**
     * On the UI thread, turns the URL into an authenticated one through getAuthenticatedURL with
     * method GET and an empty server, then loads it.
     */
    @JavascriptInterface
    public void navigate(final String url) {
        ((BrowserShell) context).getWebview().post(new Runnable() {
            public void run() {
                try {
                    String a_url = url;
                    a_url = getAuthenticatedURL(a_url,"GET","");
                    CustomWebView wb = ((BrowserShell) context).getWebview();
                    wb.loadUrl(a_url);
                } catch (Exception ex) {
                    LoggerHolder.getLogger().getLogger().logError("navigate = " + ex.getLocalizedMessage());
                }
            }

        });
    }

    /**
     * Loads the URL exactly as given, with extra request headers from HttpHelper.parseHeaderMap;
     * unlike the one-argument navigate, no authentication step or requestfrom parameter is added.
     */
    @JavascriptInterface
    public void navigate(final String url,final String headers) {
        ((BrowserShell) context).getWebview().post(() -> {
            try {
                Map<String,String> headerMap = HttpHelper.parseHeaderMap(headers);
                CustomWebView wb = ((BrowserShell) context).getWebview();
                wb.loadUrl(url,headerMap);
            } catch (Exception ex) {
                LoggerHolder.getLogger().getLogger().logError("navigate = " + ex.getLocalizedMessage());
            }
        });
    }

    /**
     * Runs the activity's back handling on the UI thread, as if the user pressed Back.
     */
    @JavascriptInterface
    public void goback() {
        ((BrowserShell) context).getWebview().post(new Runnable() {
            public void run() {
                try {

                    ((BrowserShell) context).onBackPressed();
                } catch (Exception ex) {
                    LoggerHolder.getLogger().getLogger().logError("goback = " + ex.getLocalizedMessage());
                }
            }

        });
    }

    /**
     * Shows a short toast using the application context.
     */
    @JavascriptInterface
    public void showMessage(String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts a notification through FCMService. Its intent, limited to this package, carries action
     * "com.elvonia.core.webshell" and NOTIFICATION_URL true, and the title is the name field of
     * the app's ApplicationInfo.
     */
    @JavascriptInterface
    public void showNotification(String message) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(context.getPackageName());
        intent.setAction("com.elvonia.core.webshell");
        intent.putExtra("NOTIFICATION_URL", true);
        FCMService.showNotification(context, CoreApplication.getAppContext().getApplicationInfo().name, message, intent, 0, "");
    }

    /**
     * Covers the full WebView width and its height minus 65 pixels.
     */
    @JavascriptInterface
    public void showSkeletonGIF(String type) {
        showSkeletonGIF(type, getWindowWidth(), getWindowHeight()-65);
    }

    /**
     * Creates the dialog only when none exists: "course" or "topic", ignoring case, picks the
     * matching drawable, and any other type leaves the field null so nothing shows. The dialog is
     * kept until closeSkeletonGIF, so a later call with another type or size reuses the first one.
     */
    @JavascriptInterface
    public void showSkeletonGIF(final String type, final int width, final int height) {
        ((BrowserShell) context).runOnUiThread(new Runnable() {
            public void run() {
                if (SkeletonDialog == null) {
                    if (type.equalsIgnoreCase("course"))
                        SkeletonDialog = new SkeletonDialog(context, DrawableIds2.course_skeleton, width, height);
                    else if (type.equalsIgnoreCase("topic"))
                        SkeletonDialog = new SkeletonDialog(context, DrawableIds2.topic_skeleton, width, height);
                }
                // Shown only if it is not already on screen, so repeated calls do not show it
                // twice.
                if (SkeletonDialog != null && !SkeletonDialog.isShowing()) {
                    SkeletonDialog.show();
                }
            }
        });
    }

    /**
     * Dismisses and clears the dialog on the UI thread, so the next showSkeletonGIF builds a new
     * one with the type and size given then.
     */
    @JavascriptInterface
    public void closeSkeletonGIF() {
        ((BrowserShell) context).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (SkeletonDialog != null && SkeletonDialog.isShowing()) {
                        SkeletonDialog.dismiss();
                        SkeletonDialog = null;
                    }
                } catch (Exception ex) {
                    LoggerHolder.getLogger().getLogger().logError("hideDialog " + ex.getMessage());
                }
            }
        });
    }

    /**
     * Pixel height of the WebView; 0 before layout or when the shared context is not a
     * BrowserShell.
     */
    @JavascriptInterface
    public int getWindowHeight() {
        int height = 0;
        try {
            CustomWebView wb = ((BrowserShell) context).getWebview();
            height = wb.getHeight();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(ex.getMessage());
        }
        return height;
    }


    /**
     * Pixel width of the WebView, with the same 0 fallback.
     */
    @JavascriptInterface
    public int getWindowWidth() {
        int width = 0;
        try {

            CustomWebView wb = ((BrowserShell) context).getWebview();
            width = wb.getWidth();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(ex.getMessage());
        }
        return width;
    }


    /**
     * Sends the SMS through SmsSender; failures are logged only.
     */
    @JavascriptInterface
    public void sendSMS(String number, String message) {
        try {
            SmsSender.sendSms(number, message);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "sentSMS" + ex.getLocalizedMessage());
        }
    }

    /**
     * Window flags must be changed on the UI thread; this flag keeps the display awake while the
     * activity is visible.
     */
    @JavascriptInterface
    public void keepScreenOn() {
        try {

            ((BrowserShell) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BrowserShell) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "keepScreenOn" + ex.getLocalizedMessage());
        }
    }

    /**
     * Clears the keep-awake flag, so the normal screen timeout applies again.
     */
    @JavascriptInterface
    public void keepScreenOff() {
        try {

            ((BrowserShell) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BrowserShell) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "keepScreenOff" + ex.getLocalizedMessage());
        }
    }

    /**
     * Hides the keyboard for the focused view of the current activity; with nothing focused,
     * getCurrentFocus returns null and the exception is only logged.
     */
    @JavascriptInterface
    public void hideSoftKeyboard() {
        try {
            Activity activity = CoreApplication.getActivity();
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("hideSoftKeyboard =" + ex.getMessage());
        }
    }

    /**
     * Writes enable_debug with the given string before calling CustomWebView.setDebugMode, both on
     * the UI thread. The inner try only guards the logging.
     */
    @JavascriptInterface
    public void setDebugMode(final String val) {
        try {

            ((BrowserShell) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppConfig.getInstance().putConfig("enable_debug",val);
                    CustomWebView.setDebugMode();
                }
            });
        } catch (Exception ex) {
            try{
                LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "keepScreenOn" + ex.getLocalizedMessage());
            }
            catch (Exception es){
                LoggerHolder.getLogger().getLogger().logError("setDebugMode =" + es.getMessage());
            }
        }
    }

    /**
     * Opens the cropper with only guidelines set, so unlike startCrop the output is neither
     * resized nor given custom titles; the result returns under PIC_CROP.
     */
    @JavascriptInterface
    public void openGalary() {
        try {
            CropImageOptions options = new CropImageOptions();
            options.guidelines = CropImageView.Guidelines.ON;
            ((BrowserShell) context).startActivityForResult(new CropImageContract().createIntent(context,
                    new CropImageContractOptions(null, options)), BrowserShell.PIC_CROP);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("openFileExplorer = " + ex.getMessage());

        }
    }

    /**
     * Builds and shows a new RateAppDialog on the UI thread on every call, with no
     * shouldShowPrompt check, unlike rateMyApp.
     */
    @JavascriptInterface
    public void rateThisApp() {

        ((Activity) context).runOnUiThread(() -> new RateAppDialog(context).showDialog());

    }

    /**
     * Sends an issue report through a new ReportIssue.
     */
    @JavascriptInterface
    public void reportIssue() {
        try {
            ReportIssue reportIssue = new ReportIssue();
            reportIssue.sendReport();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(ex.getMessage());
        }

    }

    /**
     * setContext runs before shouldShowPrompt and getInstance are used. Returns true only when the
     * prompt is due and has been posted to the UI thread.
     */
    @JavascriptInterface
    public boolean rateMyApp() {
        try {
            RateAppDialog.setContext(context);
            if (RateAppDialog.shouldShowPrompt()) {
                ((Activity) context).runOnUiThread(() -> RateAppDialog.getInstance().showDialog());
                return true;
            } else
                return false;
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(ex.getMessage());
        }
        return false;
    }

    /**
     * Shows a MediaPickerDialog for the given item type on the current activity's UI thread.
     */
    @JavascriptInterface
    public void openFileExplorerByType(String typeOfItem) {
        try {

            Activity activity = CoreApplication.getActivity();
            activity.runOnUiThread(() -> new MediaPickerDialog(activity, typeOfItem).show());
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("openFileExplorer = " + ex.getMessage());
        }

    }

    /**
     * Builds "<documentroot>/upload/<current millis>.jpg", e.g. ".../upload/1234.jpg" at 1234 ms,
     * and stores it as the session's last URL before opening the cropper.
     */
    @JavascriptInterface
    public void openFileExplorer() {
        try {
            String androidID = CommonUtils.currentTimeMillis() + "";
            String filePath = AppConfig.getInstance().getConfig("documentroot") + "/upload/" + androidID + ".jpg";
            LoggerHolder.getLogger().getSession().setLastUrl(filePath);
            startCrop((CoreActivity) context);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("openFileExplorer = " + ex.getMessage());

        }

    }


    /**
     * The second argument is parsed as an integer for AppUtils.rotateImage; text that is not a
     * number throws NumberFormatException, which is caught and gives false. On success, event code
     * 2 with the source path goes to BrowserShell.handleEvents.
     */
    @JavascriptInterface
    public boolean rotateImage(String filePath, String targetFilePath) {
        try {
            if (AppUtils.rotateImage(filePath, Integer.parseInt(targetFilePath))) {
                ((BrowserShell) context).handleEvents(2, filePath);
                return true;
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("RotateImage = " + ex.getMessage());
        }


        return false;
    }


    /**
     * Opens a messaging app using the MAIN action, the mms-sms directory type and the body "text".
     */
    @JavascriptInterface
    public void launchsms() {

        try {
            Intent smsIntent = new Intent("android.intent.action.MAIN");
            smsIntent.putExtra("sms_body", "text");
            smsIntent.setType("vnd.android-dir/mms-sms");
            context.startActivity(smsIntent);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(ex.getMessage());
        }
    }

    /**
     * Starts VideoRecorder with the target path in the "filepath" extra.
     */
    @JavascriptInterface
    public void recordVideo(String filePath) {
        try {
            Intent intent1 = new Intent();
            intent1.setClass(context, VideoRecorder.class);
            intent1.putExtra("filepath", filePath);
            context.startActivity(intent1);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "recordVideo" + ex.getLocalizedMessage());
        }
    }

    /**
     * Only paths ending in ".3gp", checked case-sensitively, start recording via event code 5;
     * "a.3GP" or "a.mp3" only log an info line.
     */
    @JavascriptInterface
    public void recordAudio(String filePath) {

        try {
            final String FILE_EXTENSION = ".3gp";
            if (filePath.endsWith(FILE_EXTENSION))
                ((BrowserShell) context).handleEvents(5, filePath);
            else
                LoggerHolder.getLogger().getLogger().logInfo("Audio Manager cannot be started. Filepath should contain " + FILE_EXTENSION + " Extension");
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "recordAudio" + ex.getLocalizedMessage());
        }

    }

    /**
     * Sends event code 1 with the path to BrowserShell.handleEvents.
     */
    @JavascriptInterface
    public void openPdf(String filePath) {
        try {
            ((BrowserShell) context).handleEvents(1, filePath);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "openPdf" + ex.getLocalizedMessage());
        }
    }

    /**
     * Refuses to delete the data, application or resource folder itself, comparing whole strings
     * exactly; any other path, file or folder, goes to FileManager.deleteFolder.
     */
    @JavascriptInterface
    public void deleteFile(String filePath) {
        try {
            if (filePath.toString().contentEquals(Constants.ApiUrls2.getDataFolder().toString()) || filePath.contentEquals(Constants.ApiUrls2.getApplicationFolder().toString()) || filePath.contentEquals(Constants.ApiUrls2.getResourceFolder().toString())) {
                logMessage("Delete operation on " + filePath + " is not allowed");
                return;
            }
            FileManager.deleteFolder(filePath);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "deleteFile" + ex.getLocalizedMessage());
        }
    }

    /**
     * Object JSON for the ID, type and user, or "" on failure.
     */
    @JavascriptInterface
    public String getObjects(String objectid, String objectType, String userid) {
        try {
            return ObjectHandler.getObjects(objectid, objectType, userid);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getObj = " + ex.getMessage());
        }
        return "";
    }

    /**
     * Deletes one object through ObjectHandler; false on failure.
     */
    @JavascriptInterface
    public boolean removeObject(String objectid, String objectType) {
        try {
            return ObjectHandler.removeObject(objectid, objectType);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in removeObj = " + ex.getMessage());
        }
        return false;
    }

    /**
     * Picks the table from the first argument: userobjectstore when DatabaseManager reports
     * USER_DB for it, objectstore otherwise.
     */
    @JavascriptInterface
    public boolean removeObjectProperty(String objectid, String objectType, String property) {
        try {
            // as in removeObject, the first value is the type; only the row stored under this name goes
            String table = DatabaseManager.getInstance().getDbType(objectid) == Constants.DbType.USER_DB ? "userobjectstore" : "objectstore";
            // delete returns the number of rows removed, so true means at least one matching
            // property row existed and is gone.
            return DatabaseAccess.delete(table, "object_type = ? and object_id = ? and object_name = ?", new String[]{objectid, objectType, property}) > 0;
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in removeObjPro = " + ex.getMessage());
        }
        return false;
    }

    /**
     * Passes all ten search arguments in order to ObjectHandler.searchObjects; "" on failure.
     */
    @JavascriptInterface
    public String searchObject(String objectType, String searhKey, String searchTypes,String topics,String uid,String contetId,String srchTxt,String contentType,String sortOrder,String isUniqueSearch) {
        try {
            return ObjectHandler.searchObjects(objectType, searhKey, searchTypes,topics,uid,contetId,srchTxt,contentType,sortOrder,isUniqueSearch);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in searchObject = " + ex.getMessage());
        }
        return "";
    }

    /**
     * All objects of the type as JSON; getSdCardCIDFromDB reads its "sdcard" list through the same
     * handler call.
     */
    @JavascriptInterface
    public String getObjectsOfType(String objectType) {
        try {
            return ObjectHandler.getObjectsOfType(objectType);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getObjType = " + ex.getMessage());
        }
        return "";
    }

    /**
     * Modified objects of the type, from a new PeerSync; "[]" on failure.
     */
    @JavascriptInterface
    public String getModifiedObjectbyType(String objectType) {
        try {
            return new PeerSync().getModifiedObjects(objectType);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + " getmodifiedobjectbytype "  + ex.getLocalizedMessage());
        }
        return "[]";
    }

    /**
     * The four-argument form passes "" as the relation sub-type.
     */
    @JavascriptInterface
    public boolean addRelation(String pRelation, String pObjectId1, String pObjectId2, String pData) {
        try {
            return ObjectHandler.addRelation(pRelation, pObjectId1, pObjectId2, pData,"");
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in addRelation =" + ex.getMessage());
        }
        return false;
    }

    /**
     * Adds one relation with an explicit sub-type; false on failure.
     */
    @JavascriptInterface
    public boolean addRelation(String pRelation, String pObjectId1, String pObjectId2, String pData,String subType) {
        try {
            return ObjectHandler.addRelation(pRelation, pObjectId1, pObjectId2, pData,subType);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in addRelation =" + ex.getMessage());
        }
        return false;
    }

    /**
     * Adds many relations from one data string through ObjectHandler.addRelations.
     */
    @JavascriptInterface
    public boolean addMultipleRelation(String pData) {
        try {
            return ObjectHandler.addRelations(pData);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in addRelation =" + ex.getMessage());
        }
        return false;
    }

    /**
     * Relations between two objects as JSON, or "" on failure.
     */
    @JavascriptInterface
    public String getRelations(String pObjectId1, String pObjectId2) {
        try {
            return ObjectHandler.getRelationsJson(pObjectId1, pObjectId2);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getRelation =" + ex.getMessage());
        }
        return "";
    }

    /**
     * Relations of one type between two objects, or "" on failure.
     */
    @JavascriptInterface
    public String getRelationsOfType(String pRelationType, String pObjectId1, String pObjectId2) {
        try {
            return ObjectHandler.getRelationsOfType(pRelationType, pObjectId1, pObjectId2);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getRelationType =" + ex.getMessage());
        }
        return "";
    }

    /**
     * Extended form of getRelationsOfType that also passes pData on; "" on failure.
     */
    @JavascriptInterface
    public String getRelationsOfTypeEx(String pRelationType, String pObjectId1, String pObjectId2, String pData) {
        try {
            return ObjectHandler.getRelationsOfTypeEx(pRelationType, pObjectId1, pObjectId2, pData);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getRelationTypeEX =" + ex.getMessage());
        }
        return "";
    }

    /**
     * Related objects by relation name, object ID and type, or "" on failure.
     */
    @JavascriptInterface
    public String getRelatedObjects(String pRelationName, String pObjectId, String pObjectType) {
        try {
            return ObjectHandler.getRelatedObjects(pRelationName, pObjectId, pObjectType);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getRelatedObjects =" + ex.getMessage());
        }
        return "";
    }

    /**
     * Same lookup limited to one user ID; "" on failure.
     */
    @JavascriptInterface
    public String getRelatedObjects(String pRelationName, String pObjectId, String pObjectType, String pUserId) {
        try {
            return ObjectHandler.getRelatedObjects(pRelationName, pObjectId, pObjectType, pUserId);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getRelatedObjects =" + ex.getMessage());
        }
        return "";
    }

    /**
     * Returns ObjectHandler.getTopSubtopicMeta for the topic and user, or "" on failure.
     */
    @JavascriptInterface
    public String getEbookFromTopic(String topicName, String userId) {
        try {
            return ObjectHandler.getTopSubtopicMeta(topicName, userId);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getEbookFromTopic = " + ex.getMessage());
        }
        return "";
    }

    /**
     * Returns ObjectHandler.getTopicsWithQuizzes for the topic and user, or "" on failure.
     */
    @JavascriptInterface
    public String getAssesmentFromTopic(String topicName, String userId) {
        try {
            return ObjectHandler.getTopicsWithQuizzes(topicName, userId);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getAssesmentFromTopic = " + ex.getMessage());
        }
        return "";
    }

    /**
     * Calls the three-argument getRelatedObjects with no catch, so handler exceptions reach the
     * bridge.
     */
    @JavascriptInterface
    public String getRelationObject(String pObjectId1, String pObjectType1, String pObjectType2) {
        return ObjectHandler.getRelatedObjects(pObjectId1, pObjectType1, pObjectType2);
    }

    /**
     * Serialises ObjectHandler.getChapterRelationCounts for the subject; there is no catch here.
     */
    @JavascriptInterface
    public String getResourceCountForSubject(String subjectId, String description) {
        JSONObject object = ObjectHandler.getChapterRelationCounts(subjectId, description);
        return object.toString();
    }

    /**
     * Serialises relation counts for the item and role, with no catch.
     */
    @JavascriptInterface
    public String getResourceCountForChapter(String itemid, String description, String role) {
        JSONObject object = ObjectHandler.getRelationCounts(itemid, description, role);
        return object.toString();
    }

    /**
     * Subscription check for the topic and user, with no catch.
     */
    @JavascriptInterface
    public boolean isChapterSubscribed(String topicId, String userId) {
        return ObjectHandler.isChapterSubscribed(topicId, userId);

    }

    /**
     * The four-argument count passes "" as the sub-type; 0 on failure.
     */
    @JavascriptInterface
    public int getRelationObjectCount(String objectid, String objectType, String relationType, String relationObjectType) {
        try {
            return ObjectHandler.getRelationObjectCount(objectid, objectType, relationType, relationObjectType,"");
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getRelationObjectCount =" + ex.getMessage());
        }
        return 0;
    }

    /**
     * Count with an explicit sub-type; 0 on failure.
     */
    @JavascriptInterface
    public int getRelationObjectCount(String objectid, String objectType, String relationType, String relationObjectType,String subType) {
        try {
            return ObjectHandler.getRelationObjectCount(objectid, objectType, relationType, relationObjectType,subType);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getRelationObjectCount =" + ex.getMessage());
        }
        return 0;
    }

    /**
     * Uses the three-argument ObjectHandler.getRelationObjectCount, which takes no relation type;
     * 0 on failure.
     */
    @JavascriptInterface
    public int getRelationObjectCountByType(String objectid, String objectType, String relationObjectType) {
        try {
            return ObjectHandler.getRelationObjectCount(objectid, objectType, relationObjectType);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getRelationObjectCount =" + ex.getMessage());
        }
        return 0;
    }

    /**
     * Exceptions are caught without logging and give false.
     */
    @JavascriptInterface
    public boolean removeAllRelation(String pRelation, String pObjectId) {
        try {
            return ObjectHandler.removeAllRelation(pRelation, pObjectId);
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Removes relations of one type between two objects; false on failure.
     */
    @JavascriptInterface
    public boolean removeRelationOfType(String pRelationType, String pObjectId1, String pObjectId2) {
        try {
            return ObjectHandler.removeRelationOfType(pRelationType, pObjectId1, pObjectId2);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in removeRelation =" + ex.getMessage());
        }
        return false;
    }

    /**
     * Removes many relations described by one data string; false on failure.
     */
    @JavascriptInterface
    public boolean removeMultipleRelation(String pData) {
        try {
            return ObjectHandler.removeRelation(pData);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in removeMultipleRelation =" + ex.getMessage());
        }
        return false;
    }

    /**
     * Removes one named relation between two objects; false on failure.
     */
    @JavascriptInterface
    public boolean removeRelation(String pRelation, String pObjectId1, String pObjectId2, String pData) {
        try {
            return ObjectHandler.removeRelation(pRelation, pObjectId1, pObjectId2, pData);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in removeRelation =" + ex.getMessage());
        }
        return false;
    }

    /**
     * Requested fields of one object from ObjectHandler.getObjectProperty, or "" on failure.
     */
    @JavascriptInterface
    public String getObjectProperty(String pJsonFields, String objectid, String pObjectType) {
        try {
            return ObjectHandler.getObjectProperty(pJsonFields, objectid, pObjectType);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getobjProperty = " + ex.getMessage());
        }
        return "";
    }

    /**
     * Stored type of the object, or "" on failure.
     */
    @JavascriptInterface
    public String getObjectType(String objectId) {
        try {
            return ObjectHandler.getObjectType(objectId);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getObjectType = " + ex.getMessage());
        }
        return "";
    }


    /**
     * CryptoUtils.initSettings("content") runs before the write; any exception gives false with no
     * log line.
     */
    @JavascriptInterface
    public boolean saveFile(String path, String data) {
        boolean status = false;
        try {
            CryptoUtils.initSettings("content");
            status = CommonUtils.saveDataToSDCARD(path, data);
        } catch (Exception ex) {
        }

        return status;
    }

    /**
     * Adds requestfrom=app with "?" or "&", lets HttpHelper.appendParams add its parameters, then
     * has AuthUrlBuilder.buildUrl sign the URL for the method. For "/topic?id=5" the text passed
     * to appendParams is "/topic?id=5&requestfrom=app". Any failure returns "".
     */
    @JavascriptInterface
    public String getAuthenticatedURL(String url,String method,String server) {
        String returnValue = "";
        try {
            if(url.contains("?")) url += "&requestfrom=app";
            else url += "?requestfrom=app";
            url = HttpHelper.appendParams(url);

            if (
                    server.length() > 0
                            && server.equals("local")) {
            }
            returnValue = AuthUrlBuilder.buildUrl(url,method);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getAuthURL" + ex.getLocalizedMessage());
        }

        return returnValue;
    }

    /**
     * All double quotes are removed from both arguments first, so "\"abc\"" is checked as abc;
     * false on failure.
     */
    @JavascriptInterface
    public boolean verifyHash(String hashVal,String url) {
        try {
            return AuthUrlBuilder.verify(hashVal.replaceAll("\"",""),url.replaceAll("\"",""));
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("verifyHash = " + ex.getMessage());
        }
        return false;
    }

    /**
     * Completed-view count for the user; 0 on failure.
     */
    @JavascriptInterface

    public int getVideoViewHistoryCompletedCountByUserID(String uid) {

        try {
           return  ObjectHandler.countCompletedByUserId(uid);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getVideoViewHistoryCount = " + ex.getMessage());
            return 0;
        }
    }

    /**
     * Completed-view count by content, passing "" as the sub-type; 0 on failure.
     */
    @JavascriptInterface

    public int getVideoViewHistoryCompletedCountByType(String contentId, String contentType, String uid, String uidType) {

        try {
            return ObjectHandler.countViewedContent(contentId, contentType, uid, uidType,"");
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getVideoViewHistoryCount = " + ex.getMessage());
            return 0;
        }
    }

    /**
     * Completed-view count by content with an explicit sub-type; 0 on failure.
     */
    @JavascriptInterface

    public int getVideoViewHistoryCompletedCountByType(String contentId, String contentType, String uid, String uidType,String subType) {

        try {
            return ObjectHandler.countViewedContent(contentId, contentType, uid, uidType,subType);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getVideoViewHistoryCount = " + ex.getMessage());
            return 0;
        }
    }

    /**
     * View count among related content, through ObjectHandler.countViewedContentInRelation; 0 on
     * failure.
     */
    @JavascriptInterface

    public int getVideoViewHistoryCountByType(String contentId, String contentType, String uid, String uidType) {

        try {
            return ObjectHandler.countViewedContentInRelation(contentId, contentType, uid, uidType);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getVideoViewHistoryCountByType = " + ex.getMessage());
            return 0;
        }
    }
    /**
     * Total view history count for the user; 0 on failure.
     */
    @JavascriptInterface

    public int getVideoViewHistoryCountByUserID(String uid) {

        try {
            return ObjectHandler.getVideoViewHistoryCount(uid);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getVideoViewHistoryCount = " + ex.getMessage());
            return 0;
        }
    }

    /**
     * The data string must be a JSON object; invalid JSON is logged and gives "".
     */
    @JavascriptInterface
    public String getVideoViewHistory(String data) {
        try {
            return ObjectHandler.getVideoViewHistory(new JSONObject(data));
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getVideoViewHistory = " + ex.getMessage());
        }
        return "";
    }

    /**
     * View history by content, passing "" as the sub-type; "" on failure.
     */
    @JavascriptInterface

    public String getVideoViewHistoryByType(String contentId, String contentType, String uid, String uidType) {

        try {
            return ObjectHandler.getVideoViewHistoryByType(contentId, contentType, uid, uidType,"");
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getVideoViewHistory = " + ex.getMessage());
        }
        return "";
    }

    /**
     * View history by content with an explicit sub-type; "" on failure.
     */
    @JavascriptInterface

    public String getVideoViewHistoryByType(String contentId, String contentType, String uid, String uidType,String subType) {

        try {
            return ObjectHandler.getVideoViewHistoryByType(contentId, contentType, uid, uidType,subType);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getVideoViewHistory = " + ex.getMessage());
        }
        return "";
    }

    /**
     * The page passes contentId then uid, but ObjectHandler receives uid then contentId.
     */
    @JavascriptInterface
    public String getVideoViewedStatus(String contentId, String uid) {
        try {
            return ObjectHandler.getVideoViewedStatus(uid, contentId);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getVideoViewedStatus = " + ex.getMessage());
        }
        return "";
    }

    /**
     * Number of history rows deleted for the content; 0 on failure.
     */
    @JavascriptInterface
    public int deleteVideoViewHistoryByType(String contentId, String contentType) {
        try {
            return ObjectHandler.deleteVideoViewHistoryByType(contentId, contentType);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("deleteVideoViewHistory = " + ex.getMessage());
            return 0;
        }
    }

    /**
     * Runs VideoViewHistorySync.sync directly on the bridge thread, with no catch.
     */
    @JavascriptInterface
    public void doVideoViewHistorySync() {
        VideoViewHistorySync.sync();
    }

    /**
     * Sets status "0" for the subskill in the course; an empty or null subskill or course ID does
     * nothing, while userid may be null.
     */
    @JavascriptInterface

    public void disableSubskill(String subskillid,String courseid,String userid) {
        if (subskillid != null && subskillid.length() != 0 && courseid != null && courseid.length() != 0) {
            ObjectHandler.saveCourseStatus(subskillid, courseid, "0", userid, null);
        }
    }

    /**
     * Wipes local state in a fixed order. The service stops first so it does not work on files
     * being removed; then the document root, core state, default shared preferences, cache
     * directories, cookies and session are cleared. The "fcmregid" setting is read before the wipe
     * and written back afterwards, so it survives.
     */
    @JavascriptInterface

    public boolean deleteDatabase() {

        String oldfcmregid = "";
        try {
            stopService();
            oldfcmregid = LoggerHolder.getLogger().getSession().getSetting("fcmregid");
            BootstrapManager.getInstance().clearDocumentRoot();
            BootstrapManager.getInstance().resetCoreState();
            PreferenceManager.getDefaultSharedPreferences(CoreApplication.getAppContext()).edit().clear().apply();
            BootstrapManager.getInstance().clearCacheDirs();
            BootstrapManager.getInstance().clearCookies();
            LoggerHolder.getLogger().getSession().clear();
            ((BrowserShell) context).getWebview().post(new Runnable() {
                public void run() {
                    CustomWebView wb = ((BrowserShell) context).getWebview();
                    wb.clearCache(true);
                }

            });

            // Checked after the session was cleared; when the bootstrap value is not "completed",
            // multidbupdate is set to "completed".
            if(!LoggerHolder.getLogger().getSession().getBootStrap().equalsIgnoreCase("completed"))
            {
                LoggerHolder.getLogger().getSession().setValue("multidbupdate","completed");
            }
            LoggerHolder.getLogger().getSession().setValue("fcmregid", oldfcmregid);
            // True is returned once the steps above have run; the WebView cache clear is only
            // posted and may still be pending.
            return true;
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("deleteDatabase =" + ex.getMessage());
        }
        return false;
    }

    /**
     * Empty data gives false with a log line. Otherwise the duration update runs, status becomes
     * true, and BrowserShell.isScreenBeingRecoreded is called last with its result ignored.
     */
    @JavascriptInterface
    public boolean updateVVHDuration(String data) {

        boolean status = false;
        try {
            if (data.length() <= 0) {
                LoggerHolder.getLogger().getLogger().logError("updateVVHDuration content length zero");
                return status;
            }
            JSONObject object = new JSONObject(data);
            ObjectHandler.updateVideoDuration(object);
            status = true;
            ((BrowserShell) context).isScreenBeingRecoreded();

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("updateVVHDuration =" + ex.getMessage());
        }
        return status;
    }

    /**
     * Removes the downloaded video directories through FileManager.
     */
    @JavascriptInterface

    public void deleteAllDownloadedResources() {
        try {
            FileManager.deleteVideoDirectories();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "deleteAllResource" + ex.getLocalizedMessage());
        }
    }

    /**
     * Deletes the current database file, adding ".db" when the name lacks it: "main" becomes
     * "main.db", while "main.db" stays as it is.
     */
    @JavascriptInterface
    public void deleteExistingDatabase() {

        try {
            String name = DatabaseManager.getInstance().getCurrentDatabaseName();
            CoreApplication.getAppContext().deleteDatabase(name.endsWith(".db") ? name : name + ".db");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same shape as updateVVHDuration but for PDF reading time, without the recording check.
     */
    @JavascriptInterface
    public boolean updatePDFDuration(String data) {
        boolean status = false;
        try {
            if (data.length() <= 0) {
                LoggerHolder.getLogger().getLogger().logError("updateVVHDuration content length zero");
                return status;
            }
            JSONObject object = new JSONObject(data);
            ObjectHandler.updatePdfDuration(object);
            status = true;

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("updatePDFDuration =" + ex.getMessage());
        }
        return status;
    }

    /**
     * Empty input gives false; otherwise the JSON object goes to ObjectHandler, whose answer is
     * returned.
     */
    @JavascriptInterface
    public boolean addOrUpdateVideoViewHistory(String jsonStr) {
        boolean status = false;
        try {
            if (jsonStr.length() <= 0) {
                LoggerHolder.getLogger().getLogger().logError("addOrUpdateVideoViewHistory content length zero");
                return status;
            }
            return ObjectHandler.addOrUpdateVideoViewHistory(new JSONObject(jsonStr));

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("addOrUpdateVideoViewHistory =" + ex.getMessage());
        }
        return status;
    }

    /**
     * Empty input gives false; otherwise the subscription JSON goes to ObjectHandler and its
     * answer is returned.
     */
    @JavascriptInterface
    public boolean addOrUpdateUserSubscription(String jsonStr) {
        boolean status = false;
        try {
            if (jsonStr.length() <= 0) {
                LoggerHolder.getLogger().getLogger().logError("addOrUpdateUserSubscription content length zero");
                return status;
            }
            return ObjectHandler.addOrUpdateUserSubscription(new JSONObject(jsonStr));

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("addOrUpdateUserSubscription =" + ex.getMessage());
        }
        return status;
    }

    /**
     * Passes the raw string to ObjectHandler; false on failure.
     */
    @JavascriptInterface
    public boolean addOrUpdateProductExpiry(String jsonStr) {
        boolean status = false;
        try {
            return ObjectHandler.addOrUpdateProductExpiry(jsonStr);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("addOrUpdateProductExpiry =" + ex.getMessage());
        }
        return status;
    }

    /**
     * The two-argument form passes "" as the object type; "{}" on failure.
     */
    @JavascriptInterface
    public String getAllUserSubscribedCategory(String uid, String subjectid) {
        try {
            return ObjectHandler.getAllUserSubscribedCategory(uid, subjectid,"");

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getAllUserSubscribedCategory = " + ex.getMessage());
        }
        return "{}";
    }

    /**
     * Subscribed categories filtered by object type; "{}" on failure.
     */
    @JavascriptInterface
    public String getAllUserSubscribedCategory(String uid, String subjectid,String objectType) {
        try {
            return ObjectHandler.getAllUserSubscribedCategory(uid, subjectid,objectType);

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getAllUserSubscribedCategory = " + ex.getMessage());
        }
        return "{}";
    }

    /**
     * Status of every subskill of the course, with no catch.
     */
    @JavascriptInterface
    public String getAllSubskillStatus(String courseid) {
        return ObjectHandler.getAllCourseStatus(courseid);
    }


    /**
     * The one-argument form sends "" for uid and subjectid, and the given uid in the third
     * position.
     */
    @JavascriptInterface
    public String getAllUserSubscribedCategory(String uid) {

        return ObjectHandler.getAllUserSubscribedCategory("","",uid);
    }

    /**
     * devicetype from config, or "" when it is unset or the read fails.
     */
    @JavascriptInterface
    public String getDeviceType() {
        String deviceType = "";
        try {
            AppConfig userConfig = AppConfig.getInstance();
            if (!userConfig.getConfig("devicetype").equals("")) {
                deviceType = userConfig.getConfig("devicetype");
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getDeviceType" + ex.getLocalizedMessage());
        }
        return deviceType;
    }

    /**
     * Resource folder path from Constants.ApiUrls2; deleteFile refuses to remove exactly this
     * path.
     */
    @JavascriptInterface
    public String getResourceFolder() {
        String result = "";
        try {
            result = Constants.ApiUrls2.getResourceFolder();
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getResourceFolder = " + e.getMessage());
        }
        return result;
    }

    /**
     * Data folder path, likewise guarded against deletion by deleteFile.
     */
    @JavascriptInterface
    public String getDataFolder() {
        String result = "";
        try {
            result = Constants.ApiUrls2.getDataFolder();
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getDataFolder = " + e.getMessage());
        }
        return result;
    }

    /**
     * Application folder path, likewise guarded against deletion by deleteFile.
     */
    @JavascriptInterface
    public String getApplicationFolder() {
        String result = "";
        try {
            result = Constants.ApiUrls2.getApplicationFolder();
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getAPPFolder = " + e.getMessage());
        }
        return result;
    }

    @JavascriptInterface
    public void initializeNetworkDataBase() {

    }

    /**
     * documentroot config value, or "" on failure.
     */
    @JavascriptInterface
    public String getDocumentRoot() {
        String docRoot = "";
        try {
            AppConfig userConfig = AppConfig.getInstance();
            if (userConfig.getConfig("documentroot") != "") {
                docRoot = userConfig.getConfig("documentroot");
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getDocumentRoot" + ex.getLocalizedMessage());
        }
        return docRoot;
    }

    /**
     * After the file is deleted, the app cache directories are cleared, and the WebView cache is
     * cleared on the UI thread, so the page does not keep loading a cached copy.
     */
    @JavascriptInterface
    public void deleteFileFromDocRoot(String filePath) {
        try {
            FileManager.deleteFileFromDocRoot(filePath);
            BootstrapManager.getInstance().clearCacheDirs();
            ((BrowserShell) context).getWebview().post(new Runnable() {
                public void run() {
                    CustomWebView wb = ((BrowserShell) context).getWebview();
                    wb.clearCache(true);
                }

            });
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("Exception in deleteFileFromDocRoot =" + e.getMessage());
        }
    }


    /**
     * Starts from AppConfig's JSON and, when DeviceInfo reports a local config file, merges that
     * file's keys in with CommonUtils.mergeMissingKeys. version_url, ALLOW_USB_DEBUGGING and
     * intro_video are removed from the file's object first, so those three never come from the
     * local file.
     */
    @JavascriptInterface
    public String getLocalConfig() {

        JSONObject confObj = null;
        try {
            AppConfig appConfig = AppConfig.getInstance();
            confObj = appConfig.getJson();
            JSONObject object = new JSONObject();
            if(LoggerHolder.getLogger().getDeviceInfo().hasLocalConfigFile()) {
                String jsonContent = CommonUtils.readJsonConfigFile(LoggerHolder.getLogger().getDeviceInfo().getLocalConfigPath()).toString();
                object = new JSONObject(jsonContent);
                if (object.has("version_url")) {
                    object.remove("version_url");
                }
                if (object.has("ALLOW_USB_DEBUGGING")) {
                    object.remove("ALLOW_USB_DEBUGGING");
                }
                if(object.has("intro_video")){
                    object.remove("intro_video");
                }
            }


            // Merging is skipped when the file was absent or held only the removed keys.
            if (object.length() > 0) {
                confObj = CommonUtils.mergeMissingKeys(object, confObj);
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getAppLocalURL = " + ex.getMessage());
        }
        return confObj.toString();
    }


    /**
     * Deletes one downloaded file through FileManager; failures are logged only.
     */
    @JavascriptInterface
    public void deleteFileFromInternalMemory(String filePath) {
        try {
            FileManager.deleteDownloadedFile(filePath);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("Exception in deleteFileFromDocRoot =" + e.getMessage());
        }
    }

    /**
     * Whether the file exists in internal memory; false on failure.
     */
    @JavascriptInterface
    public boolean isFileAvailableInInternalMemory(String filePath) {
        boolean status = false;
        try {
            status = FileManager.isFileAvailableInInternalMemory(filePath);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "isFileAvailableInInternalMemory" + ex.getLocalizedMessage());
        }
        return status;
    }

    /**
     * True when the asset can be opened; a missing asset throws, is logged, and gives false.
     */
    @JavascriptInterface
    public boolean isFileAvailableInAssets(String filepath) {

        try {
            CoreApplication.getAppContext().getAssets().open(filepath);
            return true;
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + " isFileAvailableInAssets " + ex.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Sets up a newly signed-in user: first the session user ID, then learning path settings and
     * paths when that sync is enabled, then subscriptions from the server. If the subscription
     * update fails, it returns "" and does nothing further. Otherwise it reads the subscription
     * JSON for {"uid":data}, marks video history and quizzes as pending upload, and starts group
     * sync. Empty or null data returns "".
     */
    @JavascriptInterface
    public String getNewUserSubscription(String data) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", data);
            if (data == null || data.length() == 0) return "";
            LoggerHolder.getLogger().getSession().setUserId(data);

            if (SyncManager.isSyncEnabled("learning_path")) {
                LearningPathSync.syncLearningPathSettings();
                LearningPathSync.syncLearningPaths(true);
            }

            if (!SyncSubscription.updateSubscriptions(true)) return "";

            String result = ObjectHandler.getUserSubscription(object);

            VideoViewHistorySync.markPending(true);
            QuizUploader.markPending(true);
            startGroupSync();

            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Empty input gives "{}" with a log line; the rest is parsed as a JSON object.
     */
    @JavascriptInterface
    public String getUserSubscription(String data) {
        try {
            if (data.length() <= 0) {
                LoggerHolder.getLogger().getLogger().logError("getUserSubscription content length zero");
                return "{}";
            }
            return ObjectHandler.getUserSubscription(new JSONObject(data));

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getUserSubscription = " + ex.getMessage());
        }
        return "{}";
    }

    /**
     * Clears the session user's subscriptions locally, resets UserSync for that user with an empty
     * second value, then fetches the subscriptions again.
     */
    @JavascriptInterface
    public void resetUserSubscription() {
        try {
            String userId = LoggerHolder.getLogger().getSession().getUserId();
            ObjectHandler.deleteUserSubscription(userId);
            UserSync.reset(userId, "");
            SyncSubscription.updateSubscriptions(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pulls subscriptions from the server through SyncSubscription; false on failure.
     */
    @JavascriptInterface
    public boolean updateSubscriptionFromServer() {
        try {
            return SyncSubscription.syncSubscriptions();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("updateSubscriptionFromServer =" + ex.getMessage());
        }
        return false;
    }

    /**
     * Notes for the user and content; "[{}]" on failure.
     */
    @JavascriptInterface
    public String getAllNotesByUserID(String userId, String contentId) {
        try {

            return ObjectHandler.getAllNotesByUserId(userId, contentId);

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "addOrUpdateNotes" + ex.getLocalizedMessage());
        }
        return "[{}]";
    }

    /**
     * Saves notes from the JSON string; false on failure.
     */
    @JavascriptInterface
    public boolean addOrUpdateNotes(String jsonStr) {
        try {
            return ObjectHandler.addOrUpdateNotes(jsonStr);

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "addOrUpdateNotes" + ex.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Stores PDF view history, with no catch.
     */
    @JavascriptInterface
    public void addPdfViewHistory(String data) {

        ObjectHandler.addOrUpdatePdfViewHistory(data);
    }

    /**
     * Adds or updates a cache entry from the data string.
     */
    @JavascriptInterface
    public void addorUpdateCache(String data) {
        try {
            ObjectHandler.addOrUpdateCache(data);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getTopicDetails = " + ex.getMessage());
        }
    }

    /**
     * Cached details for the key, or "" on failure.
     */
    @JavascriptInterface
    public String getCachedetails(String key) {
        try {
            return ObjectHandler.getCacheDetails(key);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getTopicDetails = " + ex.getMessage());
        }
        return "";
    }

    /**
     * Removes the cache entry for the key; updateContent calls the same handler with "".
     */
    @JavascriptInterface
    public void deleteCacheDetails(String key) {
        try {
            ObjectHandler.deleteCacheDetails(key);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("deleteCacheDetails = " + ex.getMessage());
        }
    }

    /**
     * Looks up related objects of the content, with the OBJECT_VIDEO config value as the first
     * argument. client-constants CONTENT_BREAK is the third argument, and optString gives "" when
     * it is absent.
     */
    @JavascriptInterface
    public String getClippingBreaks(String contentId) {
        return ObjectHandler.getRelatedObjectsWithLang(AppConfig.getInstance().getConfig("OBJECT_VIDEO"), contentId, AppConfig.getInstance().getJsonObject("client-constants").optString("CONTENT_BREAK"));
    }

    /**
     * Returns {"quiz_result":...}; the handler receives contentId before uid. If anything throws
     * before the put completes, the object stays empty and "{}" is returned.
     */
    @JavascriptInterface
    public String getQuizResultsByUid(String uid, String contentId) {
        JSONObject object = new JSONObject();
        try {
            object.put("quiz_result", ObjectHandler.getQuizResultsByID(contentId, uid));
            return object.toString();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Ijavascript getQuizResultsByID " + ex.getMessage());
            return object.toString();
        }
    }

    /**
     * Related objects through fetchRelatedObjectsWithFilter; "" on failure.
     */
    @JavascriptInterface
    public String getAllRelatedObjects(String pRelationName, String pObjectId, String pObjectType, String pUserId) {
        try {
            return ObjectHandler.fetchRelatedObjectsWithFilter(pRelationName, pObjectId, pObjectType, pUserId);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getAllRelatedObjects =" + ex.getMessage());
        }
        return "";
    }

    /**
     * Offset and limit are passed on as strings; "" on failure.
     */
    @JavascriptInterface
    public String getRelatedObjectByOffset(String pRelationName, String pObjectId, String pObjectType, String pOffset, String pLimit) {
        try {
            return ObjectHandler.getRelatedObjectByOffset(pRelationName, pObjectId, pObjectType, pOffset, pLimit);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getRelatedObjectsOffset =" + ex.getMessage());
        }
        return "";
    }

    /**
     * Related objects with the page's filter string; "" on failure.
     */
    @JavascriptInterface
    public String getRelatedObjectsFilter(String pRelationName, String pObjectId, String pObjectType, String pFilter) {
        try {
            return ObjectHandler.getRelatedObjectsFilter(pRelationName, pObjectId, pObjectType, pFilter);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getRelatedObjectsFilter =" + ex.getMessage());
        }
        return "";
    }

    /**
     * Cancels the downloads under the path through the download control.
     */
    @JavascriptInterface
    public void cancelDownloads(String filePath) {
        try {
            LoggerHolder.getLogger().getDownloadControl().cancelDownloads(filePath);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "cancelDownloads" + ex.getLocalizedMessage());
        }
    }

    /**
     * Expands the path into the local file paths it covers and marks each one paused with the
     * string "true".
     */
    @JavascriptInterface
    public void pauseDownload(String filePath) {
        try {
            ArrayList<String> fileList = FileManager.getLocalPathsInFolder(filePath);
            for (int itemIndex = 0; itemIndex < fileList.size(); itemIndex++) {
                LoggerHolder.getLogger().getDownloadControl().setFilePauseState(fileList.get(itemIndex), String.valueOf(true));
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "pauseDownload" + ex.getLocalizedMessage());
        }
    }

    /**
     * Sets the pause state of all files to "true".
     */
    @JavascriptInterface
    public void pauseAllDownloads() {
        try {
            LoggerHolder.getLogger().getDownloadControl().setAllFilePauseState(String.valueOf(true));
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "pauseDownload" + ex.getLocalizedMessage());
        }
    }

    /**
     * Clears the global pause state, then starts the service so downloads continue.
     */
    @JavascriptInterface
    public void resumeAllDownloads() {
        try {
            LoggerHolder.getLogger().getDownloadControl().setAllFilePauseState(String.valueOf(false));
            startService();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "resumeAllDownloads" + ex.getLocalizedMessage());
        }
    }


    /**
     * Marks every file under the path as unpaused, then starts the service.
     */
    @JavascriptInterface
    public void resumeDownload(String filePath) {
        try {
            ArrayList<String> fileList = FileManager.getLocalPathsInFolder(filePath);
            for (int itemIndex = 0; itemIndex < fileList.size(); itemIndex++) {
                LoggerHolder.getLogger().getDownloadControl().setFilePauseState(fileList.get(itemIndex), String.valueOf(false));
            }
            startService();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "resumeDownload" + ex.getLocalizedMessage());
        }
    }

    /**
     * Method to get the current status of pause file operation
     */
    @JavascriptInterface
    public boolean getAllFilePauseState() {
        try {
            return LoggerHolder.getLogger().getDownloadControl().getAllFileSavedPauseState();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getallfilepausestate" + ex.getLocalizedMessage());
        }
        return false;
    }


    /**
     * True as soon as any file under the path is paused; an empty folder gives false.
     */
    @JavascriptInterface
    public boolean getFilePauseState(String filePath) {
        try {
            ArrayList<String> fileList = FileManager.getLocalPathsInFolder(filePath);
            for (int itemIndex = 0; itemIndex < fileList.size(); itemIndex++) {
                if (LoggerHolder.getLogger().getDownloadControl().isPaused(fileList.get(itemIndex))) return true;
            }
            return false;
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getFilePauseState" + ex.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Subtopic details serialised with toString, or "" on failure.
     */
    @JavascriptInterface
    public String getSubTopicDetails(String TopicId, String userId) {
        try {
            return ObjectHandler.getSubtopicDetails(TopicId, userId).toString();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getTopicDetails = " + ex.getMessage());
        }
        return "";
    }

    /**
     * Network state with the background flag passed as the string "false".
     */
    @JavascriptInterface
    public boolean getNetworkState() {
        try {
            return LoggerHolder.getLogger().getDeviceInfo().getNetworkState("false");
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getNetworkState = " + ex.getMessage());
        }
        return false;
    }

    /**
     * Passes the flag on as the text "true" or "false".
     */
    @JavascriptInterface
    public boolean getNetworkState(boolean isBackground) {
        try {

            return LoggerHolder.getLogger().getDeviceInfo().getNetworkState(String.valueOf(isBackground));
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getNetworkState = " + ex.getMessage());
        }
        return false;
    }

    /**
     * Course hierarchy for the topic and user, or "" on failure.
     */
    @JavascriptInterface
    public String getTopicDetails(String TopicId, String userId) {
        try {
            return ObjectHandler.getCourseHierarchy(TopicId, userId);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getTopicDetails = " + ex.getMessage());
        }
        return "";
    }

    /**
     * Course objects with their topics; the boolean is passed on as given. "" on failure.
     */
    @JavascriptInterface
    public String getCourseDetails(String objectId, String objectType, boolean eliminateEmptyTopics) {
        try {
            return ObjectHandler.getCourseObjectsWithTopics(objectId, objectType, eliminateEmptyTopics);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getCourseDetails = " + ex.getMessage());
        }
        return "";
    }

    /**
     * Opens the airplane mode settings screen; apps cannot switch the mode themselves, so the user
     * toggles it there.
     */
    @JavascriptInterface
    public void enableAirplaneMode() {
        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        BrowserShell.getBorwserShellActivity().startActivity(intent);
    }

    /**
     * Reads AIRPLANE_MODE_ON with a default of 0, so an unset value counts as off.
     */
    @JavascriptInterface
    public boolean isAirplaneModeEnabled() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Removes any sync delay and shows the sync dialog on the UI thread. When config
     * sync.group_sync is true, it starts group sync on a new single-thread executor, then clears
     * all cache details with an empty key. If group_sync is not a boolean, getBoolean throws and
     * the cache clear is skipped.
     */
    @JavascriptInterface
    public void updateContent() {
        try {
            SyncWorker.getInstance().setDelay(0L);
            BrowserShell.getBorwserShellActivity().runOnUiThread(()->new SyncDialogController().showSyncDialog());
            JSONObject config = AppConfig.getInstance().getJsonObject("sync");
            if(config.has("group_sync")
                    && config.getBoolean("group_sync")) {
                ExecutorService es = Executors.newSingleThreadExecutor();
                es.execute(() ->new ContentSyncService().saveAllGroupsForUser());
            }
            ObjectHandler.deleteCacheDetails("");

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + " updateContent " + e.getMessage());
        }
    }

    /**
     * The page passes objectId then uid; ObjectHandler receives uid, objectId and status.
     */
    @JavascriptInterface
    public void updateNotificationReadStatus(String objectId, String uid, String status) {
        try {
            ObjectHandler.updateUserNotification(uid, objectId, status);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "updateNotificationReadStatus" + ex.getLocalizedMessage());
        }
    }

    /**
     * Downloaded content matching the filter, with no catch.
     */
    @JavascriptInterface
    public String getDownloadedContentDetails(String filterKey, String filterValue) {
        return ObjectHandler.getDownloadedContentDetails(filterKey, filterValue);
    }

    /**
     * Last video viewed for the item under the filter, with no catch.
     */
    @JavascriptInterface
    public String getLastVideoViewedByType(String itemId, String filterKey, String filterValue) {

        return ObjectHandler.getLastVideoViewedByType(itemId, filterKey, filterValue);
    }

    /**
     * Downloaded contents by category, or "" on failure.
     */
    @JavascriptInterface
    public String getDownloadedContentDetailsByType(String filterKey, String type) {
        String result = "";
        try {
            result = ObjectHandler.getDownloadedContentsByCategory(filterKey, type);

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getDownloadedContentDetailsByType = " + ex.getMessage());
        }

        return result;
    }

    /**
     * Total watched duration as text, or "0" on failure.
     */
    @JavascriptInterface
    public String getTotalVideoWatchedDuration(String uid) {
        String duration = "0";
        try {

            duration = ObjectHandler.getTotalVideoWatchedDuration(uid);

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getVideoViewHistoryCount = " + ex.getMessage());
        }
        return duration;
    }


    /**
     * Related objects of one type through getRelatedObjectsOfType; "" on failure.
     */
    @JavascriptInterface
    public String getObjectFromRelations(String pRelationName, String pObjectId, String pObjectType) {
        try {
            return ObjectHandler.getRelatedObjectsOfType(pRelationName, pObjectId, pObjectType);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getObjectFromRelations =" + ex.getMessage());
        }
        return "";
    }


    /**
     * Writes the bootstrap state that getBootstrapStatus reads back.
     */
    @JavascriptInterface
    public void setBootstrapStatus(String status) {
        try {
            LoggerHolder.getLogger().getSession().setBootStrap(status);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "setBootstrapStatus" + ex.getLocalizedMessage());
        }
    }

    /**
     * Returns "1" only when the datasync setting is exactly "true"; "TRUE", "", null or a failure
     * all give "0".
     */
    @JavascriptInterface
    public String isDataSyncHappening() {
        String status = "0";
        try {
            status = LoggerHolder.getLogger().getSession().getSetting(("datasync"));
            if (status != null && status.length() > 0 && status.equals("true")) status = "1";
            else status = "0";
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "isDataSyncHappening" + ex.getLocalizedMessage());
        }
        return status;
    }

    /**
     * On the UI thread, the viewer dialog is shown first and given its image source afterwards.
     */
    @JavascriptInterface
    public void showImageDialog(String imageUrl) {
        Activity activity = CoreApplication.getActivity();
        activity.runOnUiThread(() -> {
            ImageViewerDialog dialog = new ImageViewerDialog(activity);
            dialog.show();
            dialog.setImageSource(imageUrl);
        });
    }

    /**
     * Wi-Fi IP address from DeviceInfo, or "" on failure.
     */
    @JavascriptInterface
    public String getLocalIPAddress() {
        try {
            return LoggerHolder.getLogger().getDeviceInfo().getWifiIpAddress();
        }catch (Exception e){
            LoggerHolder.getLogger().getLogger().logError(e.getMessage());
        }
        return "";
    }

    /**
     * LOCALDOMAIN from config when set, otherwise the built-in local default on port 9999.
     */
    @JavascriptInterface
    public String getLocalServerPath(){
        String url = "http://localhost:9999";
        try {
            AppConfig userConfig = AppConfig.getInstance();
            if (!"".equals(userConfig.getConfig("LOCALDOMAIN"))) {
                url = userConfig.getConfig("LOCALDOMAIN");
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getLocalServerPath" + ex.getLocalizedMessage());
            return "http://localhost:9999";
        }
        return url;
    }

    @JavascriptInterface
    public boolean isDBExist(){
        return false;
    }

    /**
     * Version code as text, or "0" on failure.
     */
    @JavascriptInterface
    public String getApplicationVersionCode(){
        String versionCode = "0";
        try{
            versionCode = LoggerHolder.getLogger().getDeviceInfo().getAppVersionCode();
        }
        catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getApplicationVersionCode" + ex.getLocalizedMessage());
        }
        return versionCode;
    }

    /**
     * Version name as text, or "0" on failure.
     */
    @JavascriptInterface
    public String getApplicationVersionName(){
        String versionCode = "0";
        try{
            versionCode = LoggerHolder.getLogger().getDeviceInfo().getAppVersionName();
        }
        catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getApplicationVersionName" + ex.getLocalizedMessage());
        }
        return versionCode;
    }

    /**
     * Returns false only when local_auth parses as true, ignoring case; an empty, missing or other
     * value gives true, and an exception gives false.
     */
    @JavascriptInterface
    public boolean isLocalAuthDisabled(){
        boolean returnValue = false;
        try{
            AppConfig userConfig = AppConfig.getInstance();
            if(userConfig.getConfig("local_auth") != "" && Boolean.parseBoolean(userConfig.getConfig("local_auth"))){
                returnValue = false;
            }
            else
                returnValue = true;
        }
        catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(ex.getMessage());
        }
        return returnValue;
    }

    /**
     * Listening port from BootstrapManager as text, or "" on failure.
     */
    @JavascriptInterface
    public String getServerListeningPort(){
        try{
            return String.valueOf(BootstrapManager.getInstance().getPort());
        }
        catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(ex.getMessage());
        }
        return "";
    }

    /**
     * Replaces local_auth with "false", which isLocalAuthDisabled then reports as disabled.
     */
    @JavascriptInterface
    public void disableLocalAuth(){
        try{
            AppConfig userConfig = AppConfig.getInstance();
            userConfig.removeConfig("local_auth");
            userConfig.putConfig("local_auth","false");
        }
        catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(ex.getMessage());
        }
    }

    /**
     * Replaces local_auth with "true", which isLocalAuthDisabled then reports as enabled.
     */
    @JavascriptInterface
    public void enableLocalAuth(){
        try{
            AppConfig userConfig = AppConfig.getInstance();
            userConfig.removeConfig("local_auth");
            userConfig.putConfig("local_auth","true");
        }
        catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(ex.getMessage());
        }
    }

    /**
     * Absolute http and https URLs are matched ignoring case and surrounding spaces, but passed to
     * Uri.parse untrimmed; relative ones are trimmed before resolution.
     */
    @JavascriptInterface
    public void openBrowser(String url){
        try{
            if(!url.trim().toLowerCase().startsWith("http://")
                    && !url.trim().toLowerCase().startsWith("https://")) {
                // "//host/path" takes the API domain's scheme, a path goes under the API domain
                String host = AppConfig.getInstance().getConfig("APIDOMAIN");
                url = java.net.URI.create(host + "/").resolve(url.trim()).toString();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
        catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(ex.getMessage());
        }
    }

    /**
     * Opens the data roaming settings; NEW_TASK lets it start from any context.
     */
    @JavascriptInterface
    public void openSettings(){
        try{
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
            context.startActivity(intent);
        }
        catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(ex.getMessage());
        }
    }

    /**
     * Hides BrowserShell's video view, with no catch.
     */
    @JavascriptInterface
    public void hideVideoView() {
        ((BrowserShell) context).hideVideoView();
    }

    /**
     * Cancels the media notification on the MediaPlayerService instance.
     */
    @JavascriptInterface
    public void cancelNotification() {
        MediaPlayerService.instance().cancelNotification();
    }

    /**
     * Builds the media notification on the MediaPlayerService instance.
     */
    @JavascriptInterface
    public void BuildNotification() {
        MediaPlayerService.instance().buildNotification();
    }


    /**
     * When config sync.group_sync is true, saves all groups for the user on a new single-thread
     * executor. Every exception, even one not about config, is logged with the same
     * missing-parameter text.
     */
    @JavascriptInterface
    public void startGroupSync()
    {
        try {
            JSONObject config = AppConfig.getInstance().getJsonObject("sync");
            if(config.has("group_sync")
                    && config.getBoolean("group_sync")) {
                ExecutorService es = Executors.newSingleThreadExecutor();
                es.execute(() ->new ContentSyncService().saveAllGroupsForUser());
            }

        }
        catch (Exception ex)
        {
            LoggerHolder.getLogger().getLogger().logError("Group sync parameter is not added in config");
        }
    }

    /**
     * Sets status "1"; an empty or null subskill or course ID returns with no change.
     */
    @JavascriptInterface
    public void enableSubskill(String subskillid, String courseid, String userid)
    {
        if(subskillid == null || subskillid.length() == 0 || courseid == null || courseid.length() == 0) return;
        ObjectHandler.saveCourseStatus(subskillid,courseid,"1", userid,null);
    }

    /**
     * Sets the static loaded flag shared by all bridge instances.
     */
    @JavascriptInterface
    public void setAppLoaded(boolean isLoaded)
    {
        isAppLoaded = isLoaded;
    }

    @JavascriptInterface
    public boolean isAppLoaded()
    {
        return isAppLoaded;
    }

    /**
     * Returns the update info JSON when an update should be offered, and "" when no update is
     * required, the info is empty, or show_dialog is "false". It also returns "" when bin_version
     * is not above the local version while the server version code meets the minimum. Exceptions
     * give "false".
     */
    @JavascriptInterface
    public String isUpdateAvailable() {
        try {
            if(!LoggerHolder.getLogger().getDeviceInfo().isUpdateRequired()) return "";
            String updateInfo = AppUpdater.getInstance().loadVersionInfo();
            if(updateInfo == null || updateInfo.length() == 0) return "";
            JSONObject object = new JSONObject(updateInfo);
            if( object.has("show_dialog") && object.getString("show_dialog").equals("false"))
            {
                return "";
            }
            int binVersionCode = Integer.parseInt(object.get("bin_version").toString());
            int localBinVersionCode = AppUpdater.getInstance().getLocalVersionCode();
            // With bin_version 12, local 12 and a server version code at or above the minimum, ""
            // comes back; when the server version code is below the minimum, this check is skipped
            // and the info is returned even for equal versions.
            if(AppUpdater.getInstance().getServerVersionCode() >= AppUpdater.getInstance().getMinBinVersion())
            {
                if(binVersionCode <= localBinVersionCode){
                    return "";
                }
            }

            return updateInfo;
        } catch (Exception ex) {
            ex.printStackTrace();
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + " isUpdateAvailable " + ex.getMessage());
        }
        return "false";
    }

    /**
     * Unless use_appstore parses as true, installs from the configured UpdateURL; otherwise it
     * opens the store page for this package.
     */
    @JavascriptInterface
    public void installApplication()
    {
        if(!Boolean.parseBoolean(AppConfig.getInstance().getConfig("use_appstore")))
            AppUpdater.getInstance().installApk(AppConfig.getInstance().getConfig("UpdateURL"));
        else
            gotoPlayStore(AppUtils.getAppPackageName());

    }

    /**
     * Every state except SIM_STATE_ABSENT counts as inserted, including unknown or locked cards;
     * failures give false.
     */
    @JavascriptInterface
    public boolean isSimcardAvailable(){
        boolean isInserted = false;
        try{
            TelephonyManager telMgr = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            int simState = telMgr.getSimState();
            switch(simState)
            {
                case TelephonyManager.SIM_STATE_ABSENT:
                    break;
                default:
                    isInserted = true;
            }
        }
        catch (Exception ex)
        {
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "isSimCardAvailable" + ex.getLocalizedMessage());
        }
        return isInserted;
    }

    /**
     * Counts inbox messages with read = 0 through the SMS content provider. Without read access
     * the query throws, and a null cursor also fails; both are logged and 0 is returned.
     */
    @JavascriptInterface
    public int getNumberOfUnreadMessages() {
        try {

            Uri uri = Uri.parse("content://sms/inbox");
            Cursor c = context.getContentResolver().query(uri, null, "read = 0", null, null);
            int count = c.getCount();
            c.close();
            return count;
        }
        catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(ex.getMessage());
        }
        return 0;
    }

    /**
     * True sends HIDE_STATUS_BAR and false sends SHOW_STATUS_BAR to BrowserShell.handleEvents.
     */
    @JavascriptInterface
    public void hideStatusBar(boolean toggle)
    {
        try
        {
            if(toggle)
            ((BrowserShell) context).handleEvents(BrowserShell.HIDE_STATUS_BAR, null);
            else
            ((BrowserShell) context).handleEvents(BrowserShell.SHOW_STATUS_BAR, null);
        }
        catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "setDeviceOriendation" + ex.getLocalizedMessage());
        }

    }

    @JavascriptInterface
    public void hideNavigationBar(boolean toggle)
    {
        try
        {
            if(toggle)
                ((BrowserShell) context).handleEvents(BrowserShell.HIDE_STATUS_BAR, null);
            else
                ((BrowserShell) context).handleEvents(BrowserShell.SHOW_STATUS_BAR, null);
        }
        catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "setDeviceOriendation" + ex.getLocalizedMessage());
        }

    }

    /**
     * True sends event code 10 and false sends code 11.
     */
    @JavascriptInterface
    public void setStatusAndNavigationBar(boolean toggle)
    {
        try
        {
            if(toggle)
                ((BrowserShell) context).handleEvents(10, null);
            else
                ((BrowserShell) context).handleEvents(11, null);
        }
        catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "setDeviceOriendation" + ex.getLocalizedMessage());
        }

    }

    /**
     * True sends event code 8 and false sends code 9.
     */
    @JavascriptInterface
    public void enableZoom(boolean toggle)
    {
        try
        {
            if(toggle)
                ((BrowserShell) context).handleEvents(8, null);
            else
                ((BrowserShell) context).handleEvents(9, null);
        }
        catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "setDeviceOriendation" + ex.getLocalizedMessage());
        }

    }


    /**
     * Returns DeviceInfo.getInstallationId(), or "" on failure.
     */
    @JavascriptInterface
    public String getDeviceMacAddress() {
        try {

            return LoggerHolder.getLogger().getDeviceInfo().getInstallationId();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("Device Mac Address =" + ex.getMessage());
        }
        return "";
    }

    /**
     * Fills the application's DisplayMetrics from the activity's default display and returns the
     * density as text, e.g. "2.0" or "2.75"; "" on failure.
     */
    @JavascriptInterface
    public String getDeviceDensity(){
        try{
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
            display.getMetrics(dm);
            return String.valueOf(dm.density);
        }
        catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(CLASSNAME + "getDeviceDensity" + ex.getLocalizedMessage());
        }
        return "";
    }

}
