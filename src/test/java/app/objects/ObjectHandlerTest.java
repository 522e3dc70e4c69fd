package app.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.bootstrap.BootstrapManager;
import backend.BackendServer;
import files.LoggerHolder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Objects, relations and notes stored and read back through ObjectHandler on the app's databases. */
@RunWith(RobolectricTestRunner.class)
public class ObjectHandlerTest {
  private BackendServer backend;

  /** The app's own start, then the first login (which installs the databases) as the page makes it. */
  @Before
  public void startApp() throws Exception {
    // Each test starts its own server on port 18080; stopBackend frees the port for the next test.
    backend = new BackendServer().start(18080);
    BootstrapManager.getInstance().initialize(RuntimeEnvironment.getApplication());
    // Logging in user 101 with group 11 installs the databases the tests below write into.
    BootstrapManager.getInstance().downloadUserMeta("{\"uid\":\"101\",\"groups\":[\"11\"]}");
  }

  @After
  public void stopBackend() throws Exception {
    backend.stop();
  }

  @Test
  public void storesReadsBackAndRemovesAnObject() {
    String value = "{\"nid\":\"tc1\",\"title\":\"Set 1\"}";
    assertTrue(ObjectHandler.saveObject("test_collection", "tc1", "content", value));
    assertEquals(value, ObjectHandler.getObjectProperty("test_collection", "tc1", "content"));
    assertTrue(ObjectHandler.removeObject("test_collection", "tc1"));
    // A removed object reads back as an empty string, not null.
    assertEquals("", ObjectHandler.getObjectProperty("test_collection", "tc1", "content"));
  }

  @Test
  public void blocksAndUnblocksAUserThroughTheUserStore() {
    // isUserBlocked takes no user, so the session's user id must be the one that gets blocked.
    LoggerHolder.getLogger().getSession().setUserId("u1");
    BootstrapManager.getInstance().blockUser("u1");
    assertTrue(ObjectHandler.isUserBlocked());
    BootstrapManager.getInstance().unblockUser("u1");
    assertFalse(ObjectHandler.isUserBlocked());
  }

  @Test
  public void storesReadsBackAndRemovesRelations() {
    assertTrue(ObjectHandler.addRelation("group", "g1", "test_collection", "tc1", "1"));
    assertTrue(ObjectHandler.addRelation("group", "g1", "test_collection", "tc2", "2"));
    // The relations come back as one bracketed string of unquoted ids, tc1 before tc2.
    assertEquals("[tc1,tc2]", ObjectHandler.getRelationsOfType("group", "g1", "test_collection"));
    // The reverse lookup goes from child tc2 to the id of its group, given as a JSON array.
    assertEquals("[{\"object_id\":\"g1\"}]", ObjectHandler.getRelationObject("group", "tc2", "test_collection"));
    assertTrue(ObjectHandler.removeRelation("group", "g1", "test_collection", "tc1"));
    assertEquals("[tc2]", ObjectHandler.getRelationsOfType("group", "g1", "test_collection"));
  }

  @Test
  public void storesANoteAndGivesItsTemporaryIdTheServerId() throws Exception {
    JSONObject note = new JSONObject().put("nid", "temp_notes_1").put("uid", "u1").put("resourceid", "r2")
        .put("note", "Remember").put("duration", "12").put("delete", "0");
    assertTrue(ObjectHandler.addOrUpdateNotes(note.toString()));
    // The second argument is a comma-separated list of resource ids; r2 matches the note.
    JSONArray notes = new JSONObject(ObjectHandler.getAllNotesByUserId("u1", "r1,r2")).getJSONArray("notes");
    assertEquals(1, notes.length());
    assertEquals("Remember", notes.getJSONObject(0).getString("note"));

    // Saving again with server_nid 501 replaces the temporary nid, so the note now reads back as
    // 501.
    assertTrue(ObjectHandler.addOrUpdateNotes(note.put("server_nid", "501").toString()));
    notes = new JSONObject(ObjectHandler.getAllNotesByUserId("u1", "r2")).getJSONArray("notes");
    assertEquals("501", notes.getJSONObject(0).getString("nid"));
  }
}
