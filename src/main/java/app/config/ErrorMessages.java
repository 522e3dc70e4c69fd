/*
 * Maps two known error keys to readable messages and returns any other key unchanged as its own
 * message.
 */
package app.config;

public class ErrorMessages {


    public static String getErrorMessage(String key){
        switch (key){
            case "key_store_download_failed" : return "Download key store failed";
            case "download_user_meta_failed" : return "Download User meta Failed";
            default: return key;
        }
    }

}
