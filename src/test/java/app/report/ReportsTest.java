package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ConsoleMessage;

import androidx.core.content.FileProvider;
import app.bootstrap.BootstrapManager;
import app.config.Constants;
import app.database.DatabaseAccess;
import app.database.DatabaseManager;
import app.objects.ObjectHandler;
import com.elvonia.core.AppLog;
import com.elvonia.core.CoreApplication;
import com.elvonia.core.ResourceIds;
import com.elvonia.core.Settings;
import com.elvonia.core.SettingsFragment;
import files.LoggerHolder;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The issue report mail, the log store's purge and the settings' meta export. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
  private Application app;

  @Before
  public void start() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // a new process: FileProvider would keep the previous test's folders
    Field roots = FileProvider.class.getDeclaredField("sCache");
    // sCache is private and static, so it is reached by reflection and emptied before every test.
    roots.setAccessible(true);
    ((Map<?, ?>) roots.get(null)).clear();
    // the app's start (as ServiceClass does), then the databases as the first login installs them
    CoreApplication.setDatabaseVersion(10); // MainActivity.DATABASE_VERSION
    BootstrapManager.getInstance().initialize(app);
    // Installs pgplus_10 from the assets, as the first login does.
    DatabaseManager.getInstance().loadAssetDatabase("pgplus_10", "");
  }

  private static String read(String path) throws Exception {
    // Reads the whole file, decoded as UTF-8.
    return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
  }

  /** The report (splash button, page bridge) starts a mail that carries the activity log and the web console log. */
  @Test
  public void reportMailAttachesActivityAndWebLogs() throws Exception {
    LoggerHolder.getLogger().getSession().setUserId("u1");
    ObjectHandler.saveObject("userProfile", "u1", "content", "[{\"mail\":\"u1@example.com\",\"mobile\":\"\"}]");
    AppLog.logMessage("INFO app started");
    AppLog.logConsoleMessage(new ConsoleMessage("page failed", "index.js", 7, ConsoleMessage.MessageLevel.ERROR));

    new ReportIssue().sendReport();

    // The started activity carries the mail in EXTRA_INTENT, as a chooser does.
    Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Email : u1@example.com"));
    ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    // The attachment order is fixed: the activity log first, the web console log second.
    assertEquals("activitylog.csv", files.get(0).getLastPathSegment());
    assertEquals("weblog.csv", files.get(1).getLastPathSegment());
    // Both CSV files are written under the base path before the mail starts.
    String base = Constants.ApiUrls2.getBasePath();
    assertTrue(read(base + "/activitylog.csv").contains("INFO app started"));
    assertTrue(read(base + "/weblog.csv").contains("message : page failed"));
  }

  /** Reading the logs drops entries more than ten days older than the newest, and keeps the rest. */
  @Test
  public void logPurgeRemovesOldEntriesOnly() throws Exception {
    long now = System.currentTimeMillis();
    // 24 × 60 × 60 × 1000 = 86,400,000 ms in a day.
    long day = 86400000L;
    // Ages of 11 and 9 days lie on either side of the ten-day limit; both rows go straight into
    // the log table with past times.
    for (long age : new long[] {11 * day, 9 * day}) {
      ContentValues row = new ContentValues();
      row.put("log_message", "aged " + age / day);
      row.put("log_type", "0");
      row.put("log_created", String.valueOf(now - age));
      DatabaseAccess.insertOrThrow("log", null, row);
    }
    // The newest entry is logged now, and the ten days count back from it.
    AppLog.logMessage("newest");

    // The first read still returns the 11-day-old entry; it is gone only from the second read.
    assertTrue(AppLog.getLogs("0").toString().contains("aged 11"));
    String kept = AppLog.getLogs("0").toString();
    assertFalse(kept, kept.contains("aged 11"));
    assertTrue(kept, kept.contains("aged 9") && kept.contains("newest"));
  }

  /** The settings' Mail Meta writes meta.csv, one row per group and category, and mails it. */
  @Test
  public void mailMetaWritesTheMetaFile() throws Exception {
    // Group g1 related to category c1 gives one meta row that starts "Group One\tPhysics".
    ObjectHandler.saveObject("group", "g1", "content", "{\"nid\":\"g1\",\"title\":\"Group One\"}");
    ObjectHandler.saveObject("category", "c1", "content", "{\"nid\":\"c1\",\"title\":\"Physics\"}");
    ObjectHandler.addRelation("group", "g1", "category", "c1", "1");
    Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
    // The fragment is looked up under ResourceIds.app in the activity's framework fragment
    // manager.
    SettingsFragment settings = (SettingsFragment) screen.getFragmentManager().findFragmentById(ResourceIds.app);

    settings.onPreferenceClick(settings.findPreference("mail_meta"));

    // meta.csv goes under the storage path, not the base path the logs use.
    String meta = read(Constants.ApiUrls2.getStoragePath() + "/meta.csv");
    // The header is tab-separated, one column per level, and ends in a newline.
    assertTrue(meta, meta.startsWith("Group\tcategory\tcourse\tchapter\tcontent\tdocument\tbook\tquiz\n"));
    assertTrue(meta, meta.contains("Group One\tPhysics\t"));
    Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    assertEquals("meta.csv", files.get(0).getLastPathSegment());
  }
}
