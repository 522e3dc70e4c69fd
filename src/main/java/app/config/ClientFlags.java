package app.config;

public class ClientFlags {
     /**
      * Evaluated once at class load; AppConfig must be loaded first or getConfig's access to json
      * throws.
      */
     public static final boolean isExampleClient =
             AppConfig.getInstance().getConfig("client_name").equals("exampleclient") ;

}
