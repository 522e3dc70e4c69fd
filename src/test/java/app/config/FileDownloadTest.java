package app.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.bootstrap.BootstrapManager;
import app.crypto.CryptoFactory;
import com.elvonia.core.CoreApplication;
import app.database.DatabaseManager;
import app.net.http.HttpUtils;
import backend.BackendServer;
import download.DownloadUtil;
import files.FileUtils;
import files.LoggerHolder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import streams.StreamUtils;

/**
 * Content files queued as the page and ContentDownloader queue them (FileManager.startAsyncDownload),
 * fetched from the backend stand-in by the download runner, paused, resumed and cancelled through
 * the download control as the page's controls do, uploaded, and removed once expired.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {
  private static final String FILES = "stubs/server/data/files/";
  private BackendServer backend;
  // long enough (read 1 KiB at a time) to be paused or cancelled midway
  private final byte[] book = new byte[4 << 20];

  @Before
  public void startApp() throws Exception {
    // started as the background service starts the app (MainActivity.DATABASE_VERSION)
    CoreApplication.setDatabaseVersion(10);
    BootstrapManager.getInstance().initialize(RuntimeEnvironment.getApplication());
    // the first login's databases
    if (!DatabaseManager.getInstance().isDatabaseOpen("pgplus_10")) {
      DatabaseManager.getInstance().loadAssetDatabase("pgplus_10", "");
    }
    // the content key, as BootstrapManager.applyEncryptionKey sets it from the user's key
    CryptoFactory.setKeyAndAlgorithm("content key", "content nonce", "content");
    backend = new BackendServer().start(BackendServer.DEFAULT_PORT);
    new Random(7).nextBytes(book);
    backend.putFile("docs/53.pdf", book);
    backend.putObject("content", "{\"nid\":\"53\",\"title\":\"Workbook\",\"file\":\"docs/53.pdf\"}");
    backend.putObject("content", "{\"nid\":\"55\",\"title\":\"Workbook 2\",\"file\":\"docs/53.pdf\"}");
    backend.putObject("content", "{\"nid\":\"54\",\"title\":\"Stream\",\"file\":{\"m3u8\":\"stream/51/index.m3u8\"}}");
  }

  @After
  public void stopBackend() throws Exception {
    backend.stop();
  }

  private static void queue(String nid, String query, String localUrl, String expiryHours) throws Exception {
    FileManager.startAsyncDownload(new JSONObject().put("objectid", nid).put("objecttype", "resource")
        .put("serverurl", AppConfig.getInstance().getConfig("APIDOMAIN") + "/api/downloadcontent?nid=" + nid + query + "&download=true")
        .put("localurl", localUrl).put("message", "").put("youtubeid", nid).put("format", "mp4")
        .put("type", "content").put("expiryduration", expiryHours).put("onComplete", ""));
  }

  /** A stored file's content, read as the local web server reads the encrypted list's files. */
  private static byte[] stored(String localUrl) throws Exception {
    String path = CommonUtils.getInternalPath(localUrl);
    InputStream in = CryptoFactory.openEncryptedInput(path, FileUtils.toEncodedPath(path));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    StreamUtils.copy(in, out);
    in.close();
    return out.toByteArray();
  }

  private static byte[] served(String relative) throws Exception {
    return Files.readAllBytes(new File(FILES + relative).toPath());
  }

  /** Whether the runner's next pass (FileManager.getFilesToDownload) takes the file. */
  private static boolean queued(String localUrl) throws Exception {
    JSONArray files = FileManager.getFilesToDownload();
    for (int i = 0; i < files.length(); i++) {
      if (files.getJSONObject(i).getString("local_url").equals(CommonUtils.getInternalPath(localUrl))) return true;
    }
    return false;
  }

  /**
   * Downloads the queued file in the background as the runner does, and waits until its first
   * bytes are on disk; the result is set when the download ends.
   */
  private static Thread startDownload(String localUrl, AtomicBoolean result) throws Exception {
    JSONArray files = FileManager.getFilesToDownload();
    JSONObject file = null;
    for (int i = 0; i < files.length(); i++) {
      if (files.getJSONObject(i).getString("local_url").equals(CommonUtils.getInternalPath(localUrl))) file = files.getJSONObject(i);
    }
    String serverUrl = file.getString("server_url");
    String id = file.getString("id");
    Thread runner = new Thread(() -> result.set(FileManager.downloadFile(serverUrl, CommonUtils.getInternalPath(localUrl), id)));
    runner.start();
    File part = new File(CommonUtils.getInternalPath(localUrl) + ".part");
    for (int i = 0; i < 10000 && part.length() == 0; i++) {
      Thread.sleep(1);
    }
    assertTrue(part.exists());
    return runner;
  }

  @Test
  public void downloadsAWholeFileAndAPlaylistWithItsSegments() throws Exception {
    queue("51", "&format=mp4", "/video/51/51_mp4.mp4", "8760");
    queue("54", "&stream=m3u8", "/video/54/54_mp4.m3u8", "8760");
    new DownloadUtil().start();

    assertEquals("2", FileManager.getDownloadStatus("/video/51/51_mp4.mp4"));
    assertTrue(FileExpiryManager.isFileDownloaded("51", "51"));
    assertArrayEquals(served("videos/51.mp4"), stored("/video/51/51_mp4.mp4"));

    assertEquals("2", FileManager.getDownloadStatus("/video/54/54_mp4.m3u8"));
    String playlist = new String(stored("/video/54/54_mp4.m3u8"), StandardCharsets.UTF_8);
    assertTrue(playlist, playlist.contains("\nseg0.ts\n") && playlist.contains("\nseg1.ts\n") && !playlist.contains("http"));
    assertArrayEquals(served("stream/51/seg0.ts"), stored("/video/54/seg0.ts"));
    assertArrayEquals(served("stream/51/seg1.ts"), stored("/video/54/seg1.ts"));
  }

  @Test
  public void aZipIsUnpackedInPlaceWhenPathsAreNotEncoded() throws Exception {
    AppConfig.getInstance().putConfig("PATH_ENCODE", "false");
    try {
      queue("91", "", "/video/91/91_1.zip", "8760");
      new DownloadUtil().start();
      assertTrue(new File(CommonUtils.getInternalPath("/video/91/91/quiz.json")).exists());
      // the zip's size stays recorded beside it
      assertEquals(String.valueOf(served("quiz/91.zip").length),
          FileUtils.readFileToString(CommonUtils.getInternalPath("/video/91/91_1.zip") + ".len"));
    } finally {
      AppConfig.getInstance().putConfig("PATH_ENCODE", "true");
    }
  }

  @Test
  public void aPausedDownloadResumesFromItsRange() throws Exception {
    String local = "/video/53/53.pdf";
    queue("53", "&format=pdf", local, "8760");
    String folder = CommonUtils.getInternalPath("/video/53");
    AtomicBoolean done = new AtomicBoolean(true);
    Thread runner = startDownload(local, done);
    // the page's pauseDownload(folder)
    for (String path : FileManager.getLocalPathsInFolder(folder)) {
      LoggerHolder.getLogger().getDownloadControl().setFilePauseState(path, "true");
    }
    runner.join();
    assertFalse(done.get());
    long kept = new File(CommonUtils.getInternalPath(local) + ".part").length();
    assertTrue(kept + " of " + book.length, kept > 0 && kept < book.length);
    assertFalse(queued(local));

    // resumeDownload(folder): the next pass asks for the rest only
    for (String path : FileManager.getLocalPathsInFolder(folder)) {
      LoggerHolder.getLogger().getDownloadControl().setFilePauseState(path, "false");
    }
    assertTrue(queued(local));
    new DownloadUtil().start();
    assertEquals("2", FileManager.getDownloadStatus(local));
    assertArrayEquals(book, stored(local));
  }

  @Test
  public void aPassStartedWhileAnotherRunsLeavesTheQueueToIt() throws Exception {
    queue("56", "&format=pdf", "/video/56/56.pdf", "8760");
    // the running pass's flag, as a resume posts another pass while the first still runs
    LoggerHolder.getLogger().getDownloadControl().setRunning(true);
    try {
      new DownloadUtil().start();
    } finally {
      LoggerHolder.getLogger().getDownloadControl().setRunning(false);
    }
    assertTrue(queued("/video/56/56.pdf"));
    assertFalse(new File(CommonUtils.getInternalPath("/video/56/56.pdf") + ".part").exists());
  }

  @Test
  public void aCancelledDownloadIsRemovedWithItsRecords() throws Exception {
    String local = "/video/55/55.pdf";
    queue("55", "&format=pdf", local, "8760");
    AtomicBoolean done = new AtomicBoolean(true);
    Thread runner = startDownload(local, done);
    // the page's cancelDownloads(folder)
    LoggerHolder.getLogger().getDownloadControl().cancelDownloads(CommonUtils.getInternalPath("/video/55"));
    runner.join();
    assertFalse(done.get());
    assertEquals("", FileManager.getDownloadStatus(local));
    assertFalse(FileExpiryManager.isFileAdded("55"));
    assertFalse(new File(CommonUtils.getInternalPath("/video/55")).exists());
  }

  @Test
  public void uploadsAFileAsMultipart() throws Exception {
    File answer = new File(RuntimeEnvironment.getApplication().getFilesDir(), "answer.txt");
    Files.write(answer.toPath(), "my answer".getBytes(StandardCharsets.UTF_8));
    HttpResult result = FileManager.fetchRemoteFile(AppConfig.getInstance().getConfig("APIDOMAIN") + "/api/file_upload?uid=u1&type=form", answer.getPath());
    assertEquals(200, result.getCode());
    JSONObject upload = new JSONArray(result.getMessage()).getJSONObject(0);
    assertEquals("answer.txt", upload.getString("filename"));
    assertEquals("my answer", HttpUtils.get(upload.getString("filepath")).getMessage());
  }

  @Test
  public void anExpiredFileIsRemovedAndNoLongerAvailable() throws Exception {
    queue("52", "&format=pdf", "/video/52/52.pdf", "0");
    queue("71", "&format=pdf", "/video/71/71.pdf", "8760");
    new DownloadUtil().start();
    assertTrue(FileManager.isFileAvailable("/video/52/52.pdf"));

    // the end of a sync pass (SyncManager)
    FileExpiryManager.deleteExpiredFiles();
    assertFalse(FileManager.isFileAvailable("/video/52/52.pdf"));
    assertFalse(FileExpiryManager.isFileAdded("52"));
    assertTrue(FileManager.isFileAvailable("/video/71/71.pdf"));
    assertTrue(FileExpiryManager.isFileDownloaded("71", "71"));
  }
}
