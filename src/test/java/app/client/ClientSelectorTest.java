package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.bootstrap.BootstrapManager;
import app.config.AppConfig;
import app.database.DatabaseManager;
import app.objects.FormTransfer;
import app.objects.ObjectHandler;
import appupdate.AcmeUpdater;
import appupdate.ContosoUpdater;
import appupdate.FabrikamUpdater;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-time client upgrade that BootstrapManager.saveUserObject runs, picked by platform and client_name. */
@RunWith(RobolectricTestRunner.class)
public class ClientSelectorTest {

  @Before
  public void startApp() throws Exception {
    // The app is initialized before the asset databases are loaded.
    BootstrapManager.getInstance().initialize(RuntimeEnvironment.getApplication());
    // the databases that the first login installs
    DatabaseManager.getInstance().loadAssetDatabase("pgplus_10", "http://localhost:18080/unused");
  }

  @After
  public void restoreConfig() throws Exception {
    // The default platform and client are restored, so later tests get the default selector.
    selectorFor("mobile", "pgplus");
  }

  /** The selector as it is built on a device of this platform code for this client. */
  private static ClientSelector selectorFor(String deviceType, String clientName) throws Exception {
    AppConfig.getInstance().putConfig("devicetype", deviceType);
    AppConfig.getInstance().putConfig("client_name", clientName);
    // The cached selector is cleared so that getInstance builds a new one from the config just
    // written. Without this, the first selector would be reused.
    Field instance = ClientSelector.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    return ClientSelector.getInstance();
  }

  @Test
  public void clientNamePicksItsUpgradeWhichQueuesWebinarRecordingsOnce() throws Exception {
    // Client names that have no upgrade give null.
    assertNull(selectorFor("2", "pgplus").createClient());
    assertNull(selectorFor("8", "NIIT").createClient());
    assertTrue(selectorFor("2", "MyLiveClasses").createClient() instanceof FabrikamUpdater);
    assertTrue(selectorFor("8", "vidyamandir").createClient() instanceof ContosoUpdater);

    // content objects as the content sync writes them
    ObjectHandler.saveObject("content", "w1", "content", "{\"nid\":\"w1\",\"type\":\"webinar\",\"webinar_record_id\":\"77\"}");
    ObjectHandler.saveObject("content", "w2", "content", "{\"nid\":\"w2\",\"type\":\"webinar\"}");
    selectorFor("2", "niit").initializeClient();
    // Only webinars that have a webinar_record_id are queued: w1 is queued and w2 is not.
    assertTrue(FormTransfer.getFormsToBeDownloaded().contains("webinar_record-w1"));
    assertFalse(FormTransfer.getFormsToBeDownloaded().contains("webinar_record-w2"));
    // After the upgrade it reports UPDATED and is no longer available, so it runs only once.
    assertEquals("UPDATED", new AcmeUpdater().getUpdateStatus());
    assertFalse(new AcmeUpdater().isAvailable());
  }
}
