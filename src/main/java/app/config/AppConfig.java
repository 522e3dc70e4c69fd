package app.config;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.CryptoUtils;
import files.LoggerHolder;
import streams.StreamUtils;

/**
 * Singleton holding the app's base configuration
 */
public class AppConfig {

    /**
     * Created eagerly, so the null check in getInstance never fires; json stays null until load
     * runs.
     */
    private static AppConfig instance = new AppConfig();

    private JSONObject json;

    private Map<String, String> defaults;

    /**
     * static factory method to obtain the singleton class instance
     * @return AppConfig
     */
    public static AppConfig getInstance(){
        if(instance == null){
            instance = new AppConfig();
        }
       return instance;
    }

    /**
     * Overrides selected config values with those from the external config file
     */
    private void fetchRemoteConfig(){
        try{
            JSONObject configFile = CommonUtils.
                    readJsonConfigFile(LoggerHolder.getLogger().getDeviceInfo().getLocalConfigPath());
            // Only these three keys are copied from the external file, each overriding the bundled
            // value.
            if (configFile != null && configFile.has("version_url")) {
                String versionURL = configFile.getString("version_url");
                json.put("version_url",versionURL);
            }
            if (configFile != null && configFile.has("ALLOW_USB_DEBUGGING")) {
                String allowUsbDebugging = configFile.getString("ALLOW_USB_DEBUGGING");
                json.put("ALLOW_USB_DEBUGGING",allowUsbDebugging);
            }
            if (configFile != null && configFile.has("intro_video")) {
                String introVideo = configFile.getString("intro_video");
                json.put("intro_video",introVideo);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Puts a config value
     * @param key
     * @param value
     * @return always true
     */
    public boolean putConfig(String key, String value){
        try {
            json.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns true even when the put fails.
        return true;
    }

    /**
     * Decrypts the config value stored under the given key in place
     * @param key
     */
    public void decryptConfig(String key){
        try{
            if(json.has(key)) {
                String value = json.getString(key);
                // Replaces the ciphertext with plaintext in memory; on failure the encrypted value
                // stays and an error is logged.
                value = CryptoUtils.decryptString(CryptoUtils.getKey(), 256, value);
                json.put(key, value);
            }
        }catch (Exception communicationException){
            LoggerHolder.getLogger().getLogger().logError(" decryptConfig failed " + communicationException.getMessage());
        }
    }


    /**
     * get a config item by key.
     *
     * @param key
     * @return String
     */
    public String getConfig(String key) {

        try {
           // Bundled or remote values win over defaults; a missing key or non-string failure gives
           // "".
           if(json.has(key)) {
               return json.getString(key);
           }else if(defaults.containsKey(key)) {
               return defaults.get(key);
           }
        } catch (JSONException e) {
            return "";
        }
        return "";
    }

    /**
     * Data nested in object is extracted using this method for parent child relationship data.
     * @param root root node
     * @param child child node
     * @return string from node
     */
    public String getNestedString(String root,String child){
        try{
            // Any missing root or child, or wrong type, gives "".
            JSONObject data = json.getJSONObject(root);
            return data.getString(child);
        }catch (Exception e){
            return "";
        }
    }

    public JSONObject getJson(){
        return json;
    }

    /**
     * get an nested JSON object inside a JSON for a given object name
     * @param objectName
     * @return the nested object, or an empty one
     */
    public JSONObject getJsonObject(String objectName){
        JSONObject jsonObject = new JSONObject();
        try{
            if(json.has(objectName)){
                return json.getJSONObject(objectName);
            }
        }catch (Exception e){
            return jsonObject ;
        }
        return jsonObject;
    }

    /**
     * Loads the config JSON from the given stream, once
     *
     * @param inputStream
     */
    public void load(InputStream inputStream) {
        // Loads only once; later calls are ignored even with a different stream.
        if(json != null){
            return;
        }
        try {
            String encoding = "UTF-8";
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            StreamUtils.copy(inputStream, content);
            if (content.size() > 0) {
                String encodedConfigContent = content.toString(encoding);
                json = new JSONObject(encodedConfigContent);

            }
            decryptConfig("APPKEY");
            decryptConfig("APPSECRET");
            // defaults stays null if reading or parsing throws first, so getConfig and
            // removeConfig fail on keys not in json.
            defaults = new HashMap<>();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even if parsing failed; with json null the puts throw and are swallowed.
        fetchRemoteConfig();
    }

    /**
     * remove a config item identified by key
     *
     * @param key
     */
    public boolean removeConfig(String key) {
        // Removes from json when present, otherwise from defaults; always returns true.
        if(json.has(key)) {
            json.remove(key);
        }else if(defaults.containsKey(key)){
            defaults.remove(key) ;
        }
        return true;
    }

    @Override
    public String toString(){
        return json.toString();
    }

}
