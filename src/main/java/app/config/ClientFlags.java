package app.config;

public class ClientFlags {
     /**
      * Evaluated once at class load; AppConfig must be loaded first or getConfig's access to json
      * throws.
      */
     public static final boolean isExampleClient =
             AppConfig.getInstance().getConfig("client_name").equals("exampleclient") ;

     /** While set, SyncWorker.init does not drain the event queue. */
     public static boolean skipAutoSync = false;
     /** While set, content sync skips the restricted group 396390. */
     public static boolean skipRestrictedGroup = false;

}
