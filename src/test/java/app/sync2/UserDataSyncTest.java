package app.sync2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import app.bootstrap.BootstrapManager;
import app.config.AppConfig;
import app.config.FileManager;
import app.database.DatabaseAccess;
import app.database.DatabaseManager;
import app.objects.ObjectHandler;
import backend.BackendServer;
import files.LoggerHolder;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's own data synced with the backend as SyncManager runs it: first-time and background sync. */
@RunWith(RobolectricTestRunner.class)
public class UserDataSyncTest {
  private BackendServer backend;

  @Before
  public void startApp() throws Exception {
    backend = new BackendServer().start(BackendServer.DEFAULT_PORT);
    BootstrapManager.getInstance().initialize(RuntimeEnvironment.getApplication());
    // a fresh install for each test (the databases live in a static singleton), then the meta
    // database installed as the first login does
    Field instance = DatabaseManager.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    File[] databases = new File(DatabaseManager.DATABASES_PATH).listFiles((dir, name) -> name.endsWith(".db"));
    for (File file : databases == null ? new File[0] : databases) {
      file.delete();
    }
    DatabaseManager.getInstance().loadAssetDatabase("pgplus_10", "http://localhost:18080/unused");
    LoggerHolder.getLogger().getSession().setUserId("101");
  }

  @After
  public void stopBackend() throws Exception {
    backend.stop();
  }

  @Test
  public void firstTimeSyncSendsAndFetchesNotesAndLoadsTheUsersSettings() throws Exception {
    // made on the device: the server's note 181 deleted by user 101, a new note by user 102 (signed in here before)
    ObjectHandler.addOrUpdateNotes(note("181", "101", "42", "Inertia example", "1"));
    ObjectHandler.addOrUpdateUserSubscription(new JSONObject("{\"uid\":\"102\",\"nid\":\"301\",\"changed\":\"1\"}"));
    ObjectHandler.addOrUpdateNotes(note("temp_notes_51_10", "102", "10", "Made here", "0"));
    // made on the server
    backend.addRecord("note", note("182", "101", "5", "From the web", "0").replace("}", ",\"op\":\"create\",\"changed\":1700000310}"));

    SyncManager.runFirstTimeSync();

    assertEquals("Made here", backend.store().find("note", "client_nid", "temp_notes_51_10").get("note"));
    assertEquals("delete", backend.store().find("note", "nid", "181").get("op"));
    JSONArray notes = new JSONObject(ObjectHandler.getAllNotesByUserId("101", "")).getJSONArray("notes");
    assertEquals(1, notes.length());
    assertEquals("From the web", notes.getJSONObject(0).getString("note"));
    // the new note now has the server's nid
    notes = new JSONObject(ObjectHandler.getAllNotesByUserId("102", "")).getJSONArray("notes");
    assertEquals(1, notes.length());
    assertEquals(backend.store().find("note", "client_nid", "temp_notes_51_10").get("nid"), notes.getJSONObject(0).getString("nid"));

    // the programs and the view settings arrive
    assertTrue(ObjectHandler.getObjectProperty("program_list", "program_list", "content").contains("JEE"));
    assertTrue(ObjectHandler.getObjectProperty("video_settings", "video_settings", "content").contains("user_name"));
    // and the user's learning paths
    assertTrue(ObjectHandler.getUserLearningPath("101").contains("Mechanics in 30 days"));
  }

  @Test
  public void videoDataGoesUpAndComesDown() throws Exception {
    ObjectHandler.addOrUpdateVideoViewHistory(new JSONObject("{\"uid\":\"101\",\"resourceid\":\"52\",\"courseid\":\"31\","
        + "\"chapterid\":\"41\",\"categoryid\":\"21\",\"starttime\":\"1700001000\",\"endtime\":\"1700001060\","
        + "\"duration\":\"60\",\"timestamp\":\"\",\"count\":\"1\"}"));
    ObjectHandler.addOrUpdatePdfViewHistory("{\"uid\":\"101\",\"categoryid\":\"21\",\"doc_id\":\"61\",\"page_number\":\"3\","
        + "\"action\":\"view\",\"mode\":\"online\",\"start_time\":\"1700001100\",\"end_time\":\"1700001160\","
        + "\"course_id\":\"31\",\"chapter_id\":\"41\"}");
    ObjectHandler.saveObject("sdcard", "a1b2c3d4", "content",
        "{\"chipname\":\"PGCARD\",\"cid\":\"a1b2c3d4\",\"macaddress\":\"dev-101\",\"uid\":\"101\"}");

    SyncManager.syncVideoData();

    // the view on the device went up and came back as the server keeps it; the one from the server (resource 51) came down
    Map<String, Object> uploaded = backend.store().find("video_view_history", "resourceid", "52");
    assertEquals("1700001060", uploaded.get("endtime"));
    assertEquals(1, count("select * from videoviewhistory where uid = ? and resource_id = ? and server_time = ?", "101", "52",
        String.valueOf(uploaded.get("timestamp"))));
    assertEquals(1, count("select * from videoviewhistory where uid = ? and resource_id = ?", "101", "51"));
    // the PDF history went up and left the device
    assertNotNull(backend.store().find("pdf_view_history", "doc_id", "61"));
    assertEquals(0, count("select * from pdfviewhistory where doc_id = ?", "61"));
    // the content drive is not registered for the user
    assertEquals("", ObjectHandler.getObjectProperty("sdcard", "a1b2c3d4", "content"));
  }

  @Test
  public void resultsScormReviewsAndContestsGoBothWays() throws Exception {
    // SCORM: a result made on the device
    ObjectHandler.saveObject("scorm_result", "temp_scorm_52", "content", "{\"uid\":\"101\",\"nid\":\"52\",\"score\":\"55\"}");
    // quiz results: one finished here with its review, one begun here, one synced before (163) and changed here since
    ObjectHandler.saveObject("quiz_result", "temp_quiz_1", "content",
        "{\"uid\":\"101\",\"quiz\":\"93\",\"score\":\"6\",\"is_evaluated\":\"1\"}");
    ObjectHandler.addRelation("quiz", "93", "quiz_result", "temp_quiz_1", "");
    ObjectHandler.saveObjectForUser("review", "temp_review_1", "content",
        "{\"result_id\":\"temp_quiz_1\",\"uid\":\"101\",\"remarks\":\"Recheck Q3\"}", "1", "101");
    ObjectHandler.addRelation("quiz_result", "temp_quiz_1", "review", "temp_review_1", "");
    ObjectHandler.saveObject("quiz_result", "temp_quiz_2", "content", "{\"uid\":\"101\",\"quiz\":\"91\",\"is_evaluated\":\"0\"}");
    ObjectHandler.saveObject("quiz_result", "163", "content",
        "{\"nid\":\"163\",\"uid\":\"101\",\"quiz\":\"92\",\"score\":\"7\",\"answers\":[\"b\"]}");
    ObjectHandler.addRelation("quiz", "92", "quiz_result", "163", "");
    // a test-series quiz, and its result made on another device
    ObjectHandler.addOrUpdateTestSeries(new JSONObject("{\"nid\":\"91\"}"), "95");
    backend.addRecord("quiz_result", "{\"nid\":\"162\",\"uid\":\"101\",\"quiz\":\"91\",\"score\":\"9\",\"changed\":1700000900}");
    backend.addRecord("review", "{\"result_id\":\"162\",\"uid\":\"101\",\"reviewed_time\":1700000950,\"remarks\":\"Well done\"}");
    // contests: one made here, one on the server
    ObjectHandler.saveObjectForUser("contest", "temp_contest_1", "content", "{\"uid\":\"101\",\"resultid\":\"162\",\"rank\":\"2\"}", "1", "101");
    backend.addRecord("contest", "{\"objectid\":\"192\",\"uid\":\"101\",\"objectvalue\":{\"resultid\":\"162\",\"timestamp\":\"1700000750\",\"rank\":\"1\"}}");

    SyncManager.syncCourseData();

    // SCORM: up, down, and the sync time is the last result's time
    Map<String, Object> scorm = backend.store().find("scorm_result", "nid", "52");
    assertEquals("55", scorm.get("score"));
    assertTrue(ObjectHandler.getObjectProperty("scorm_result", "51", "content").contains("70"));
    assertEquals(0, count("select * from userobjectstore where object_id like ?", "temp_scorm%"));
    assertEquals(String.valueOf(scorm.get("updated")), SyncHelper.getScormLastSyncTime("101"));

    // quiz results: the new one took the server's nid, its review followed it up; the changed one went up; 162 came down
    Map<String, Object> uploaded = backend.store().find("quiz_result", "quiz", "93");
    String nid = (String) uploaded.get("nid");
    assertEquals(0, count("select * from userobjectstore where object_id = ?", "temp_quiz_1"));
    assertEquals("[" + nid + "]", ObjectHandler.getRelationsOfType("quiz", "93", "quiz_result"));
    // an attempt not finished stays on the device
    assertEquals(1, count("select * from userobjectstore where object_id = ?", "temp_quiz_2"));
    assertTrue(ObjectHandler.getObjectProperty("quiz_result", nid, "content").contains("\"score\":\"6\""));
    assertEquals("Recheck Q3", backend.store().find("review", "result_id", nid).get("remarks"));
    assertEquals("[b]", String.valueOf(backend.store().find("quiz_result", "nid", "163").get("answers")));
    assertTrue(ObjectHandler.getObjectProperty("quiz_result", "162", "content").contains("\"score\":\"9\""));
    assertTrue(ObjectHandler.getObjectProperty("review", "162", "content").contains("Well done"));
    assertEquals(1, count("select * from testserieslog where quiz_id = ? and attempt = ? and is_synced = ?", "91", "1", "1"));

    // contests: up under the server's id, and down
    assertEquals(0, count("select * from userobjectstore where object_id = ?", "temp_contest_1"));
    assertFalse(backend.store().where("contest", c -> String.valueOf(c.get("objectvalue")).contains("rank=2")).isEmpty());
    assertTrue(ObjectHandler.getObjectProperty("contest", "192", "content").contains("\"rank\":\"1\""));
  }

  @Test
  public void notificationsCommandsCourseStatusSearchesAndQuestions() throws Exception {
    backend.addRecord("notification", "{\"nid\":\"173\",\"uid\":\"101\",\"modified\":\"1700000250\",\"title\":\"Upload\","
        + "\"c_type\":\"general\",\"type\":\"general\",\"description\":\"<p>UPLOADVVH</p>\"}");
    backend.addRecord("notification", "{\"nid\":\"174\",\"uid\":\"101\",\"modified\":\"1700000240\",\"title\":\"Backup\","
        + "\"c_type\":\"general\",\"type\":\"general\",\"description\":\"<p>MAILDB</p>\"}");
    ObjectHandler.addOrUpdateVideoViewHistory(new JSONObject("{\"uid\":\"101\",\"resourceid\":\"53\",\"courseid\":\"31\","
        + "\"chapterid\":\"41\",\"categoryid\":\"21\",\"starttime\":\"1700002000\",\"endtime\":\"1700002030\","
        + "\"duration\":\"30\",\"timestamp\":\"\",\"count\":\"1\"}"));
    ObjectHandler.saveCourseStatus("32", "101", "completed", "7", "");
    ObjectHandler.saveObject("search", "searchObject", "content", "[{\"uid\":\"101\",\"keyword\":\"inertia\"}]");
    ObjectHandler.saveObject("forum_topic", "temp_forum_1", "content", "{\"uid\":\"101\",\"title\":\"Why\",\"body\":\"<p>Why?</p>\"}");
    ObjectHandler.saveObject("forum_topic", "temp_forum_2", "content", "{\"uid\":\"101\",\"title\":\"Warum Tr\u00e4gheit?\",\"body\":\"\"}");

    SyncManager.syncCourseData();

    // notifications arrive; the command one uploads the whole view history and is acknowledged
    assertEquals(1, count("select * from usernotification where uid = ? and object_id = ?", "101", "172"));
    assertEquals(0, count("select * from usernotification where uid = ? and object_id = ?", "101", "173"));
    assertNotNull(backend.store().find("notification_ack", "nid", "173"));
    // the sync time is the newest notification's
    assertEquals("1700000250", SyncHelper.getNotificationLastSyncTime("101"));
    assertNotNull(backend.store().find("video_view_history", "resourceid", "53"));
    // the database backup went up; one the server does not take is not flagged as uploaded
    assertEquals("true", LoggerHolder.getLogger().getSession().getSetting("database_upload"));
    String server = AppConfig.getInstance().getConfig("APIDOMAIN");
    AppConfig.getInstance().putConfig("APIDOMAIN", server + "/nowhere");
    FileManager.uploadDatabaseBackup();
    AppConfig.getInstance().putConfig("APIDOMAIN", server);
    assertEquals("false", LoggerHolder.getLogger().getSession().getSetting("database_upload"));
    // course status both ways
    assertEquals("completed", backend.store().find("course_status", "nid", "32").get("status"));
    assertEquals(1, count("select * from coursestatus where uid = ? and nid = ? and status = ?", "101", "31", "in_progress"));
    // searches and forum questions go up and leave the queue
    assertNotNull(backend.store().find("search", "keyword", "inertia"));
    assertEquals("[]", ObjectHandler.getObjectProperty("search", "searchObject", "content"));
    assertNotNull(backend.store().find("forum_question", "title", "Why"));
    // text beyond ASCII arrives as it was written
    assertNotNull(backend.store().find("forum_question", "title", "Warum Tr\u00e4gheit?"));
    assertEquals("", ObjectHandler.getObjectProperty("forum_topic", "temp_forum_1", "content"));
  }

  @Test
  public void testCollectionsOfTheGroupsArriveAndTheOpenQuizIsQueued() throws Exception {
    LoggerHolder.getLogger().getSession().setValue("group-db", "{\"pgplus_10\":\"[\\\"11\\\"]\"}");

    DatabaseManager.getInstance().refreshGroups(true);
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && count("select * from testserieslog") < 3; ) {
      Thread.sleep(100);
    }
    Thread.sleep(500);
    String quizzes = ObjectHandler.getRelationsOfType("test_collection", "95", "quiz");
    // every bucket is kept: active 91, upcoming 92, missed 93
    assertTrue(quizzes, quizzes.contains("91") && quizzes.contains("92") && quizzes.contains("93"));
    assertTrue(ObjectHandler.getObjectProperty("test_collection", "95", "content").contains("Physics test series"));

    SyncManager.syncCourseData();

    // only the quiz open now is queued for download
    assertEquals(1, count("select * from filedownload where object_id = ?", "91"));
    assertEquals(0, count("select * from filedownload where object_id in (?, ?)", "92", "93"));
  }

  private static String note(String nid, String uid, String duration, String text, String deleted) {
    return "{\"nid\":\"" + nid + "\",\"uid\":\"" + uid + "\",\"resourceid\":\"51\",\"duration\":\"" + duration
        + "\",\"note\":\"" + text + "\",\"delete\":\"" + deleted + "\"}";
  }

  private static int count(String sql, String... args) {
    try (Cursor cursor = DatabaseAccess.rawQuery(sql, args)) {
      return cursor.getCount();
    }
  }
}
