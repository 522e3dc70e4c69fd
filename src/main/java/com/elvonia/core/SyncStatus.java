/*
 * Static helpers that move the session's bootstrap state: markReady sets "ready", while
 * markSyncDone enables and clears the databases, then sets the completed state. Both clear the
 * crypto key last. noOp does nothing.
 */
package com.elvonia.core;

import app.config.Constants;
import app.crypto.CryptoFactory;
import app.database.DatabaseManager;
import files.LoggerHolder;

public class SyncStatus {
      public static void noOp() {
          return;
      }
      public static void markReady() {
          LoggerHolder.getLogger().getSession().setBootStrap("ready");
          CryptoFactory.clearKey();
      }

      public static void markSyncDone() {
          DatabaseManager.getInstance().enabled = true;
          DatabaseManager.getInstance().clearDatabases();
          LoggerHolder.getLogger().getSession().setBootStrap(Constants.StatusKeys.COMPLETED);
          CryptoFactory.clearKey();
      }


}
