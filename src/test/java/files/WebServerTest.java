package files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import app.assets.AssetRequestHandler;
import app.bridge.BridgeFactory;
import app.config.AppConfig;
import app.crypto.CryptoFactory;
import app.crypto.CryptoUtils;
import com.elvonia.core.CoreApplication;
import content.server.MediaFileHandler;
import content.server.WebServiceHandler;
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
import org.robolectric.annotation.Config;

/** The local web server as BootstrapManager.startServer builds it, fetched over HTTP. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreApplication.class)
public class WebServerTest {
  private Context context;
  private WebServer server;
  private File root;
  private final byte[] video = new byte[100];

  @Before
  public void startServer() throws Exception {
    context = RuntimeEnvironment.getApplication();
    LoggerHolder.setLogger(new BridgeFactory());
    AppConfig.getInstance().load(context.getAssets().open("config.txt"));
    root = new File(context.getFilesDir(), "docroot");
    new File(root, "html").mkdirs();
    new File(root, "video").mkdirs();
    Files.write(new File(root, "html/page.html").toPath(), "<p>page</p>".getBytes(StandardCharsets.UTF_8));
    for (int i = 0; i < video.length; i++) video[i] = (byte) i;
    Files.write(new File(root, "video/clip.mp4").toPath(), video);
    AppConfig.getInstance().putConfig("documentroot", root.getAbsolutePath());
    // BootstrapManager.configureResourceFilters' list
    AppConfig.getInstance().putConfig("encryptedfilelist",
        "(.*)(\\.ts|\\.mp4|\\.mp3|\\.png|\\.jpeg|\\.jpg|\\.toc|\\.txt|\\.quiz|\\.pdf|\\.page|\\.zip|\\.cid|\\.m3u8)");

    server = new WebServer(null, 0, root.getAbsolutePath(), AppConfig.getInstance().getConfig("encryptedfilelist"), "");
    server.addHandler(new AssetRequestHandler());
    server.addHandler(new MediaFileHandler());
    server.addHandler(new WebServiceHandler());
    server.start();
  }

  @Test
  public void servesDocumentRootAssetsMediaRangesAndWebServices() throws Exception {
    HttpURLConnection page = open("/html/page.html");
    assertEquals(200, page.getResponseCode());
    assertEquals("text/html", page.getContentType());
    assertEquals("<p>page</p>", text(page.getInputStream()));

    HttpURLConnection asset = open("/app/config.txt");
    assertEquals(200, asset.getResponseCode());
    assertEquals(text(context.getAssets().open("config.txt")), text(asset.getInputStream()));

    HttpURLConnection media = open("/video/clip.mp4");
    media.setRequestProperty("Range", "bytes=10-19");
    assertEquals(206, media.getResponseCode());
    assertEquals("bytes 10-19/100", media.getHeaderField("Content-Range"));
    assertArrayEquals(java.util.Arrays.copyOfRange(video, 10, 20), bytes(media.getInputStream()));

    HttpURLConnection outside = open("/video/clip.mp4");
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
    assertEquals("/html/page.html", files.getJSONObject(0).getString("localurl"));
  }

  @Test
  public void decryptsDocumentsStoredEncrypted() throws Exception {
    CryptoFactory.setKeyAndAlgorithm(CryptoUtils.randomKeyHex(), CryptoUtils.randomKeyHex().substring(0, 16), "content");
    CryptoUtils.initSettings("content");
    File notes = new File(root, "video/notes.txt");
    try (OutputStream out = CryptoFactory.openEncryptedOutput(notes.getAbsolutePath())) {
      out.write("secret notes".getBytes(StandardCharsets.UTF_8));
    }
    assertNotEquals("secret notes", new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8));
    assertEquals("secret notes", text(open("/video/notes.txt").getInputStream()));
  }

  @Test
  public void missingFilesAnswer404() throws Exception {
    assertEquals(404, open("/html/missing.html").getResponseCode());
    assertEquals(404, open("/video/missing.mp4").getResponseCode());
  }

  private HttpURLConnection open(String path) throws Exception {
    return (HttpURLConnection) new URL("http://localhost:" + server.getPort() + path).openConnection();
  }

  private static byte[] bytes(InputStream in) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    in.close();
    return out.toByteArray();
  }

  private static String text(InputStream in) throws Exception {
    return new String(bytes(in), StandardCharsets.UTF_8);
  }
}
