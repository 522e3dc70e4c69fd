package appupdate;

import static org.junit.Assert.assertEquals;

import app.bootstrap.BootstrapManager;
import backend.BackendServer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import scorm.ScormManager;

/** The SCORM results and view history kept offline in files, uploaded by the background service's one-time sync. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncTest {
  private BackendServer backend;

  @Before
  public void startApp() throws Exception {
    backend = new BackendServer().start(18080);
    BootstrapManager.getInstance().initialize(RuntimeEnvironment.getApplication());
  }

  @After
  public void stopBackend() throws Exception {
    backend.stop();
  }

  @Test
  public void offlineScormResultsAndViewHistoryAreUploaded() throws Exception {
    // Each file holds a JSON array of records with string values, in the shape that is uploaded.
    Files.write(Paths.get(OfflineSyncManager.scromFilePath),
        "[{\"uid\":\"101\",\"nid\":\"77\",\"score\":\"80\"}]".getBytes(StandardCharsets.UTF_8));
    Files.write(Paths.get(OfflineSyncManager.vvhFilePath),
        "[{\"uid\":\"101\",\"resourceid\":\"52\",\"createdtime\":\"1700009999\",\"duration\":\"12\"}]"
            .getBytes(StandardCharsets.UTF_8));

    // One syncResults call uploads both the SCORM file and the view history file.
    ScormManager.getInstance().syncResults();

    Map<String, Object> scorm = backend.store().find("scorm_result", "nid", "77");
    assertEquals("80", scorm.get("score"));
    // The history row is found by its createdtime, a value only this record has.
    Map<String, Object> history = backend.store().find("video_view_history", "createdtime", "1700009999");
    assertEquals("52", history.get("resourceid"));
  }
}
