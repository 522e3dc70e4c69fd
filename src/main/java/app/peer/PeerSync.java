/*
 * Serves peer sync requests from local data. getModifiedObjects calls getContentFromServer and
 * getStoredValue, then keeps only the remote objects that are new or newer than the stored ones.
 * getLocalFile resolves an object's content or poster file from its expiry details. getLocalFiles
 * lists the files under a folder of the document root as relative URLs. No method throws: failures
 * turn into null, "" or "[]".
 */
package app.peer;

import files.FileUtils;
import files.LoggerHolder;

import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.FileExpiryManager;
import app.config.HttpHelper;
import app.config.HttpResult;

import java.io.File;
import java.util.List;

import app.objects.ObjectHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeerSync {

    /**
     * Returns null unless the resolved path is an existing regular file; a missing expiry entry or
     * key lands in the catch and also gives null. contentType is matched by substring, so if it
     * contains both words "content" wins, and if it contains neither the path stays empty.
     */
    public File getLocalFile(String objectId, String contentType) {
        try {
            JSONObject expiryFile = FileExpiryManager.getExpiryFileDetail(objectId);
            String path = "";
            if (contentType.contains("content")) {
                path = expiryFile.getString("contentpath");
            } else if (contentType.contains("poster")) {
                path = expiryFile.getString("posterpath");
            }

            path = CommonUtils.getInternalPath(path);
            // Encoding applies only when PATH_ENCODE parses as true; Boolean.parseBoolean ignores
            // case and gives false for null or any other text.
            path = Boolean.parseBoolean(AppConfig.getInstance().getConfig("PATH_ENCODE")) ? FileUtils.toEncodedPath(path) : path;
            File file = FileUtils.resolveDocumentFile(path);
            if (file.isFile()) {
                return file;
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Only an HTTP 200 body is returned; any other code, or an exception, gives "", which
     * getModifiedObjects reads as no new objects.
     */
    public String getContentFromServer(String type) {
        try {
            String url = AppConfig.getInstance()
                    .getConfig("HOTSPOTIP") + "/peersync/getmodifiedobjectbytype?type=" + type;
            HttpResult result = new HttpHelper().get(url);
            if (result.getCode() == 200) {
                return result.getMessage();
            } else {
                return "";
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(" PeerSync getContentFromServer function error -" + e.getMessage());
            return "";

        }
    }

    /**
     * Lists every non-directory file under the folder, recursively, each as {"localurl": ...}; any
     * exception gives "[]", so callers always get JSON array text.
     */
    public String getLocalFiles(String path) {
        JSONArray files = new JSONArray();
        try {
            String documentRoot = CommonUtils.normalizePath(AppConfig.getInstance().getConfig("documentroot"));
            // Ensures a single separator, so a root of "/data/docs" and one of "/data/docs/" both
            // give "/data/docs/a/" for path "a".
            String baseDir = documentRoot.endsWith("/")?documentRoot:documentRoot + "/";
            String encodedPath = FileUtils.toEncodedPath(baseDir + path + "/");

            List<File> fileList = FileUtils.listFilesRecursive(encodedPath);

            for (int i = 0; i < fileList.size(); i++) {
                File f = fileList.get(i);
                if (!f.isDirectory()) {
                    String localUrl = f.getAbsolutePath();
                    // Adds a leading slash only for the needsPathEncoding check; after the first
                    // file the path already starts with "/", so later passes leave it unchanged.
                    if (!path.startsWith("/")) {
                        path = "/" + path;
                    }
                    if (CommonUtils.needsPathEncoding(path)) {
                        localUrl = FileUtils.encodeDocumentPath(f.getAbsolutePath());
                    }
                    // The prefix check uses the raw config value, not the normalised root; with
                    // root "/data/docs", "/data/docs/a/b.mp4" becomes "/a/b.mp4".
                    if (localUrl.startsWith(AppConfig.getInstance().getConfig("documentroot"))) {
                        localUrl = localUrl.replaceFirst(AppConfig.getInstance().getConfig("documentroot"), "");
                    }
                    JSONObject json = new JSONObject();
                    json.put("localurl", localUrl);
                    files.put(json);
                }
            }
            return files.toString();
        } catch (Exception e) {
            return "[]";
        }
    }

    /**
     * If the server returns nothing the result is "[]", and if nothing is stored the server text
     * is returned unchanged. Otherwise a remote object is kept when no stored object has its
     * objectid, or when its timestamp is strictly larger. Example: remote A at 5 with stored A at
     * 3 is kept; stored A at 5 drops it.
     */
    public String getModifiedObjects(String type) {
        try {
            JSONArray finalObjectArray = new JSONArray();
            String newObjects = getContentFromServer(type);
            String storedObjects = getStoredValue(type);
            if (newObjects.length() > 0) {
                if (storedObjects.length() <= 0) {
                    return newObjects;
                } else {
                    JSONArray newObjectsArray = new JSONArray(newObjects);
                    JSONArray localObjectsArray = new JSONArray(storedObjects);
                    for (int i = 0; i < newObjectsArray.length(); i++) {
                        JSONObject remoteObject = (JSONObject) newObjectsArray.get(i);
                        boolean matched = false;
                        for (int j = 0; j < localObjectsArray.length(); j++) {
                            JSONObject localObject = (JSONObject) localObjectsArray.get(j);
                            if (remoteObject.getString("objectid").equals(localObject.getString("objectid"))) {
                                matched = true;
                                if (remoteObject.getLong("timestamp") > localObject.getLong("timestamp")) {
                                    finalObjectArray.put(remoteObject);
                                    // The stored entry is removed only when superseded, so a
                                    // second remote entry with the same objectid finds no match
                                    // and is kept as well.
                                    localObjectsArray.remove(j);
                                }
                                break;
                            }

                        }
                        if (!matched) {
                            finalObjectArray.put(remoteObject);
                        }
                    }
                }
            }
            return finalObjectArray.toString();
        } catch (Exception e) {
            // A parse error or a missing objectid or timestamp key returns "" rather than a
            // partial array.
            LoggerHolder.getLogger().getLogger().logError(" PeerSync getobjectmodified function error -" + e.getMessage());
            return "";

        }
    }

    /**
     * The store returns a JSON object keyed by type; the value under that key is returned, and
     * empty data, a missing key or a parse failure all give "".
     */
    public String getStoredValue(String type) {
        try {
            String data = ObjectHandler.getObjectsOfType(type);
            if (data.length() > 0) {
                try {
                    JSONObject object = new JSONObject(data);

                    if (object.has(type))
                        return object.getString(type);
                } catch (Exception ignored) {
                    LoggerHolder.getLogger().getLogger().logError(" PeerSync getobjectmodified function error -" + ignored.getMessage());
                }
            }
        } catch (Exception ignored) {

        }
        return "";
    }

    /**
     * Returns the array under the baseType key of the store's result; an unparsable result or a
     * missing key gives "[]".
     */
    public String getArrayFromStore(String parentId, String type, String baseType) {
        try {
            String rows = ObjectHandler.getRelatedObjectsByIds(parentId, type, baseType);
            return new JSONObject(rows).getJSONArray(baseType).toString();
        } catch (Exception e) {
            return "[]";
        }
    }

    /**
     * Same pattern as getArrayFromStore, reading the array under the relation_type key.
     */
    public String getArrayFromData(String parentType, String ID, String relation_type, String filter_type) {
        try {
            String records = ObjectHandler.getRelatedObjectsFilter(parentType, ID, relation_type, filter_type);
            return new JSONObject(records).getJSONArray(relation_type).toString();
        } catch (Exception e) {
            return "[]";
        }
    }

}
