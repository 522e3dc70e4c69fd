package com.elvonia.core.webshell;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import backend.BackendServer;
import com.elvonia.aakashpgplus.MainActivity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The page's deleteExistingDatabase after a second login. A class of its own: DatabaseManager keeps
 * its databases folder from the first test of a JVM, and Robolectric gives each test a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteDatabaseTest {

  @Test
  public void theDatabaseIsDeletedAfterASecondLogin() throws Exception {
    // The backend is on the default port and stopped in finally, so a failed assertion does not
    // leave the port bound.
    BackendServer backend = new BackendServer().start(BackendServer.DEFAULT_PORT);
    try {
      MainActivity shell = Robolectric.buildActivity(MainActivity.class).setup().get();
      // The object the page sees as Platform, called as page script calls it.
      IJavascript platform = (IJavascript) shadowOf(shell.getWebview()).getJavascriptInterface("Platform");
      String user = "{\"uid\":\"101\",\"username\":\"asha\",\"groups\":[\"11\"]}";
      // The second login is the case under test. Deletion must still find the database the first
      // login installed.
      platform.bootstrapUser(user);
      platform.bootstrapUser(user);
      File database = shell.getDatabasePath("pgplus_10.db");
      assertTrue(database.exists());
      platform.deleteExistingDatabase();
      assertFalse(database.exists());
    } finally {
      backend.stop();
    }
  }
}
