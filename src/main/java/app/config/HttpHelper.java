/*
 * Wraps HttpUtils calls for GET, POST, multipart upload, file and range downloads, and HLS
 * playlist downloads. GET, POST and download URLs pass through appendParams for device, version,
 * user and language parameters, and one that then holds auth=true is signed by AuthUrlBuilder for
 * its method. downloadM3u8 fetches a playlist, parseSegments extracts segment names,
 * downloadAllSegments fetches missing segments beside it, and the playlist is written encrypted
 * only once all are present. A finished download shows any stored notification, calls the item's
 * update_oncomplete URL and sets the file's expiry. Most failures are logged and returned as an
 * HttpResult code, not thrown.
 */
package app.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import auth.AuthUrlBuilder;
import app.crypto.CryptoFactory;
import app.net.http.HttpMethod;
import app.net.http.HttpUtils;
import app.net.http.MultipartRequest;
import app.objects.MessageStore;
import app.objects.ObjectHandler;
import files.FileUtils;
import files.LoggerHolder;

public class HttpHelper {

    /**
     * Adds each parameter only when a substring check shows it missing, so running it again on its
     * own output with the same config returns it unchanged. Example with localization off,
     * language list en, use_lang false and no auth=true: <APIDOMAIN>/x becomes
     * <APIDOMAIN>/x?&lang=en&macaddress=<installation
     * id>&useragent=false&api_version=<API_VERSION>&uid=<user id>, and the later lang step is
     * skipped because &lang is already there.
     */
    public static String appendParams(String getUrl) {

        String macName = LoggerHolder.getLogger().getDeviceInfo().getInstallationId();
        String uesrAgent = LoggerHolder.getLogger().getDeviceInfo().getUserAgent();
        // Stores the device user agent in config under useragentdetail on every call, as a side
        // effect of URL building.
        AppConfig.getInstance().putConfig("useragentdetail", uesrAgent);
        // The useragent parameter carries this true/false text, taken from whether the URL already
        // asks for auth, not the device user agent string.
        String auth = getUrl.contains("auth=true") ? "true" : "false";
        String lang = ObjectHandler.getUserLanguages();

        // The first lang step applies only to URLs starting with APIDOMAIN and uses the user's
        // language list; it adds a '?' when the URL has none.
        if (!getUrl.contains("&lang") && lang.length() > 0 && getUrl.startsWith(AppConfig.getInstance().getConfig("APIDOMAIN"))) {
            if (!isLocalized()) {
                if (!getUrl.contains("?")) {
                    getUrl += "?";
                }
                getUrl += "&lang=" + lang;
            }
        }
        // A URL that already has all three device parameters returns here, skipping the uid and
        // fallback lang steps.
        if (getUrl.contains("macaddress=") && getUrl.contains("useragent=") && getUrl.contains("api_version=")) {
            return getUrl;
        }
        if (getUrl.contains("?")) {
            getUrl += "&";
        } else {
            getUrl += "?";
        }

            getUrl += "macaddress=" + macName + "&useragent=" + auth + "&api_version=" + AppConfig.getInstance().getConfig("API_VERSION");
            // uid comes from the session; a uid already in the URL is kept.
            if (!getUrl.contains("uid=")) {
                getUrl += "&uid=" + LoggerHolder.getLogger().getSession().getUserId();
            }
            String useLang = AppConfig.getInstance().getConfig("use_lang");
        // Fallback lang for URLs the first step skipped, unless localization is on: the session's
        // lang setting when use_lang is true, else the fixed value.
        if (!getUrl.contains("&lang") && !isLocalized()) {
                if (Boolean.parseBoolean(useLang)) {
                    getUrl += "&lang=" + LoggerHolder.getLogger().getSession().getSetting("lang");
                } else {
                    getUrl += "&lang=" + "843";
                }
            }
        return getUrl;
    }

    /**
     * Removes the download's record of the given type and its expiry entry; the file on disk is
     * not touched here.
     */
    public static void storeData(String fileDownloadId, String type) {
        FileManager.removeFileEntry(fileDownloadId, type);
        FileExpiryManager.removeEntryByFileId(fileDownloadId);

    }

    /**
     * Copies each top-level key of a JSON object into a string map, e.g. {"Accept":"text/plain"}
     * gives Accept=text/plain. Null or empty input returns null, as does any parse error, which is
     * logged.
     */
    public static Map<String, String> parseHeaderMap(String jsonString) {
        try {

            if (jsonString != null && jsonString.length() != 0) {
                Map<String, String> hashMap = new HashMap<>();
                JSONObject jsonObj = new JSONObject(jsonString);
                Iterator<String> keysItr = jsonObj.keys();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();

                    String value = jsonObj.getString(key);

                    hashMap.put(key, value);
                }
                return hashMap;
            }
        } catch (Exception e) {

            LoggerHolder.getLogger().getLogger().logError("HttpHepler getHeaderMap " + e.getMessage());
        }
        return null;
    }

    /**
     * Splits playlist text at commas, so each chunk after the first starts with the line after an
     * #EXTINF duration. Example:
     * "#EXTM3U\n#EXTINF:10,\nseg0.ts\n#EXTINF:10,\nseg1.ts\n#EXT-X-ENDLIST" gives three chunks,
     * and the loop turns them into ["\nseg0.ts\n", "\nseg1.ts\n", last chunk unchanged]. Line
     * breaks are stripped later by downloadAllSegments.
     */
    public static String[] parseSegments(String stringSegments) {
        try {
            String[] M3U8Segments = stringSegments.split(",");

            // For key-encrypted playlists, removes the first chunk and then the chunk now at index
            // 1, which started at index 2, before names are extracted.
            if (stringSegments.contains("EXT-X-KEY:METHOD=AES-128")) {
                List<String> list = new ArrayList<String>(Arrays.asList(M3U8Segments));
                list.remove(0);  // index 0 will be deleted
                list.remove(1);
                M3U8Segments = list.toArray(new String[0]);

            }

            // Stops before the last index, so the final element keeps its raw chunk; callers read
            // only the first length - 1 entries.
            for (int M3U8BufferItr = 0; M3U8BufferItr < M3U8Segments.length - 1; M3U8BufferItr++) {
                // the segment name is the text before '#' in the following chunk
                M3U8Segments[M3U8BufferItr] = M3U8Segments[M3U8BufferItr + 1].split("#")[0];
            }
            return M3U8Segments;
        } catch (Exception e) {

            // A null input makes split throw, and the method returns null after logging.
            LoggerHolder.getLogger().getLogger().logError(" getM3U8Segments " + e.getMessage());
        }
        return null;
    }

    /**
     * Splits at '?' and each pair at '=', with later duplicate keys winning. A URL with no '?' or
     * a pair with no '=' throws ArrayIndexOutOfBoundsException; showNotification catches this and
     * falls back to the raw URL.
     */
    public static Map<String, String> parseQuery(String fileUrl) {
        String[] parts = fileUrl.split("\\?");
        String query = parts[1];
        String[] pairs = query.split("&");
        HashMap<String, String> map = new HashMap<String, String>();
        for (String pair : pairs) {
            String[] keyValue = pair.split("=");
            map.put(keyValue[0], keyValue[1]);
        }
        return map;
    }

    /**
     * Wraps any code and message, success codes included; the get, post and upload methods use it
     * to pass the HttpUtils response through.
     */
    private HttpResult errorResult(int i, String responseM) {
        HttpResult result = HttpResult.empty();
        try {
            result = new HttpResult(i, responseM);
        } catch (Exception e) {

            LoggerHolder.getLogger().getLogger().logError("HttpHeplerhandleErrorCode " + e.getMessage());
        }
        return result;
    }

    /**
     * Both paths are made canonical first, so '..' segments and symbolic links are resolved before
     * comparing. Path.startsWith compares whole name elements, so /d/ab is not inside /d/a, and
     * the folder itself does not count; /d/a/../x.ts resolves to /d/x.ts and is rejected.
     */
    private static boolean isWithinFolder(String folder, String path) throws IOException {
        File base = new File(folder).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        return !target.equals(base) && target.toPath().startsWith(base.toPath());
    }

    /**
     * True when the localization config parses as true, or when client_name equals either of two
     * fixed names; a missing or empty flag counts as false. When true, appendParams adds no lang
     * and post sends the body without URL encoding.
     */
    private static boolean isLocalized() {
        String localizationFlag = AppConfig.getInstance().getConfig("localization");
        boolean localizationEnabled = CommonUtils.isEmptyString(localizationFlag) ? false : Boolean.parseBoolean(localizationFlag);
        LoggerHolder.getLogger().getLogger().logInfo("localization " + localizationFlag);
        LoggerHolder.getLogger().getLogger().logInfo("localizationEnabled " + localizationEnabled);
        boolean stripAppendParams = localizationEnabled;
        if(!stripAppendParams && (AppConfig.getInstance().getConfig("client_name").equals("contoso") || AppConfig.getInstance().getConfig("client_name").equals("fabrikam"))) {
            stripAppendParams = true;
        }
        return stripAppendParams;
    }

    /**
     * Returns {segments on disk, rewritten playlist, status}, where status is 211 for cancelled,
     * 210 for paused, 400 for a path outside the folder, else the code of the last segment
     * handled. Cancel and pause are checked before each segment, so segments already saved stay on
     * disk and a later call counts them without fetching again.
     */
    public String[] downloadAllSegments(String fileUrl, String[] M3U8Segments, String filePath, String m3u8Data, String rangeDownload) {
        String m3U8FileNameDumy = "";
        int segFilesDowloaded = 0;
        String hresult = "0";
        try {
            DownloadControl downloadControl = LoggerHolder.getLogger().getDownloadControl();
            // Walks the first length - 1 entries, the ones parseSegments filled with names.
            for (int M3U8BufferItr = 0; M3U8BufferItr < M3U8Segments.length - 1; M3U8BufferItr++) {
                if (downloadControl.isCancelled(filePath)) {
                    LoggerHolder.getLogger().getLogger().logError("HttpHepler File is Cancelled ");
                    return new String[]{String.valueOf(segFilesDowloaded), m3u8Data, "211"};
                }

                if (downloadControl.isAnyPaused() || downloadControl.isPaused(filePath)) {
                    LoggerHolder.getLogger().getLogger().logError("HttpHepler File is paused ");
                    return new String[]{String.valueOf(segFilesDowloaded), m3u8Data, "210"};
                }
                // Strips the line breaks left around each name by the comma split.
                m3U8FileNameDumy = M3U8Segments[M3U8BufferItr].replaceAll("(\\r|\\n)", "");

                String getSegmentUrl;
                // An absolute segment URL is fetched as is, and its local file name comes from the
                // fname query parameter.
                if (m3U8FileNameDumy.toLowerCase().startsWith("http")) {
                    getSegmentUrl = m3U8FileNameDumy;
                    HashMap<String, String> queryParts = CommonUtils.extractQueryParams(m3U8FileNameDumy);
                    m3U8FileNameDumy = queryParts.get("fname");

                } else {
                    // relative segment names are resolved against the playlist's folder
                    getSegmentUrl = fileUrl.substring(0, fileUrl.lastIndexOf("/")) + "/" + m3U8FileNameDumy;

                }
                // A name already containing .ts anywhere keeps its form; others get the suffix, so
                // seg0 is saved as seg0.ts.
                if (!m3U8FileNameDumy.contains(".ts")) {
                    m3U8FileNameDumy += ".ts";
                }

                // Path of the segment file
                String segFilesPath = filePath.substring(0, filePath.lastIndexOf("/")) + "/" + m3U8FileNameDumy;
                // Rejects names that resolve outside the playlist's folder, such as ../x, before
                // any request or write.
                if (!isWithinFolder(filePath.substring(0, filePath.lastIndexOf("/")), segFilesPath)) {
                    LoggerHolder.getLogger().getLogger().logError("HttpHepler Segment path outside download folder : " + m3U8FileNameDumy);
                    return new String[]{String.valueOf(segFilesDowloaded), m3u8Data, String.valueOf(HttpResult.BAD_REQUEST)};
                }
                // The existence check uses the plain path, which is where the download below
                // writes.
                // check if segment file is downloaded completely
                if (!new File(segFilesPath).exists()) {
                    HttpResult resultStatus = downloadFile(getSegmentUrl, filePath.substring(0, filePath.lastIndexOf("/")) + "/" + m3U8FileNameDumy, false);
                    // A failed segment does not end the loop, and later segments overwrite
                    // hresult, so only the last segment's code is returned; downloadM3u8 still
                    // catches earlier failures by comparing the count.
                    hresult = String.valueOf(resultStatus.getCode());
                    if (resultStatus.getCode() == HttpResult.OK) {

                        LoggerHolder.getLogger().getLogger().logInfo("HttpHepler Segment file downloaded successfully = " + getSegmentUrl);
                        segFilesDowloaded++;
                        // Points the playlist at the local file name; for relative names the built
                        // URL is not in the text, so this leaves it unchanged.
                        m3u8Data = m3u8Data.replace(getSegmentUrl, m3U8FileNameDumy);
                    }
                    // file already downloaded
                } else {
                    // An existing file counts as done with status 200, which is how a resumed
                    // download skips finished segments.
                    hresult = "200";
                    segFilesDowloaded++;
                    m3u8Data = m3u8Data.replace(getSegmentUrl, m3U8FileNameDumy);
                }
            }
        } catch (Exception e) {

            LoggerHolder.getLogger().getLogger().logError(" Error in downloadAllSegments " + e.getMessage());
            // On an exception, the count, playlist and last status reached so far are returned.
            return new String[]{String.valueOf(segFilesDowloaded), m3u8Data, hresult};
        }
        return new String[]{String.valueOf(segFilesDowloaded), m3u8Data, hresult};
    }

    /**
     * Downloads one whole file to CommonUtils.getInternalPath(filePath). Codes 200 and 206 map to
     * OK with an empty message, other codes pass through with the response message, and an
     * exception gives the empty -1 result.
     */
    public HttpResult downloadFile(String getUrl, String filePath, boolean isNotifiable) {
        LoggerHolder.getLogger().getLogger().logError("HttpHeplerdownloadFile : " + getUrl);

        HttpResult result = HttpResult.empty();
        try {
            getUrl = appendParams(getUrl);
            if (getUrl.contains("auth=true")) {
                getUrl = AuthUrlBuilder.buildUrl(getUrl, "GET");
            }
            HttpResult response
                    = HttpUtils.downloadFile(getUrl, CommonUtils.getInternalPath(filePath), false);
            if (response.getCode() == 200 || response.getCode() == 206) {
                return new HttpResult(HttpResult.OK, HttpResult.EMPTY_MESSAGE);
            } else {
                return new HttpResult(response.getCode(), response.getMessage());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("HttpHeplerfailed url : " + getUrl + e.getMessage());

        }
        return result;

    }

    /**
     * Order matters: the playlist is fetched, its chunk count is written to filePath.len, segments
     * are fetched, and the playlist itself is written last. A non-200 fetch, a stop or a segment
     * failure returns early without writing the playlist.
     */
    public HttpResult downloadM3u8(String fileUrl, String filePath, String rangeDownload) {
        HttpResult result = HttpResult.empty();
        try {
            LoggerHolder.getLogger().getLogger().logInfo("m3u8 file downlaod call  :" + fileUrl);
            // The .len file holds the chunk count from parseSegments, one more than the segment
            // count when the playlist has no other commas: four #EXTINF entries give 5 chunks and
            // write 5.
            File lengthFileHandler = new File(filePath + ".len");

            result = get(fileUrl);

            if (result.getCode() != 200) {
                return result;
            }
            String m3u8Data = result.getMessage();
            String[] M3U8Segments = parseSegments(m3u8Data);

            if (M3U8Segments.length != 0) {
                FileUtils.createParentDirs(filePath);
                // create a new lengthfile.len
                boolean lenFlag = FileUtils.createFile(lengthFileHandler.getAbsolutePath());

                LoggerHolder.getLogger().getLogger().logInfo("HttpHepler Length File path = " + lengthFileHandler.getAbsolutePath()
                        + "\n flag =" + lenFlag);
                // write the m3u8Data length

                boolean flag = FileUtils.writeStringToFile(lengthFileHandler.getAbsolutePath(), String.valueOf(M3U8Segments.length), false);
                LoggerHolder.getLogger().getLogger().logInfo("HttpHepler Size of the length File = " + M3U8Segments.length
                        + "\n Is file written =" + flag);

                String[] segmentStatus = downloadAllSegments(fileUrl, M3U8Segments, filePath, m3u8Data, rangeDownload);
                int segmentsDwn = Integer.parseInt(segmentStatus[0]);
                m3u8Data = segmentStatus[1];
                String hresult = segmentStatus[2];
                // 211 and 210 from downloadAllSegments become cancel and pause results with empty
                // messages.
                if (hresult.equalsIgnoreCase("211")) {
                    // cancel flag

                    LoggerHolder.getLogger().getLogger().logError("HttpHepler M3u8 file is cancelled" + hresult);
                    return errorResult(Integer.parseInt(hresult), "");
                }
                if (hresult.equalsIgnoreCase("210")) {

                    LoggerHolder.getLogger().getLogger().logError("HttpHepler M3u8 file is paused" + hresult);
                    return errorResult(Integer.parseInt(hresult), "");
                }

                // Any status other than 200 or 206, such as 400 for an escaping segment path or a
                // server error, ends here.
                if (!hresult.equalsIgnoreCase("206") && !hresult.equalsIgnoreCase("200")) {

                    LoggerHolder.getLogger().getLogger().logError("HttpHepler M3u8 file is not downloaded " + hresult);
                    return errorResult(Integer.parseInt(hresult), "");
                }
                // Complete only when every named segment is on disk: with 5 chunks, 4 segments
                // must be counted.
                if (M3U8Segments.length - 1 == segmentsDwn) {

                    // Supporting EXT-X-KEY:METHOD=AES-128
                    try {
                        // For AES-128 playlists the key URL is rewritten by FileManager; a failure
                        // is logged and the playlist is still written.
                        if (m3u8Data.contains("EXT-X-KEY:METHOD=AES-128")) {
                            m3u8Data = FileManager.rewriteAesKeyUrl(m3u8Data);
                        }
                    } catch (Exception e) {
                        LoggerHolder.getLogger().getLogger().logError("Exception in spliting server side encrypted m3u8 file");
                    }

                    // The playlist is written only after every segment is present, so a partial
                    // playlist never lands at filePath.
                    // the encrypted stream would continue a playlist already there
                    new File(filePath).delete();
                    // The playlist text is written through CryptoFactory's encrypted stream, so it
                    // is stored encrypted at filePath.
                    FileUtils.writeStringToStream(CryptoFactory.openEncryptedOutput(filePath), m3u8Data, false);
                    File downloadedFileName = new File(filePath);
                    // When the path needs encoding, the playlist and .len file are renamed to
                    // their encoded names and the plain file is deleted.
                    if(CommonUtils.needsPathEncoding(filePath)) {
                        CommonUtils.renameToEncodedName(filePath);
                        CommonUtils.renameToEncodedName(lengthFileHandler.getAbsolutePath());
                        downloadedFileName.delete();
                    }
                    // Looks up the download id by playlist URL and its stored notification
                    // message; without a message no notification or update_oncomplete call is
                    // made.
                    String fileDownloadId = MessageStore.getDownloadedFileId(fileUrl);
                    String m3u8Notification = "";
                    if (fileDownloadId != null && fileDownloadId.length() > 0) {
                        String message = MessageStore.getNotificationMessage(fileDownloadId);
                        if (message != null && message.length() > 0) {
                            m3u8Notification = message;
                        }
                    }
                    if (m3u8Notification.length() > 0) {
                        showNotification(m3u8Notification, fileUrl);
                        updateDownloadCount(fileUrl);
                    }
                    // Expiry is set on every completed playlist, notified or not.
                    FileExpiryManager.setExpiry(fileUrl);
                    FileManager.getDownloadedFileDetails(fileUrl).getString("objectid");

                    // Returns the playlist GET result: code 200 with the playlist text as fetched,
                    // not the rewritten copy.
                    return result;
                } else {

                    LoggerHolder.getLogger().getLogger().logError("HttpHepler Total downloaded segment files = " + segmentsDwn + " \n Total segment files = " + (M3U8Segments.length));
                    // Partial completion is reported as 206, e.g. 3 of 4 segments; the saved
                    // segments let a later call resume.
                    return errorResult(206, " Segment Files are not downloaded completly");
                }
            } else {

                LoggerHolder.getLogger().getLogger().logError("HttpHepler No segment files available to download ");
                return result;
            }
        } catch (Exception e) {

            LoggerHolder.getLogger().getLogger().logError("HttpHepler Downloadm3u8 failed " + fileUrl + " \n Error msg = " + e.getMessage());
        }
        return result;
    }

    /**
     * Sends the body URL-encoded unless localization is on or client_name matches one fixed name,
     * ignoring case; both paths send no extra headers.
     */
    public HttpResult post(String getUrl, String getData) {
        if (isLocalized() || AppConfig.getInstance().getConfig("client_name").equalsIgnoreCase("northwind")) {
            return postWithHeaders(getUrl, getData, null);
        }

        return postWithHeaders(getUrl, CommonUtils.urlEncode(getData), null);
    }

    /**
     * A null or empty URL gives 500; a failure gives code 0 with message "Exception".
     */
    public HttpResult get(String getUrl) {
        HttpResult response = null;
        try {

            if (getUrl == null || getUrl.length() == 0) {
                return errorResult(HttpResult.SERVER_ERROR, "getUrl is empty");
            }
            getUrl = appendParams(getUrl);
            //append auth param
            if (getUrl.contains("auth=true")) {
                getUrl = AuthUrlBuilder.buildUrl(getUrl, "GET");
            }
              // Non-2xx codes come back as results with the server's message; only exceptions
              // reach the catch and give code 0.
              response = HttpUtils.get(getUrl);
            return errorResult(response.getCode(), response.getMessage());
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("HttpHeplerfailed url : " + getUrl + " " + e.getMessage());
        }

        return errorResult(0, "Exception");
    }

    /**
     * Same URL steps as get, but signing uses POST. hashMap holds extra request headers and may be
     * null, as post passes.
     */
    public HttpResult postWithHeaders(String getUrl, String getData, Map<String, String> hashMap) {

        try {
            getUrl = appendParams(getUrl);

           if (getUrl.contains("auth=true")) {
                getUrl = AuthUrlBuilder.buildUrl(getUrl, "POST");
            }

            HttpResult response = HttpUtils.post(getUrl, getData, hashMap);
            return errorResult(response.getCode(), response.getMessage());

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("HttpHepler Get Post failed url : " + getUrl + " " + e.getMessage());

        }
        return errorResult(0, "Exception");
    }

    /**
     * Starts or resumes a download into localFilePath. Without any request it returns the empty -1
     * result when this file's saved pause state is set or everything is paused. originalUrl, saved
     * before appendParams, is the key for the FileManager, MessageStore and expiry lookups.
     */
    public HttpResult rangeDownload(String getUrl, String localFilePath, boolean isNotifiable,
                                    String fileDownloadId) {
        String originalUrl = getUrl;
        LoggerHolder.getLogger().getLogger().logError("HttpHeplerrangeDownload : " + getUrl);

        HttpResult result = HttpResult.empty();

        try {
            getUrl = appendParams(getUrl);
            String notificationMsg = "";
            if (getUrl.contains("auth=true")) {
                getUrl = AuthUrlBuilder.buildUrl(getUrl, "GET");
            }
            if (LoggerHolder.getLogger().getDownloadControl().getSavedFilePauseState(localFilePath)) {
                return result;
            }
            if (LoggerHolder.getLogger().getDownloadControl().isAllPaused(isNotifiable)) {
                return result;
            }

            JSONObject downloadedJson = FileManager.getDownloadedFileDetails(originalUrl);
            String mapId = "";
            // mapId stays empty when the stored record has no id, which later skips cleanup and
            // notification.
            if (downloadedJson.has("id")) mapId = downloadedJson.getString("id");

            // Device info is refreshed right before the transfer starts.
            LoggerHolder.getLogger().getDeviceInfo().refresh();
            HttpResult response = HttpUtils.rangeDownload(getUrl, localFilePath, isNotifiable, fileDownloadId);
            // usermeta downloads return only the code, skipping notification, cleanup and expiry.
            if (getUrl.contains("/api/download/usermeta")) {
                return new HttpResult(response.getCode(), HttpResult.EMPTY_MESSAGE);
            }
            // Interim codes 103 and 104 and the paused code 210 are passed back with an empty
            // message, leaving the record in place to resume.
            if (response.getCode() == HttpResult.CODE_103 || response.getCode() == HttpResult.PAUSED || response.getCode() == HttpResult.CODE_104) {
                return new HttpResult(response.getCode(), HttpResult.EMPTY_MESSAGE);
            }
            // -1 from HttpUtils keeps its message, so the caller sees why nothing was transferred.
            if (response.getCode() == HttpResult.NONE) {
                return new HttpResult(response.getCode(), response.getMessage());
            }
            // These final failure codes remove the download, but only when it has a stored id;
            // without one, result stays -1.
            if (response.getCode() == 304 || response.getCode() == 416 || response.getCode() == 403 || response.getCode() == 400 || response.getCode() == 404 || response.getCode() == 507) {

                LoggerHolder.getLogger().getLogger().logError(originalUrl + " is not downlonloaded \n Error code " + response.getCode());
                if (mapId != null && mapId.length() > 0) {
                    String objectId = downloadedJson.getString("objectid");
                    // Only items of type content get a failure notification, built from the
                    // object's title and the code.
                    if (objectId.length() > 0 && downloadedJson.getString("type").equals("content")) {
                        String objectType = ObjectHandler.getObjectType(objectId);
                        String objectData = ObjectHandler.getObjectProperty(objectType, objectId, "content");
                        if (objectData.length() > 0) {
                            JSONObject jObj = new JSONObject(objectData);
                            notificationMsg = jObj.getString("title") + " " + "File is not downloaded \n Error code is " + response.getCode();
                            showNotification(notificationMsg, originalUrl);
                        }
                    }
                    // The partial file is deleted before its record and expiry entry are removed.
                    LoggerHolder.getLogger().getDownloadControl().deleteCanceledFile(localFilePath);
                    storeData(mapId, "FILEDOWNLOAD");

                    LoggerHolder.getLogger().getLogger().logError("HttpHepler Removed file from download error code : " + response.getCode());
                    // return the error
                    result = new HttpResult(response.getCode(), response.getMessage());
                }
            } else if (response.getCode() == 200 || response.getCode() == 206) {
                // On 200 or 206 the stored notification message, if any, is shown and
                // update_oncomplete is called; expiry is set either way.
                if (mapId != null && mapId.length() > 0) {
                    String message = MessageStore.getNotificationMessage(mapId);
                    if (message != null && message.length() > 0) {
                        notificationMsg = message;
                    }

                }

                if (notificationMsg.length() > 0) {
                    showNotification(notificationMsg, originalUrl);
                    updateDownloadCount(originalUrl);
                }
                FileExpiryManager.setExpiry(originalUrl);
                return new HttpResult(HttpResult.OK, HttpResult.EMPTY_MESSAGE);
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("HttpHeplerfailed url : " + getUrl + e.getMessage());
        }
        // Codes not handled above, such as 500, end here with the -1 result, as do the failure
        // codes without an id and any exception.
        return result;
    }

    /**
     * Posts a device notification. If the URL query has courseid and cat_id, the payload is JSON
     * {object_type: course, object_id: {tid, courseid, nid if present, download: true}};
     * otherwise, or if the URL cannot be parsed, the raw URL is sent. Empty messages are dropped.
     */
    public void showNotification(String notificationMsg, String originalUrl) {
        if (notificationMsg.length() <= 0) {
            return;
        }
        String jsonData = originalUrl;
        try {
            Map<String, String> fileParams = parseQuery(originalUrl);
            if (fileParams.containsKey("courseid") && fileParams.containsKey("cat_id")) {
                // build json data and post to notification handler
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("object_type", "course");
                JSONObject jsonMsg = new JSONObject();
                if (fileParams.containsKey("cat_id")) {
                    jsonMsg.put("tid", fileParams.get("cat_id"));
                }
                if (fileParams.containsKey("courseid")) {
                    jsonMsg.put("courseid", fileParams.get("courseid"));
                }
                if (fileParams.containsKey("nid")) {
                    jsonMsg.put("nid", fileParams.get("nid"));
                }
                jsonMsg.put("download", "true");
                jsonObject.put("object_id", jsonMsg);
                jsonData = jsonObject.toString();
            }
        } catch (Exception e) {

            LoggerHolder.getLogger().getLogger().logError("HttpHepler showNotification " + e.getMessage());
        }
        LoggerHolder.getLogger().getDeviceInfo().showNotification(notificationMsg, jsonData, "");
    }

    /**
     * Sends a GET to the item's update_oncomplete URL through get, so it gets the usual parameters
     * and signing; the response is ignored. No details or no such key means no request.
     */
    public void updateDownloadCount(String url) {
        HttpResult result = HttpResult.empty();
        JSONObject servkeyDetails = new JSONObject();
        try {
            JSONObject fileInfo = FileManager.getDownloadedFileDetails(url);
            if (fileInfo == null) {
                return;
            }

            if (fileInfo.has("update_oncomplete") && fileInfo.getString("update_oncomplete").length() > 0) {
                get(fileInfo.getString("update_oncomplete"));
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("HttpHepler updateDownloadCount " + e.getMessage());
        }

    }

    /**
     * Sends the file as a multipart POST.
     */
    public HttpResult uploadFile(String getUrl, String filePath) {
        return uploadFileWithMethod(getUrl, filePath, HttpMethod.POST);
    }

    /**
     * Sends the file as one part named file with UTF-8 charset. Unlike get and post, uploadUrl is
     * used as given, without appendParams or signing. Exceptions give the empty -1 result.
     */
    public HttpResult uploadFileWithMethod(String uploadUrl, String filePath, HttpMethod method) {

        HttpResult result = HttpResult.empty();
        LoggerHolder.getLogger().getLogger().logInfo("upload file call:" + uploadUrl);
        try {
            File sourceFile = new File(filePath);
            MultipartRequest req = new MultipartRequest(uploadUrl, "UTF-8", method);
            req.addFile("file", sourceFile);
            HttpResult response = req.send();
            return errorResult(response.getCode(), response.getMessage());
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("HttpHepler uploadFile " + uploadUrl + e.getMessage());
        }
        return result;
    }
}
