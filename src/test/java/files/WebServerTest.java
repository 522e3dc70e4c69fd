package files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.bootstrap.BootstrapManager;
import app.crypto.CryptoFactory;
import app.crypto.CryptoUtils;
import app.database.DatabaseManager;
import app.objects.ObjectHandler;
import com.elvonia.core.CoreApplication;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local web server as the app's start (BootstrapManager) runs it, fetched over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class WebServerTest {
  private Context context;
  private String root;
  /**
   * startServer fills this with bytes 0..99, so each byte equals its offset and range slices are
   * easy to compare.
   */
  private final byte[] video = new byte[100];

  @Before
  public void startServer() throws Exception {
    context = RuntimeEnvironment.getApplication();
    // The server runs through the shared singleton. A failed start stops the tests here rather
    // than at a connection error.
    assertTrue(BootstrapManager.getInstance().initialize(context));
    root = BootstrapManager.getInstance().getDocumentRoot();
    // a key set by an earlier test would make the plain files below read as encrypted
    CryptoFactory.clearKey();
    write("/html/page.html", "<p>page</p>".getBytes(StandardCharsets.UTF_8));
    for (int i = 0; i < video.length; i++) video[i] = (byte) i;
    write("/video/clip.mp4", video);
  }

  /** Stores a document-root file under the name the app gives it (video paths are encoded). */
  private File write(String path, byte[] data) throws Exception {
    File file = new File(FileUtils.toEncodedPath(root + path));
    // mkdirs creates /html or /video under the root on first use. Files.write fails if the
    // directory is missing.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), data);
    return file;
  }

  @Test
  public void servesDocumentRootAssetsMediaRangesAndWebServices() throws Exception {
    HttpURLConnection page = open("/html/page.html");
    assertEquals(200, page.getResponseCode());
    assertEquals("text/html", page.getContentType());
    assertEquals("<p>page</p>", text(page.getInputStream()));

    // The expected body is read from the same asset, so the /app/ route must return the asset's
    // bytes unchanged.
    HttpURLConnection asset = open("/app/config.txt");
    assertEquals(200, asset.getResponseCode());
    assertEquals(text(context.getAssets().open("config.txt")), text(asset.getInputStream()));

    HttpURLConnection media = open("/video/clip.mp4");
    // Range ends are inclusive: bytes=10-19 covers offsets 10..19, ten bytes, hence
    // copyOfRange(video, 10, 20).
    media.setRequestProperty("Range", "bytes=10-19");
    assertEquals(206, media.getResponseCode());
    assertEquals("bytes 10-19/100", media.getHeaderField("Content-Range"));
    assertArrayEquals(java.util.Arrays.copyOfRange(video, 10, 20), bytes(media.getInputStream()));

    HttpURLConnection outside = open("/video/clip.mp4");
    // The file holds offsets 0..99, so a start at 100 lies past the end and must be refused with
    // 416.
    outside.setRequestProperty("Range", "bytes=100-");
    assertEquals(416, outside.getResponseCode());

    // The route's parameter comes from the POST body, not the query string.
    HttpURLConnection service = open("/api/getlistoffilestodownload");
    service.setRequestMethod("POST");
    service.setDoOutput(true);
    try (OutputStream out = service.getOutputStream()) {
      out.write("path=html".getBytes(StandardCharsets.UTF_8));
    }
    assertEquals(200, service.getResponseCode());
    JSONArray files = new JSONArray(text(service.getInputStream()));
    // Only the first entry is checked. The listed path is relative to the document root, not the
    // encoded file path.
    assertEquals("/html/page.html", files.getJSONObject(0).getString("localurl"));
  }

  @Test
  public void decryptsDocumentsStoredEncrypted() throws Exception {
    CryptoFactory.setKeyAndAlgorithm(CryptoUtils.randomKeyHex(), CryptoUtils.randomKeyHex().substring(0, 16), "content");
    CryptoUtils.initSettings("content");
    File notes = new File(FileUtils.toEncodedPath(root + "/video/notes.txt"));
    notes.getParentFile().mkdirs();
    try (OutputStream out = CryptoFactory.openEncryptedOutput(notes.getAbsolutePath())) {
      out.write("secret notes".getBytes(StandardCharsets.UTF_8));
    }
    // The stored bytes must differ from the text, which shows the write was encrypted. The server
    // must still return the plain text.
    assertNotEquals("secret notes", new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8));
    assertEquals("secret notes", text(open("/video/notes.txt").getInputStream()));
  }

  @Test
  public void servesAnEncryptedVideoPlainWithRanges() throws Exception {
    CryptoFactory.setKeyAndAlgorithm(CryptoUtils.randomKeyHex(), CryptoUtils.randomKeyHex().substring(0, 16), "content");
    CryptoUtils.initSettings("content");
    // A fixed seed makes the 70000 bytes repeatable, and the range below falls near the end of the
    // file.
    byte[] lesson = new byte[70000];
    new java.util.Random(3).nextBytes(lesson);
    File stored = new File(FileUtils.toEncodedPath(root + "/video/lesson.mp4"));
    stored.getParentFile().mkdirs();
    try (OutputStream out = CryptoFactory.openEncryptedOutput(stored.getAbsolutePath())) {
      out.write(lesson);
    }
    assertArrayEquals(lesson, bytes(open("/video/lesson.mp4").getInputStream()));
    HttpURLConnection range = open("/video/lesson.mp4");
    // Ten bytes again, inclusive. Content-Range must report the plain length, 70000, not the size
    // stored on disk.
    range.setRequestProperty("Range", "bytes=66000-66009");
    assertEquals(206, range.getResponseCode());
    assertEquals("bytes 66000-66009/70000", range.getHeaderField("Content-Range"));
    assertArrayEquals(java.util.Arrays.copyOfRange(lesson, 66000, 66010), bytes(range.getInputStream()));
  }

  /** The local content API's category routes, named and read under the type categories are stored as. */
  @Test
  public void categoryRoutesAnswerAGroupsCategoriesAndACategorysCourses() throws Exception {
    // The version is set before the asset database with the same number is loaded.
    CoreApplication.setDatabaseVersion(10);
    DatabaseManager.getInstance().loadAssetDatabase("pgplus_10", "");
    ObjectHandler.saveObject("category", "c1", "content", "{\"nid\":\"c1\",\"title\":\"Physics\"}");
    ObjectHandler.saveObject("category", "c2", "content", "{\"nid\":\"c2\",\"title\":\"Chemistry\"}");
    ObjectHandler.saveObject("course", "k1", "content", "{\"nid\":\"k1\",\"title\":\"Optics\"}");
    // Group g1 is linked to both categories, so its route must list 2. Only c1 is linked to course
    // k1.
    ObjectHandler.addRelation("group", "g1", "category", "c1", "1");
    ObjectHandler.addRelation("group", "g1", "category", "c2", "2");
    ObjectHandler.addRelation("category", "c1", "course", "k1", "1");
    assertEquals(2, new JSONArray(text(open("/api/getallcategory?groupid=g1").getInputStream())).length());
    // groups= is sent empty. The body is passed as the assertion message so a failure shows it.
    String courses = text(open("/api/getcoursesforcategory?nid=c1&groups=").getInputStream());
    assertTrue(courses, courses.contains("Optics"));
  }

  @Test
  public void missingFilesAnswer404() throws Exception {
    // Both the plain html path and the encoded video path must answer 404 for files never written.
    assertEquals(404, open("/html/missing.html").getResponseCode());
    assertEquals(404, open("/video/missing.mp4").getResponseCode());
  }

  private HttpURLConnection open(String path) throws Exception {
    // The port is read from the running server on each call instead of being fixed.
    return (HttpURLConnection) new URL("http://localhost:" + BootstrapManager.getInstance().getPort() + path).openConnection();
  }

  private static byte[] bytes(InputStream in) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    // Stops at -1, end of stream. With a non-empty buffer, read never returns 0.
    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    in.close();
    return out.toByteArray();
  }

  private static String text(InputStream in) throws Exception {
    return new String(bytes(in), StandardCharsets.UTF_8);
  }
}
