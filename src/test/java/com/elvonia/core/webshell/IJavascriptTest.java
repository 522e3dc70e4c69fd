package com.elvonia.core.webshell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.FileProvider;
import app.bootstrap.BootstrapManager;
import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.FileManager;
import app.crypto.CryptoFactory;
import app.database.DatabaseAccess;
import app.database.DatabaseManager;
import app.dialog.RateAppDialog;
import app.objects.ObjectHandler;
import app.peer.PeerSync;
import backend.BackendServer;
import com.canhub.cropper.BitmapUtils;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageOptions;
import com.elvonia.aakashpgplus.MainActivity;
import com.elvonia.core.activity.GoogleLoginActivity;
import com.elvonia.core.utils.VideoPlayer;
import com.elvonia.core.utils.VideoRecorder;
import download.DownloadUtil;
import files.LoggerHolder;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.FutureTask;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Each job of the page's bridge ("Platform"), called as the page calls it on the running shell. */
@RunWith(RobolectricTestRunner.class)
public class IJavascriptTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private BackendServer backend;
  private MainActivity shell;
  private IJavascript platform;

  @Before
  public void start() throws Exception {
    backend = new BackendServer().start(BackendServer.DEFAULT_PORT);
    shell = Robolectric.buildActivity(MainActivity.class).setup().get();
    platform = (IJavascript) shadowOf(shell.getWebview()).getJavascriptInterface("Platform");
    // the page logs a user in: the databases of the user's groups, then the user's id
    platform.bootstrapUser("{\"uid\":\"101\",\"username\":\"asha\",\"groups\":[\"11\"]}");
    platform.setUserID("101");
  }

  @After
  public void stop() throws Exception {
    backend.stop();
  }

  /** The activity the page call starts. */
  private Intent started(Runnable pageCall) {
    shadowOf(shell).clearNextStartedActivities();
    pageCall.run();
    return shadowOf(shell).getNextStartedActivity();
  }

  private static void clearFileProviderCache() throws Exception {
    Field cache = FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
  }

  private static int count(String sql, String... args) {
    try (Cursor cursor = DatabaseAccess.rawQuery(sql, args)) {
      return cursor.getCount();
    }
  }

  /** A view of the page's video player. */
  private static String view(String uid, String resourceId, String duration, String status) {
    return "{\"uid\":\"" + uid + "\",\"resourceid\":\"" + resourceId + "\",\"courseid\":\"31\",\"chapterid\":\"41\",\"categoryid\":\"21\","
        + "\"starttime\":\"1700001000\",\"endtime\":\"1700001060\",\"duration\":\"" + duration + "\",\"timestamp\":\"\","
        + "\"count\":\"1\",\"status\":\"" + status + "\"}";
  }

  @Test
  public void blobPdfIsSavedToDownloadsWithANotification() throws Exception {
    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    downloads.mkdirs();
    // on a device the public folders lie in external storage, which the app's FileProvider shares
    ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
    platform.getBase64FromBlobData("data:application/pdf;base64," + Base64.encodeToString("%PDF-1.4".getBytes(), Base64.NO_WRAP));
    File[] pdfs = downloads.listFiles((dir, name) -> name.endsWith(".pdf"));
    assertEquals("%PDF-1.4", new String(Files.readAllBytes(pdfs[0].toPath())));
    assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
  }

  @Test
  public void googleLoginWaitsForTheAccountPermissionThenOpensTheSignIn() {
    platform.loginToSocialNetwork("google");
    assertEquals("SOCIAL|google", LoggerHolder.getLogger().getSession().getSetting("PREMISSIONCALLBACK"));

    shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    shadowOf(AccountManager.get(app)).addAccount(new Account("learner@example.com", "com.google"));
    assertEquals("learner@example.com", platform.getGoogleAccount());
    assertEquals(GoogleLoginActivity.class.getName(), started(() -> platform.loginToSocialNetwork("google")).getComponent().getClassName());
  }

  @Test
  public void takePhotoOpensTheCropperForAResult() {
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    shadowOf(shell).clearNextStartedActivities();
    platform.takePhoto("avatar");
    ShadowActivity.IntentForResult crop = shadowOf(shell).getNextStartedActivityForResult();
    assertEquals(BrowserShell.PIC_CROP, crop.requestCode);
    assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
    CropImageOptions options = crop.intent.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE).getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
    assertEquals("Crop Image", options.activityTitle);
    assertEquals(400, options.outputRequestWidth);
  }

  @Test
  public void videoAndPdfOpenTheirScreens() throws Exception {
    Intent player = started(() -> platform.sendVideo("/sdcard/lesson.mp4"));
    assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
    assertEquals("/sdcard/lesson.mp4", player.getStringExtra("filepath"));
    Intent recorder = started(() -> platform.recordVideo("/sdcard/answer.mp4"));
    assertEquals(VideoRecorder.class.getName(), recorder.getComponent().getClassName());
    assertEquals("/sdcard/answer.mp4", recorder.getStringExtra("filepath"));
    // FileProvider keeps the folders of the test that first used it; each test has its own
    clearFileProviderCache();
    Intent pdf = started(() -> platform.openPdf(new File(app.getFilesDir(), "notes.pdf").getPath()));
    assertEquals(Intent.ACTION_VIEW, pdf.getAction());
    assertEquals("content://" + app.getPackageName() + "/files/notes.pdf", pdf.getDataString());
    assertTrue((pdf.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
  }

  @Test
  public void windowControlsChangeTheShell() {
    View decor = shell.getWindow().getDecorView();
    platform.hideStatusBar(true);
    assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    platform.hideNavigationBar(false);
    assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
    platform.setDeviceOrientation("portrait");
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, shell.getRequestedOrientation());
    platform.keepScreenOn();
    assertTrue((shell.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
  }

  @Test
  public void objectsAreStoredAndTheirNamedRowRemoved() {
    assertTrue(platform.saveObject("test_collection", "tc1", "content", "{\"nid\":\"tc1\"}"));
    assertEquals("{\"nid\":\"tc1\"}", platform.getObjectProperty("test_collection", "tc1", "content"));
    assertFalse(platform.removeObjectProperty("test_collection", "tc1", "summary"));
    assertTrue(platform.removeObjectProperty("test_collection", "tc1", "content"));
    assertEquals("", platform.getObjectProperty("test_collection", "tc1", "content"));
    // the key store's type is read-only for the page
    assertFalse(platform.saveObject("enc_key", "k1", "content", "{}"));
  }

  @Test
  public void relationsAreAddedAndRemoved() {
    assertTrue(platform.addRelation("group", "g1", "test_collection", "tc1"));
    assertTrue(platform.addRelation("group", "g1", "test_collection", "tc2"));
    assertEquals("[tc1,tc2]", platform.getRelationsOfType("group", "g1", "test_collection"));
    assertTrue(platform.removeRelation("group", "g1", "test_collection", "tc1"));
    assertEquals("[tc2]", platform.getRelationsOfType("group", "g1", "test_collection"));
  }

  @Test
  public void relationsAreListedByIdAndAllRemoved() throws Exception {
    for (String course : new String[] {"c901", "c902", "c903"}) {
      assertTrue(platform.addRelation("group", "g9", "course", course));
    }
    JSONObject relations = new JSONObject(platform.getRelations("group", "g9"));
    assertEquals(3, relations.length());
    assertEquals("course", relations.getString("c902"));
    assertTrue(platform.removeAllRelation("group", "g9"));
    assertEquals("[]", platform.getRelationsOfType("group", "g9", "course"));
  }

  @Test
  public void subskillsAreEnabledAndDisabled() throws Exception {
    platform.enableSubskill("s1", "c1", "101");
    assertEquals("1", new JSONArray(platform.getAllSubskillStatus("c1")).getJSONObject(0).getString("status"));
    platform.disableSubskill("s1", "c1", "101");
    assertEquals("0", new JSONArray(platform.getAllSubskillStatus("c1")).getJSONObject(0).getString("status"));
  }

  @Test
  public void viewHistoryIsCountedAndSyncedToTheServer() {
    int before = platform.getVideoViewHistoryCountByUserID("101");
    assertTrue(platform.addOrUpdateVideoViewHistory("{\"uid\":\"101\",\"resourceid\":\"52\",\"courseid\":\"31\","
        + "\"chapterid\":\"41\",\"categoryid\":\"21\",\"starttime\":\"1700001000\",\"endtime\":\"1700001060\","
        + "\"duration\":\"60\",\"timestamp\":\"\",\"count\":\"1\"}"));
    assertEquals(before + 1, platform.getVideoViewHistoryCountByUserID("101"));
    platform.doVideoViewHistorySync();
    assertEquals("1700001060", backend.store().find("video_view_history", "resourceid", "52").get("endtime"));
  }

  @Test
  public void watchedTimeIsTheTotalOfTheViews() {
    assertTrue(platform.addOrUpdateVideoViewHistory(view("103", "52", "60", "inprogress")));
    assertTrue(platform.addOrUpdateVideoViewHistory(view("103", "53", "20", "inprogress")));
    assertEquals("80", platform.getTotalVideoWatchedDuration("103"));
  }

  @Test
  public void statusReadAndSubscriptionsAnswerForThePagesArguments() throws Exception {
    platform.addOrUpdateVideoViewHistory(view("104", "52", "60", "completed"));
    assertEquals("completed", platform.getVideoViewedStatus("52", "104"));

    ObjectHandler.addOrUpdateUserNotification("104", "172", "{\"nid\":\"172\"}", "1700000250", "1");
    assertEquals("1", platform.getNotificationUnReadCount("104"));
    platform.updateNotificationReadStatus("172", "104", "1");
    assertEquals("0", platform.getNotificationUnReadCount("104"));

    platform.saveObject("category", "21", "content", "{\"nid\":\"21\",\"title\":\"Physics\"}");
    ObjectHandler.addOrUpdateUserSubscription(new JSONObject("{\"uid\":\"101\",\"nid\":\"301\",\"type\":\"category\",\"category_nid\":\"21\",\"changed\":\"1\"}"));
    assertEquals("21", new JSONArray(platform.getAllUserSubscribedCategory("101")).getJSONObject(0).getString("nid"));
  }

  @Test
  public void resetSubscriptionRefetchesTheServersList() throws Exception {
    backend.grantSubscription("101", "{\"nid\":\"71\",\"category_id\":\"21\",\"status\":\"1\",\"expiry\":\"4102444800\",\"changed\":\"1700000800\"}");
    platform.resetUserSubscription();
    assertEquals(1, count("select * from usersubscription where uid = ? and nid = ?", "101", "71"));
    assertEquals(1, count("select * from syncsettings where uid = ? and subscription_last_sync_time = ''", "101"));
  }

  @Test
  public void pageCacheIsKeptAndDeleted() {
    platform.addorUpdateCache("{\"cacheid\":\"home\",\"cachedata\":\"<p>Home</p>\"}");
    assertTrue(platform.getCachedetails("home").contains("<p>Home</p>"));
    platform.deleteCacheDetails("home");
    assertFalse(platform.getCachedetails("home").contains("<p>Home</p>"));
  }

  @Test
  public void showNotificationPostsASystemNotification() {
    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    int before = shadowOf(notifications).getAllNotifications().size();
    platform.showNotification("New lesson");
    assertEquals(before + 1, shadowOf(notifications).getAllNotifications().size());
  }

  @Test
  public void courseDownloadStatusIsReported() {
    platform.addOrUpdateCourseDownloadStatus("31", "1");
    assertTrue(platform.getAllDownloadStatusByCourse().contains("31"));
  }

  @Test
  public void aCourseDownloadQueuesTheCoursesBookNotYetOnTheDevice() {
    platform.saveObject("category", "21", "content", "{\"nid\":\"21\",\"tid\":\"21\",\"title\":\"Physics\"}");
    platform.saveObject("content", "52", "content", "{\"nid\":\"52\",\"title\":\"Laws of motion - notes\",\"type\":\"Document\","
        + "\"filetype\":\"pdf\",\"source\":\"Upload\",\"url\":\"/sites/default/files/docs/52.pdf\"}");
    platform.addRelation("course", "31", "content", "52");
    platform.addCourseForDownload("21", "31", "11", "download", "0", "");
    assertEquals(1, count("select * from filedownload where object_id = ?", "52"));
  }

  @Test
  public void aQueuedDownloadIsPausedAndResumed() throws Exception {
    platform.downloadFile(new JSONObject().put("objectid", "51").put("objecttype", "resource")
        .put("serverurl", backend.baseUrl() + "/api/downloadcontent?nid=51&format=mp4&download=true")
        .put("localurl", "/video/51/51_mp4.mp4").put("message", "").put("sync", false).put("youtubeid", "51")
        .put("format", "mp4").put("type", "content").put("expiryduration", "8760").put("onComplete", "").toString());
    String folder = CommonUtils.getInternalPath("/video/51");
    platform.pauseDownload(folder);
    assertTrue(platform.getFilePauseState(folder));
    platform.resumeDownload(folder);
    assertFalse(platform.getFilePauseState(folder));
  }

  @Test
  public void aGlobalPauseHoldsOnAFreshLogin() {
    platform.pauseAllDownloads();
    assertTrue(platform.getAllFilePauseState());
  }

  @Test
  public void anHlsStreamIsDownloadedWithItsSegments() {
    platform.downloadM3u8(51, backend.baseUrl() + "/");
    new DownloadUtil().start();
    assertEquals("2", FileManager.getDownloadStatus("/video/51/index.m3u8"));
    assertTrue(FileManager.isFileAvailable("/video/51/seg0.ts"));
    assertTrue(FileManager.isFileAvailable("/video/51/seg1.ts"));
  }

  @Test
  public void pageDataIsSavedToAndReadFromTheFileSystem() {
    assertTrue(platform.saveDataToFileSystem("/data/answers.json", "{\"q1\":\"b\"}"));
    assertEquals("{\"q1\":\"b\"}", platform.getDataFromInternalFileSystem("/data/answers.json"));
  }

  @Test
  public void aSavedFileKeepsItsData() throws Exception {
    // an SD card relaunches the app with its path, and the content key is set
    shell.onNewIntent(new Intent().putExtra("SDCARDPATH", new File(app.getFilesDir(), "card").getPath()));
    CryptoFactory.setKeyAndAlgorithm("content key", "content nonce", "content");
    assertTrue(platform.saveFile("/notes/n1.json", "{\"q1\":\"b\"}"));
    String path = CommonUtils.getExternalPath("/notes/n1.json");
    try (InputStream in = CryptoFactory.openEncryptedInput(path, path)) {
      assertEquals("{\"q1\":\"b\"}", new String(in.readAllBytes()));
    }
  }

  @Test
  public void httpCallsPassThroughToTheServer() throws Exception {
    JSONObject answer = new JSONObject(platform.makeHttpGetCall(backend.baseUrl() + "/api/sync_settings"));
    assertEquals(200, answer.getInt("status"));
    assertTrue(platform.getLocalAuthURL("http://localhost:9999/html/index.html?x=1").matches("http://localhost:9999/html/index.html\\?ts=\\d+&mac=\\w+&apptype=thin"));
  }

  @Test
  public void groupSyncStoresTheCourseTreeWithItsQuizzesAndBooks() throws Exception {
    // the page keeps the user it logged in
    platform.saveObject("user", "101", "content", "{\"uid\":\"101\",\"groups\":[\"11\"]}");
    platform.startGroupSync();
    for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
        && !platform.getRelationsOfType("course", "31", "book").contains("81"); ) {
      Thread.sleep(100);
    }
    assertTrue(platform.getObjectProperty("course", "31", "content").contains("Mechanics"));
    assertEquals("[41,42]", platform.getRelationsOfType("course", "31", "chapter"));
    assertTrue(platform.getRelationsOfType("chapter", "41", "content").contains("51"));
    assertTrue(platform.getRelationsOfType("course", "31", "quiz").contains("91"));
    assertEquals("[81]", platform.getRelationsOfType("course", "31", "book"));
  }

  @Test
  public void thePeerPullAsksThisDevicesLocalServer() throws Exception {
    platform.saveObject("peer_note", "p1", "content", "{\"objectid\":\"p1\",\"timestamp\":5}");
    platform.saveObject("peer_note", "p2", "content", "{\"objectid\":\"p2\",\"timestamp\":6}");
    // the peer is this device: it serves both, and neither is newer than the stored copy
    assertEquals(2, new JSONArray(new PeerSync().getContentFromServer("peer_note")).length());
    assertEquals(0, new JSONArray(platform.getModifiedObjectbyType("peer_note")).length());
  }

  @Test
  public void authenticatedUrlsCarryAMacThatVerifiesForTheirUserOnly() {
    String signed = platform.getAuthenticatedURL(backend.baseUrl() + "/api/sync_settings", "GET", "");
    String url = signed.substring(0, signed.indexOf("&mac="));
    String mac = signed.substring(signed.indexOf("&mac=") + 5);
    assertFalse(mac.isEmpty());
    assertTrue(AppConfig.getInstance().getConfig("APPKEY").matches("[0-9a-f]{32}"));
    assertTrue(platform.verifyHash(mac, url));
    assertFalse(platform.verifyHash(mac, url.replace("uid=101", "uid=102")));
  }

  @Test
  public void theLoginLeavesTheUsersGroupsForTheirTestCollections() throws Exception {
    DatabaseManager.getInstance().refreshGroups(true);
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
        && platform.getObjectProperty("test_collection", "95", "content").isEmpty(); ) {
      Thread.sleep(100);
    }
    assertTrue(platform.getObjectProperty("test_collection", "95", "content").contains("Physics test series"));
  }

  @Test
  public void preferencesAreSetReadAndDeleted() {
    platform.setPreference("theme", "dark");
    assertEquals("dark", platform.getPreference("theme"));
    platform.deletePreference("theme");
    assertEquals("", platform.getPreference("theme"));
  }

  @Test
  public void aForcedBackgroundJobIsMarkedAndQuizResultsUpload() throws Exception {
    platform.startBackGroundJOB("");
    assertEquals("true", LoggerHolder.getLogger().getSession().getSetting("user_force_sync"));
    ObjectHandler.saveObject("quiz_result", "temp_quiz_1", "content",
        "{\"uid\":\"101\",\"quiz\":\"61\",\"is_evaluated\":\"1\",\"score\":\"8\"}");
    assertTrue(platform.uploadQuiz());
    assertEquals(0, count("select * from userobjectstore where object_id = ?", "temp_quiz_1"));
  }

  @Test
  public void configValuesForPages() {
    assertEquals(AppConfig.getInstance().getConfig("APIDOMAIN"), platform.getApiDomain());
    assertEquals(AppConfig.getInstance().getConfig("documentroot"), platform.getDocumentRoot());
  }

  @Test
  public void deviceFacts() {
    assertEquals("1.0", platform.getApplicationVersionName());
    assertFalse(platform.isAirplaneModeEnabled());
    Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
    assertTrue(platform.isAirplaneModeEnabled());
  }

  @Test
  public void installFromTheStoreOpensTheStorePage() {
    AppConfig.getInstance().putConfig("use_appstore", "true");
    Intent store = started(() -> platform.installApplication());
    assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
  }

  @Test
  public void systemIntentsCarryThePagesValues() {
    Intent chooser = started(() -> platform.share("Try this lesson", "Lesson"));
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Try this lesson", share.getStringExtra(Intent.EXTRA_TEXT));
    assertEquals("Lesson", share.getStringExtra(Intent.EXTRA_SUBJECT));
    // a path opens under the API domain
    Intent browser = started(() -> platform.openBrowser("/help"));
    assertEquals(AppConfig.getInstance().getConfig("APIDOMAIN") + "/help", browser.getDataString());
  }

  /** Called on the page's bridge thread, as the WebView calls it. */
  @Test
  public void rateMyAppShowsTheRatingDialogUntilRated() throws Exception {
    HandlerThread bridge = new HandlerThread("JavaBridge");
    bridge.start();
    FutureTask<Boolean> call = new FutureTask<>(platform::rateMyApp);
    new Handler(bridge.getLooper()).post(call);
    assertTrue(call.get());
    shadowOf(Looper.getMainLooper()).idle();
    RateAppDialog dialog = (RateAppDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    dialog.findViewById(com.elvonia.core.ResourceIds.btn_positive).performClick();
    shadowOf(bridge.getLooper()).idle();
    assertFalse(dialog.isShowing());
    assertFalse(platform.rateMyApp());
  }

  /**
   * The page's file explorer: the crop, saved by the cropper's own writer, lands at the upload path
   * it set aside and the local server serves it; a later loadUrl loads the start page.
   */
  @Test
  public void fileExplorerCropLandsAtItsUploadPath() throws Exception {
    platform.openFileExplorer();
    Uri cropped = BitmapUtils.INSTANCE.writeBitmapToUri(shell, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
        Bitmap.CompressFormat.PNG, 90, null);
    byte[] saved;
    try (InputStream in = shell.getContentResolver().openInputStream(cropped)) {
      saved = in.readAllBytes();
    }
    shadowOf(shell).callOnActivityResult(BrowserShell.PIC_CROP, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
        new CropImage.ActivityResult(null, cropped, null, new float[0], null, 0, null, 1)));
    String call = shadowOf(shell.getWebview()).getLastLoadedUrl();
    String path = new JSONArray("[" + call.substring(26, call.length() - 1) + "]").getString(0);
    String root = AppConfig.getInstance().getConfig("documentroot");
    assertTrue(path, path.startsWith(root + "/upload/"));
    URL served = new URL("http://localhost:" + BootstrapManager.getInstance().getPort() + path.substring(root.length()));
    try (InputStream in = served.openStream()) {
      assertArrayEquals(saved, in.readAllBytes());
    }
    shell.loadUrl();
    String next = shadowOf(shell.getWebview()).getLastLoadedUrl();
    assertTrue(next, next.contains("/html/index.html"));
  }
}
