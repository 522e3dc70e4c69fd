package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvonia.core.CoreApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {
  private final AppConfig config = AppConfig.getInstance();
  private Context context;

  @Before
  public void loadConfigAsTheStartDoes() throws Exception {
    context = RuntimeEnvironment.getApplication();
    CoreApplication.setAppContext(context);
    config.load(context.getAssets().open("config.txt"));
  }

  /** Sync stores objects under the config's type names; downloads and counts read them under Constants'. */
  @Test
  public void configTypeNamesAndServerPathsMatchConstants() throws Exception {
    JSONObject types = config.getJsonObject("client-constants");
    assertEquals(Constants.ObjectTypes.RESOURCE, types.getString("OBJECT_RESOURCE"));
    assertEquals(Constants.ObjectTypes.VIDEO, config.getConfig("OBJECT_VIDEO"));
    assertEquals(Constants.ObjectTypes.CHAPTER, types.getString("OBJECT_CHAPTER"));
    assertEquals(Constants.ObjectTypes.COURSE, types.getString("OBJECT_COURSE"));
    assertEquals(Constants.ObjectTypes.CATEGORY, types.getString("OBJECT_CATEGORY"));
    assertEquals(Constants.ObjectTypes.QUIZ, types.getString("OBJECT_QUIZ"));
    assertEquals(Constants.ObjectTypes.BOOK, types.getString("OBJECT_BOOK"));
    assertEquals(Constants.ObjectTypes.DOCUMENT, types.getString("OBJECT_SUPPORT_DOCS"));
    assertEquals(Constants.ObjectTypes.TEST_COLLECTION, types.getString("OBJECT_TEST_COLLECTION"));
    assertEquals(Constants.ObjectTypes.GROUP, config.getConfig("OBJECT_GROUP"));
    assertEquals(Constants.ObjectTypes.CONTENT_SUBTITLE, config.getConfig("CONTENT_SUBTITLE"));

    String api = config.getConfig("APIDOMAIN") + "/api/";
    assertEquals(api + "user_groups?", Constants.ApiUrls.USER_GROUPS);
    assertEquals(api + "db_update_status", Constants.ApiUrls.DB_UPDATE_STATUS);
    assertEquals(api + "database_url?", Constants.ServerEndpoints.DATABASE_URL);
  }

  @Test
  public void initializeFillsTheDocumentRootUnderTheAppStorage() {
    config.removeConfig("documentroot");
    config.removeConfig("datadir");

    Constants.ApiUrls2.initialize();

    String root = config.getConfig("documentroot");
    assertEquals(Constants.PathConfig.getDocumentRoot(), root);
    assertTrue(root, root.startsWith(context.getExternalFilesDir(null).getAbsolutePath()));
    assertTrue(root, root.endsWith("/" + config.getConfig("client_name")));
    assertEquals(context.getApplicationInfo().dataDir, config.getConfig("datadir"));
  }
}
