/*
 * Queues course content (resources, quizzes, documents and ebooks) for asynchronous download,
 * reports whether each item is already stored, and deletes stored course files. The entry points
 * downloadCategoryCourses and downloadCourseObject first call configure, which stores the group,
 * user mode, download mode and sync mode in static fields shared by every instance and by the
 * static helpers. downloadByMode then uses the sync mode to download a course, wipe and
 * re-download it, or only wipe it. downloadCourse walks chapters and related objects through
 * ObjectHandler and checks each item with getDownloadStatus. It hands each item to downloadFile,
 * which builds a server URL and a local path and passes an options object to
 * FileManager.startAsyncDownload, together with a poster request. The static helpers read userId
 * and userMode, so the constructor (which sets userId) and configure (which sets userMode) must
 * run before them.
 */
package app.download;

import files.FileUtils;
import files.LoggerHolder;

import java.io.File;
import java.util.ArrayList;

import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants;
import app.config.FileExpiryManager;
import app.config.FileManager;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.config.Logger;
import app.objects.ObjectHandler;
import app.tools.DownloadHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in static fields, so any instance, the singleton and the static helpers all see
 * the values written by the most recent configure or constructor call.
 */
public class ContentDownloader {


    /**
     * Written by configure and sent as "groupid" in every content download request built by
     * downloadResource.
     */
    private static String groupId;
    /**
     * When "online" (case-insensitive), checkFileAvailable reports "Not Available" without any
     * lookup; any other value is passed to FileExpiryManager. If it is null, checkFileAvailable
     * throws inside its try block and returns "".
     */
    private static String userMode;
    /**
     * Captured from the session by initialize each time an instance is constructed, and appended
     * as the uid parameter to content and poster URLs.
     */
    private static String userId;
    /**
     * The value "download" is the only one that changes behaviour: only in that mode are items
     * whose status is 2 (in progress) skipped. A null value makes the download loops throw at
     * their first comparison.
     */
    private static String downloadMode;
    /**
     * downloadByMode acts only on "0", "1" or "2". When it is null, nothing is downloaded or
     * removed.
     */
    private static String syncMode;
    private String languageCode;

    /**
     * Passed to removeCourseFiles by downloadByMode. Because it is empty, no "groupid" key is
     * added to the deletion filter, so entries are selected by course id alone.
     */
    private String defaultGroupId = "";

    private Logger logger = LoggerHolder.getLogger().getLogger();
    private DownloadHelper downloadHelper = new DownloadHelper();
    /**
     * Lazily created by getInstance; configure routes the mode setters through it, but because
     * those setters write static fields the effect is the same for every instance.
     */
    private static ContentDownloader instance;


    /**
     * Running initialize here means every new instance overwrites the shared userId with the id of
     * the current session user.
     */
    public ContentDownloader() {
        initialize();
    }



    /**
     * Returns a JSON string holding a "filestatus" field. courseId and categoryId are accepted but
     * not passed on. An exception yields "", which makes downloadFile's JSON parse fail, so in
     * that case nothing is queued.
     */
    public static String checkFileAvailable(String id, String refNid, String courseId, String status, String categoryId) {
        try {

            if (userMode.equalsIgnoreCase("online")) {
                return "{ \"filestatus\": \"Not Available\" }";
            } else {
                return fetchContentAvailability(id, refNid, status, userMode);
            }
        }
        catch (Exception ex) {
            System.out.println("function : isFileAvailable\n message:" + ex.getMessage());
        }
        return "";
    }



    /**
     * Normalises the status, asks FileExpiryManager using the configured RESOURCE_FORMAT, and
     * returns the answer re-serialised through JSONObject. Returns null if the lookup or the parse
     * throws.
     */
    public static String fetchContentAvailability(String id, String refNid, String status, String userMode) {
        String message = null;
        try {

            // A "video" status becomes "m3u8" only when the STREAM constant itself equals "m3u8";
            // otherwise the status is passed through unchanged.
            if (status.equalsIgnoreCase("video") && Constants.ObjectTypes.STREAM.equalsIgnoreCase("m3u8")) {
                status = "m3u8";
            }
            // QUIZ, the literal "quiz" and ASSESSMENT all collapse to QUIZ. The first lookup uses
            // refNid (the "changed" value when called from downloadFile). If that reports "Not
            // Available", a second lookup with an empty refNid is made, and its answer is returned
            // whatever it says.
            if (status.equalsIgnoreCase(Constants.ObjectTypes.QUIZ) || status.equalsIgnoreCase("quiz") ||  status.equalsIgnoreCase(Constants.ObjectTypes.ASSESSMENT)) {
                status = Constants.ObjectTypes.QUIZ;
                String resp = FileExpiryManager.getAvailabilityStatus(id,refNid, AppConfig.getInstance().getConfig("RESOURCE_FORMAT"), userMode, status);
               JSONObject object = new JSONObject(resp);
                if (object.getString("filestatus").equalsIgnoreCase("Not Available")) {
                    resp = FileExpiryManager.getAvailabilityStatus(id,"", AppConfig.getInstance().getConfig("RESOURCE_FORMAT"), userMode, status);
                    object = new JSONObject(resp);
                    message = object.toString();
                }
                else {
                    message = object.toString();
                }
            }
            else {
                // Non-quiz statuses get a single lookup, keyed by id and refNid.
                String resp = FileExpiryManager.getAvailabilityStatus(id,refNid, AppConfig.getInstance().getConfig("RESOURCE_FORMAT"), userMode, status);
                JSONObject object = new JSONObject(resp);

                message = object.toString();

            }
        }
        catch (Exception ex) {
            System.out.println("function : contentAvailable\n message:" + ex.getMessage());
        }
        return message;

    }

    /**
     * Loads the stored content object for nid (under linkType, or VIDEO when linkType is empty),
     * builds the server URL and local path, and queues the download. Every path returns false,
     * including the one that queues a download. linkType, action and title must be non-null, or
     * the method throws and falls into the catch.
     */
    public static boolean downloadResource(String nid, String refNid, String action, String title, String expiryDuration, String onComplete, String courseId, String linkType, String categoryId) {
        try {
            String strObject = "";

            if (linkType.length() > 0) {
                strObject = ObjectHandler.getObjectProperty(linkType, nid,"content");
            }
            else {
                strObject = ObjectHandler.getObjectProperty(Constants.ObjectTypes.VIDEO, nid,"content");
            }
            JSONObject resource = new JSONObject(strObject);

            // A null or empty stored object means nothing is known about the item, so nothing is
            // queued.
            if (isEmptyObject(resource)) {
                return false;
            }


            String serverUrl = "";
            String localPath = getResourceLocalPath(resource);
            String lang = LoggerHolder.getLogger().getSession().getSetting("lang");
            String mode = "";
            if (resource.has("filetype"))
                mode = resource.getString("filetype");

            if (resource.length() > 0) {

                // Language filtering applies only when ENABLE_LANG_SUPPORT is "true" and the
                // resource carries a "language" array. The item is then skipped unless the
                // session's "lang" setting appears in that array.
                String language = AppConfig.getInstance().getConfig("ENABLE_LANG_SUPPORT");
                if (language!=null && language.equalsIgnoreCase("true") && resource.has("language")) {
                    if (!CommonUtils.jsonArrayContainsValue(resource.getJSONArray("language"), "",lang)) {
                        return false;
                    }
                }
                // PDFs request DOCUMENT_FORMAT and everything else requests RESOURCE_FORMAT. For
                // example, a pdf item with DOCUMENT_FORMAT "native" produces "&format=native".
                String format = "";
                if (mode != "undefined" && mode != null && mode.equalsIgnoreCase("pdf")) {
                    format = "&format=" + AppConfig.getInstance().getConfig("DOCUMENT_FORMAT");
                }
                else {
                    format = "&format=" + AppConfig.getInstance().getConfig("RESOURCE_FORMAT");
                }


                // Every branch builds APIDOMAIN + "/api/download" + VIDEO. Only a pdf item, with
                // DOCUMENT_FORMAT "original" and DOCUMENT_TRANSCODE "true", appends "/zip".
                String downloadUrl = "";
                if (AppConfig.getInstance().getConfig("DOCUMENT_FORMAT").equalsIgnoreCase("original")) {
                    if (mode != "undefined" && mode != null && mode.equalsIgnoreCase("pdf")) {
                        if (AppConfig.getInstance().getConfig("DOCUMENT_TRANSCODE").equalsIgnoreCase("true"))
                           downloadUrl = AppConfig.getInstance().getConfig("APIDOMAIN") + "/api/download" + Constants.ObjectTypes.VIDEO + "/zip";
                        else
                            downloadUrl = AppConfig.getInstance().getConfig("APIDOMAIN") + "/api/download" + Constants.ObjectTypes.VIDEO ;
                    }
                    else {
                        downloadUrl = AppConfig.getInstance().getConfig("APIDOMAIN") + "/api/download" + Constants.ObjectTypes.VIDEO ;
                    }
                }
                else {
                    downloadUrl = AppConfig.getInstance().getConfig("APIDOMAIN") + "/api/download" + Constants.ObjectTypes.VIDEO;
                }

                // The course parameter is added only for a non-empty courseId. The category id is
                // turned into the category's stored "tid" through ObjectHandler; a category with
                // no "tid" throws, and the whole download is abandoned.
                String courseParam = "";
                String categoryParam = "";
                if (courseId!=null && courseId.length() > 0) {
                    courseParam = "&courseid=" + courseId;
                }
                if (categoryId!=null && categoryId.length() > 0) {
                    String category = ObjectHandler.getObjectProperty(Constants.ObjectTypes.CATEGORY, categoryId,"content");
                    JSONObject categoryObject = new JSONObject(category);
                    String catnid = categoryObject.getString("tid");
                    categoryParam = "&cat_id=" + catnid;
                }
                // A stream parameter is added only when linkType is "Video" (case-insensitive). It
                // uses the STREAM constant when non-null and falls back to "m3u8".
                String streamingParam = "";
                String stream = Constants.ObjectTypes.STREAM;
                if (stream != null && linkType.equalsIgnoreCase("Video"))
                    streamingParam = "&stream=" + stream;
                else {
                    if (linkType.equalsIgnoreCase("Video"))
                        streamingParam = "&stream=" + "m3u8";
                }
                // Only the "modified" action sends youtubeid=refNid; downloadFile always passes
                // "created". Example for nid 12 and course 5: downloadUrl +
                // "?nid=12&redirect=true" + format + "&uid=" + userId + "&auth=..." +
                // "&download=true&courseid=5", plus any category and stream parameters.
                if (action.equalsIgnoreCase("modified")) {
                     serverUrl = downloadUrl + "?nid=" + nid + "&redirect=" + "true" + format + "&youtubeid=" + refNid + "&uid="
                            + userId + "&auth=" + AppConfig.getInstance().getConfig("AUTH_ENABLED") + "&download=true" + courseParam + categoryParam + streamingParam;
                }
                else
                {
                    serverUrl = downloadUrl + "?nid=" + nid + "&redirect=" + "true"  + format  + "&uid="
                            + userId + "&auth=" + AppConfig.getInstance().getConfig("AUTH_ENABLED")+ "&download=true" + courseParam + categoryParam + streamingParam;

                }


                // Quiz-like link types replace the whole URL with the quiz endpoint, which carries
                // only quizid and auth, so the format, uid, course, category and stream parameters
                // are dropped. The expiry duration is also cleared.
                if (linkType.equalsIgnoreCase("PRACTICE") || linkType.equalsIgnoreCase("CERTIFICATE") ||  linkType.equalsIgnoreCase(Constants.ObjectTypes.QUIZ) || linkType.equalsIgnoreCase(Constants.ObjectTypes.ASSESSMENT)) {
                    serverUrl = AppConfig.getInstance().getConfig("APIDOMAIN") + "/api/download" + Constants.ObjectTypes.QUIZ + "?quizid=" + nid + "&auth=" + AppConfig.getInstance().getConfig("AUTH_ENABLED") ;
                    expiryDuration = "";
                }

                // A non-empty title is replaced with the resource's own title followed by "
                // downloaded successfully". An empty title stays empty; downloadFile always passes
                // "".
                if (title.length() > 0) {
                    title = resource.getString("title") + " downloaded successfully";
                }

                // FileManager.startAsyncDownload consumes these keys. "type" is "content" here and
                // "poster" in downloadPosterImage, and "sync" comes from the FILE_DOWNLOAD_ASYNC
                // setting.
                JSONObject options = new JSONObject();
                options.put("objectid", nid);
                options.put("objecttype", "resource");
                options.put("serverurl", serverUrl);
                options.put("message", title);
                options.put("localurl", localPath);
                options.put("sync", AppConfig.getInstance().getConfig("FILE_DOWNLOAD_ASYNC"));
                options.put("expiryduration", expiryDuration);
                options.put("courseid", courseId);
                options.put("categoryid", categoryId);
                options.put("groupid", groupId);
                options.put("localurl", localPath);
                options.put("onComplete", onComplete);
                options.put("youtubeid", refNid);
                options.put("format", AppConfig.getInstance().getConfig("RESOURCE_FORMAT"));
                options.put("type", "content");

                FileManager.startAsyncDownload(options);

            }

        }
        catch (Exception ex) {
            System.out.println("function : downloadResourceAsync" + ex.getMessage());
        }
        return false;

    }


    /**
     * Queues a poster image under the item's folder, but only when that file is not already
     * present. The URL uses the configured RESOURCE_PRESET, not the preset argument, and carries
     * the shared userId.
     */
    public static  void downloadPosterImage(String nid, String preset, String expiryDuration, String fid, String filePath, String mode)
    {
        try {
            String serverUrl = AppConfig.getInstance().getConfig("OBJECT_PORTAL_DOMAIN") + "/api/downloadposter?" + "nid="+nid
                    +"&preset=" + AppConfig.getInstance().getConfig("RESOURCE_PRESET") + "&uid=" + userId;

            String relativePath = "";
            String localPath = "";

            // When fid is null or the literal string "null", the configured default poster name is
            // used; for nid 42 this gives "/video/42/" + POSTER_IMAGE_NAME + ".jpg". Otherwise
            // filePath is placed under "/video/42/".
            if (fid == null || fid.equalsIgnoreCase("null")) {
                relativePath = "/video/" + nid + "/" + AppConfig.getInstance().getConfig("POSTER_IMAGE_NAME") + ".jpg";
                localPath = AppConfig.getInstance().getConfig("OBJECT_RESOURCE_FOLDER") + relativePath;
            }
            else
            {
                relativePath = "/video/" + nid + "/"  + filePath;
                localPath =  AppConfig.getInstance().getConfig("OBJECT_RESOURCE_FOLDER") + relativePath;
            }


            // Presence is checked on the relative path, while the download is written to the
            // absolute path under OBJECT_RESOURCE_FOLDER.
            if (!FileManager.isFileAvailable(relativePath)) {
                        // A pdf mode suppresses the poster entirely. downloadFile passes "", so
                        // this case never arises from there.
                        if ((mode!=null && mode.length() > 0)  && mode.equalsIgnoreCase("pdf")) {
                            return;
                        }

                JSONObject options = new JSONObject();
                options.put("objectid", nid);
                options.put("objecttype", "resource");
                options.put("serverurl", serverUrl);
                options.put("localurl", localPath);
                options.put("message","");
                // expiryDuration is sent under the "sync" key. downloadFile passes
                // FILE_DOWNLOAD_ASYNC here, which is the same value downloadResource sends as
                // "sync".
                options.put("sync", expiryDuration);
                options.put("youtubeid","");
                options.put("format","");
                options.put("type", "poster");

                FileManager.startAsyncDownload(options);
            }
        }
        catch (Exception ex) {
            System.out.println("function : downloadResourcePosterImage\n message:" + ex.getMessage());
        }
    }

    /**
     * Maps the object's type to an availability type and a link type, checks availability, and
     * queues both the content and its poster unless the item is already "In Progress". The
     * resource needs "nid" and "type", and also "thumbnail_id" and "thumbnail_filename". If the
     * thumbnail keys are missing, the content is queued but the poster call throws and is skipped.
     */
    public static void downloadFile(JSONObject resource, String format, String onComplete, String title, String courseId, String status, String categoryId) {

        try {
            if (resource == null) {
                System.out.println("function : fileDownload\n message : Unable to download file");
                return;
            }
            String linkType = "";
            String nid = resource.getString("nid");
            String refNid = "";
            // For non-quiz objects, refNid is the YouTube id when one is stored, and "" otherwise.
            if (resource.has("youtube_id"))
                refNid = resource.getString("youtube_id");

            String objectType = resource.getString("type");
            // Quiz-like objects are keyed by their "changed" value instead. This matches
            // getResourceLocalPath, which names quiz files nid_changed.zip.
            if (objectType.equalsIgnoreCase("PRACTICE") || objectType.equalsIgnoreCase("CERTIFICATE") || objectType.equalsIgnoreCase(Constants.ObjectTypes.QUIZ) || objectType.equalsIgnoreCase(Constants.ObjectTypes.ASSESSMENT)) {
                objectType = Constants.ObjectTypes.QUIZ;
                refNid = resource.getString("changed");
                linkType = objectType;

            }
            else if (objectType.equalsIgnoreCase(Constants.ObjectTypes.VIDEO)) {
                objectType = "video";
                linkType = Constants.ObjectTypes.VIDEO;
                if (status.equalsIgnoreCase(Constants.ObjectTypes.DOCUMENT))
                    linkType = Constants.ObjectTypes.DOCUMENT;

            }
            else
            {

                // An ebook defaults to a DOCUMENT link, becomes VIDEO when the status is VIDEO,
                // and becomes RESOURCE for any other status. downloadEbooks passes RESOURCE, so
                // its ebooks become RESOURCE links.
                if (objectType.equalsIgnoreCase(Constants.ObjectTypes.EBOOK)) {
                    objectType = "ebook";
                    linkType = Constants.ObjectTypes.DOCUMENT;

                    if (!status.equalsIgnoreCase(Constants.ObjectTypes.DOCUMENT)) {
                        if (status.equalsIgnoreCase(Constants.ObjectTypes.VIDEO))
                            linkType = Constants.ObjectTypes.VIDEO;
                        else
                        {
                            linkType = Constants.ObjectTypes.RESOURCE;
                        }
                    }

                }
               else if (objectType.equalsIgnoreCase(Constants.ObjectTypes.SCORM) || objectType.equalsIgnoreCase(Constants.ObjectTypes.HTML) || objectType.toLowerCase().indexOf("scorm")>=0 || objectType.toLowerCase().equalsIgnoreCase("html")) {
                    objectType = AppConfig.getInstance().getConfig("ISAVAILABLE_HTML_TYPE");
                }
               else {
                    // Unrecognised types check availability with an empty type and download with
                    // an empty link type.
                    objectType = "";
                }
            }

            // In "online" user mode this returns "Not Available", so the download always goes
            // ahead.
            String status1 = checkFileAvailable(resource.getString("nid"), refNid, courseId, objectType, categoryId);
            JSONObject response = new JSONObject(status1);
            // Only "In Progress" blocks the download. "Available" and "Not Available" both
            // proceed, so an item that is already stored is queued again.
            if (!response.getString("filestatus").equalsIgnoreCase("In Progress")) {
                downloadResource(resource.getString("nid"), refNid, "created", title, "", onComplete, courseId, linkType, categoryId);
                downloadPosterImage(nid, AppConfig.getInstance().getConfig("OBJECT_PRESET"), AppConfig.getInstance().getConfig("FILE_DOWNLOAD_ASYNC"), resource.getString("thumbnail_id"), resource.getString("thumbnail_filename"),"");
            }
        }
        catch (Exception ex) {
            System.out.println("function : fileDownload\n message:" + ex.getMessage());
        }

    }






    /**
     * Returns the course's related RESOURCE objects as JSON, or null when the response does not
     * parse. downloadEbooks reads its RESOURCE array.
     */
    private  JSONObject fetchCourseObjects(String courseId)
    {

            String response = "";
            try {
                response = ObjectHandler.getRelatedObjectsByIds(Constants.ObjectTypes.COURSE, courseId, Constants.ObjectTypes.RESOURCE);

                return new JSONObject(response);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }

            return null;

    }


    /**
     * The first call constructs the instance, which also refreshes the shared userId from the
     * session.
     */
    public static ContentDownloader getInstance()
    {
        if (instance == null)
        {
            instance = new ContentDownloader();
        }
        return instance;
    }


    /**
     * Returns the quiz from the local store when it exists. Otherwise, if the session check
     * passes, it fetches the quiz from QUIZ_URL, caches the first element and returns it. A
     * non-200 reply returns null. A failed fetch is logged and the empty local object is returned.
     */
    public static JSONObject getQuizByNid(String nid) {
        JSONObject object = null;
        JSONArray quizArr = null;
        try {
            String status = Constants.ObjectTypes.QUIZ;
            String strObject =  ObjectHandler.getObjectProperty(status, nid,"content");

            object = new JSONObject(strObject);

            if (isEmptyObject(object) && LoggerHolder.getLogger().getSession().isEnabled("true")) {
                HttpHelper helper = new HttpHelper();


                String url = Constants.ApiUrls.QUIZ_URL + "&nid=" + nid;
                String response = "";
               HttpResult  result  = helper.get(url);
                try {
                    if (result.getCode() == 200) {
                          response = result.getMessage();
                         quizArr = new JSONArray(response);
                         // Only element 0 is saved and returned. An empty array throws here, which
                         // the inner catch logs, leaving quizArr empty so the empty local object
                         // is returned.
                         ObjectHandler.saveObject(status, nid,"content",quizArr.getJSONObject(0).toString() );
                    }
                    else {
                        return null;
                    }
                }
                catch (Exception ex) {
                    String message= "url :"  +  Constants.ApiUrls.QUIZ_URL + "&nid=" + nid ;
                    LoggerHolder.getLogger().getLogger().logError(message);
                }

            }

            // quizArr is set only by a successful fetch, so a locally found quiz is returned
            // unchanged.
            if (quizArr!=null && quizArr.length() > 0) {
                object = quizArr.getJSONObject(0);
            }
        }
        catch (Exception ex) {
           LoggerHolder.getLogger().getLogger().logError("function : getQuizbyNid\n message:" + ex.getMessage());
        }
        return object;

    }



    /**
     * Derives the relative local path where a resource's file is stored, and returns "" if any
     * step throws. Quiz-like types map to "video/<nid>/<nid>_<changed>.zip"; for example, nid 7
     * with changed 1700 gives "video/7/7_1700.zip". Unlike the other branches, these paths have no
     * leading slash.
     */
    public static  String getResourceLocalPath(JSONObject resource) {
        try {
            String type = "";
            String nid = "";
            String fileType = "";
            String resourceurl = "";
            String url = "";
            String itemPath = "/video";

            if (resource.has("type"))
                type = resource.getString("type");
            if (resource.has("nid"))
                nid = resource.getString("nid");
            if (resource.has("filetype"))
                fileType = resource.getString("filetype");
            if (resource.has("resourceurl"))
                resourceurl = resource.getString("resourceurl");
            if (resource.has("url"))
                url = resource.getString("url");

            if (type.equalsIgnoreCase("PRACTICE") || type.equalsIgnoreCase("CERTIFICATE") || type.equalsIgnoreCase(Constants.ObjectTypes.QUIZ) ||  type.equalsIgnoreCase(Constants.ObjectTypes.ASSESSMENT)) {
                return "video/" + nid + "/" + nid + "_" + resource.getString("changed") + ".zip";
            }
            else if ((type.equalsIgnoreCase(Constants.ObjectTypes.SCORM)) || ( type.toLowerCase().indexOf("scorm") >= 0)) {
                return "video/" + nid + "/" + "content.zip";
            }
            else {
                int len = resourceurl.length();

                if ( len > 0 && !fileType.equalsIgnoreCase("html") && url.indexOf("sites/default") > -1)
                {

                    String[] arr = resourceurl.split("\\?");
                    String[] arr1 = arr[0].split("/");
                    url = arr1[3].concat("/");
                    if (fileType.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("Video")) {
                        url = url + ".mp4";
                    }

                } else if (url.indexOf("sites/default") > -1) {
                    if (url.indexOf("sites/default/files") > -1) {
                        String arr[] = url.split("sites/default/files/");
                        if (fileType.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("Video")) {
                            url = arr[1] + ".mp4";
                        } else if (fileType.equalsIgnoreCase("pdf")) {
                            url = arr[1] + ".zip";
                        } else {
                            url = "";
                        }
                    } else if (url.indexOf("sites/default/videos") > -1) {
                        String arr[] = url.split("sites/default/videos/");

                        if (fileType.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("Video")) {
                            url = arr[1] + ".mp4";
                        } else if (fileType.equalsIgnoreCase("pdf")) {
                            url = arr[1] + ".zip";
                        } else {
                            url = "";
                        }
                    } else {
                        url = "";
                    }

                }
               else {
                    // Other URLs containing "sites" keep their fourth slash-separated part plus
                    // "/". A URL without "sites" is kept unchanged.
                    if (url.indexOf("sites") > -1) {
                        String arr[] = url.split("/");
                        String filePath = arr[3].concat("/");
                        if (fileType.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("Video")) {
                            url = filePath + ".mp4";
                        } else if (fileType.equalsIgnoreCase("pdf")) {
                            url = filePath + ".zip";
                        } else {
                            url = "";
                        }
                    }
                }

                // For video, ".mp4" becomes ".m3u8" when DOWNLOAD_STREAM is "m3u8". The part
                // before the first dot then loses its last three characters and gains
                // RESOURCE_FORMAT. Example: "/video/abc/clip360.mp4" with RESOURCE_FORMAT "720"
                // becomes "/video/abc/clip720.mp4".
                if (fileType.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("Video")) {
                    String path = "/video/" + url;
                    if (AppConfig.getInstance().getConfig("DOWNLOAD_STREAM").equalsIgnoreCase("m3u8"))
                        path =  path.replace(".mp4", ".m3u8");
                    String[] splitArr = path.split("\\.");
                    String seg = splitArr[0].substring(0, splitArr[0].length() - 3) + AppConfig.getInstance().getConfig("RESOURCE_FORMAT");
                    itemPath = seg + "." + splitArr[1];
                } else if (fileType.equalsIgnoreCase("pdf")) {

                    // Native documents are stored as the item's YouTube id with a .pdf extension,
                    // which requires a "youtube_id" key. Otherwise every "pdf" and "html" in the
                    // path becomes "zip".
                    if (AppConfig.getInstance().getConfig("DOCUMENT_FORMAT").equalsIgnoreCase("native")) {

                        itemPath = "/video/" + nid + "/" + resource.getString("youtube_id") + ".pdf";
                    } else {
                        itemPath = "/video/" + url.replace("pdf", "zip").replace("html", "zip");
                    }
                }
                // Types matching none of the branches fall back to the bare "/video" folder.
                return itemPath;
            }

        } catch (Exception ex) {
            System.out.println("function : getResourceLocalPath\n message" + ex.getMessage());
        }
        return "";
    }

    private void initialize() {
         userId = LoggerHolder.getLogger().getSession().getUserId();
        languageCode = Constants.ApiUrls2.getBasePath();
    }


    /**
     * Writes the static userMode and groupId, then sets the download and sync modes through the
     * singleton. Those setters ignore null or empty values, so earlier modes persist.
     */
    private void configure(String groupId, String downloadMode, String syncMode, String userMode) {

        this.userMode = userMode;
        this.groupId = groupId;
        ContentDownloader instance = ContentDownloader.getInstance();
        instance.setDownloadMode(downloadMode);
        instance.setSyncMode(syncMode);
    }



    /**
     * Requires "type", "source" and "filetype"; a missing key throws and yields false. HTML items,
     * external-source items and jpg files are excluded, except assessments from an external source
     * or "Upload". For example, an assessment from an external source returns true, and a video
     * with filetype jpg returns false.
     */
    public static boolean isContentDownloadable(JSONObject content) {

        try {
            String type = content.getString("type");
            String source = content.getString("source");
            String fileType = content.getString("filetype");

            if (type.equalsIgnoreCase("HTML") || source.equalsIgnoreCase(Constants.ObjectTypes.EXTERNAL_SOURCE)|| fileType.equalsIgnoreCase("jpg")) {
                if (type.equalsIgnoreCase(Constants.ObjectTypes.ASSESSMENT)) {
                    if (!source.equalsIgnoreCase(Constants.ObjectTypes.EXTERNAL_SOURCE) && !source.equalsIgnoreCase("Upload")) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }
        catch(Exception ex)
        {
            System.out.println("function : isContentDownloadable\n message" + ex.getMessage());
        }
        return false;
    }

    /**
     * Null and zero length both count as empty, so callers need no separate null check.
     */
    private boolean isEmptyArray(JSONArray arr){

        if(arr == null)
            return true;
        else
            return arr.length() == 0;
    }
    private static boolean isEmptyObject(JSONObject obj)
    {
        if(obj == null)
            return true;
        else
            return obj.length() == 0;
    }


    /**
     * Null or empty values are ignored. Because the field is static, the mode applies to all
     * instances.
     */
    public void setDownloadMode(String mode) {
        if (mode != null && mode.length() > 0) {
            downloadMode = mode;
        }
    }
    public void setSyncMode(String mode) {
        if (mode != null && mode.length() > 0) {
            syncMode = mode;
        }
    }


    /**
     * Configures the shared modes, fetches the category's courses limited to the given group, and
     * runs downloadByMode for each one. A failure on one course is printed, and the loop moves on
     * to the next.
     */
    public void downloadCategoryCourses(String  id, String groupId, String downloadMode, String syncMode, String userMode) {

        configure(groupId, downloadMode, syncMode, userMode);

        JSONArray courses = null;
        try {

            // A single filter entry restricts the related courses to those linked to this group.
            JSONArray filterParams = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("object_type", "group");
            obj.put("object_id", groupId);
            String relationType = Constants.ObjectTypes.COURSE;
            obj.put("relation_object_type", relationType);
            filterParams.put(obj);

            String response = ObjectHandler.getRelatedObjectsFilter(Constants.ObjectTypes.CATEGORY, id,relationType ,filterParams);

            if (response == null){
                System.out.println("There is no courses under the category");
                return;
            }

            JSONObject jsonObject = new JSONObject(response);
            // A missing course array throws into the catch, leaving courses null, so the method
            // returns without doing anything.
            courses = jsonObject.getJSONArray(relationType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (courses == null || courses.length() == 0)
            return;

        for (int i = 0; i < courses.length(); i++) {
            JSONObject course = null;
            try {
                course = courses.getJSONObject(i);
                downloadByMode(id,course.getString("nid"));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Does the same work as downloadCategoryCourses for a single course, with no group filtering.
     */
    public void downloadCourseObject(String categoryId, String courseId, String groupId, String downloadMode, String syncMode, String userMode) {
        configure(groupId, downloadMode, syncMode, userMode);
        downloadByMode(categoryId, courseId);

    }


    // Returns 0: not available, 1: available (new version), 2: in progress, 3: available (old version)
    public int getDownloadStatus(String nid, String type, String courseNid, String youtubeID) {
        // retVal stays 0 for an unrecognised status, for "Available" with any other version, and
        // on any error, so failures read as "not available".
        int retVal = 0;
        try {

            // For types other than quiz or assessment, the stored content supplies the YouTube id
            // ("youtubeid" wins when both keys exist) and the availability type. Quiz types use
            // the caller's id directly; for example, downloadQuizzes passes the quiz's "changed"
            // value.
            if (!type.equals(Constants.ObjectTypes.ASSESSMENT) && !type.equals(Constants.ObjectTypes.QUIZ)) {
                JSONObject content = new JSONObject(ObjectHandler.getObjectProperty(type,nid,"content"));
                String linkType = content.getString("type");

                if (content.has("youtube_id"))
                    youtubeID = content.getString("youtube_id");
                if (content.has("youtubeid"))
                    youtubeID = content.getString("youtubeid");
                // "Document" maps to ebook, ASSESSMENT to QUIZ, HTML and SCORM variants to the
                // configured HTML type, and everything else to video.
                if (content.getString("type").equals("Document"))
                    type = "ebook";
                else if (content.getString("type").equals(Constants.ObjectTypes.ASSESSMENT))
                    type = Constants.ObjectTypes.QUIZ;
                else if (linkType.equals(AppConfig.getInstance().getConfig("RESOURCE_TYPE_HTML")) || linkType.equals(Constants.ObjectTypes.HTML) || linkType.toLowerCase().indexOf("scorm") >= 0 || linkType.toLowerCase().equals("html") )
                    type = AppConfig.getInstance().getConfig("ISAVAILABLE_HTML_TYPE");
                else
                    type = "video";
            }
            // Unlike fetchContentAvailability, this lookup passes an empty format and uses
            // USER_PRODUCT_TYPE in place of the shared userMode.
            String fileStatus = FileExpiryManager.getAvailabilityStatus(nid, youtubeID, "", AppConfig.getInstance().getConfig("USER_PRODUCT_TYPE"),type);

            JSONObject response = new JSONObject(fileStatus);
            // The status and version comparisons here are case-sensitive.
            if (response.getString("filestatus").equals("In Progress")) {
                retVal = 2;
            }
            else if (response.getString("filestatus").equals("Available") && response.getString("version").equals("new")) {
                retVal = 1;
            }
            else if (response.getString("filestatus").equals("Not Available")) {
                retVal = 0;
            }
            else if (response.getString("filestatus").equals("Available") && response.getString("version").equals("old")) {
                retVal = 3;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;

    }

    /**
     * Deletes the "/video/<nid>/" folder for each nid recorded for the course, then the expiry
     * entries and the download records. Any exception stops the remaining steps.
     */
    public void removeCourseFiles(String groupId, String courseId) {
        try {

            JSONObject data = new JSONObject();
            // The group is added to the filter only when given. downloadByMode passes an empty id,
            // so deletion is filtered by course alone.
            if (groupId != null && groupId.length() > 0) {
                data.put("groupid", groupId);
            }
            data.put("courseid",courseId);

            ArrayList<String> filePaths = ObjectHandler.getAllFileDownloadPathByCourse(courseId);
            for (int i = 0; i < filePaths.size(); i++) {
                String nid = filePaths.get(i).toString();
                if (nid!=null && nid.length() > 0) {
                    String storagePath = "/video/" + nid + "/";
                    // The relative folder is resolved to internal storage and then encoded before
                    // the existence check and the recursive delete.
                    storagePath = CommonUtils.getInternalPath(storagePath);
                    storagePath = FileUtils.toEncodedPath(storagePath);

                    File dir = new File(storagePath);
                    if (dir.exists()) {
                         CommonUtils.deleteRecursively(storagePath);
                    }
                }
            }

            FileExpiryManager.deleteEntriesByType(data);
            ObjectHandler.deleteDownloadsByCourse(courseId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Downloads each of the course's related RESOURCE objects through downloadFile with status
     * RESOURCE, which ebooks map to a RESOURCE link.
     */
    public void downloadEbooks(String courseId, String categoryId) {

        try {
            JSONObject chaptersObj = fetchCourseObjects(courseId);
            if (isEmptyObject(chaptersObj)) {
                System.out.println("No ebook is available for the course. " + courseId);
                return;
            }
            JSONObject ebookResources = chaptersObj;

            // As for the other content, only items already in progress are skipped, and only in
            // "download" mode.
            for (int j = 0; j < ebookResources.getJSONArray(Constants.ObjectTypes.RESOURCE).length(); j++) {
                try {
                    // A null YouTube id is replaced by the one stored on the content, if any. A
                    // failure on one item is printed, and the loop continues.
                    int status = getDownloadStatus(ebookResources.getJSONArray(Constants.ObjectTypes.RESOURCE).getJSONObject(j).getString("nid"),Constants.ObjectTypes.RESOURCE,courseId, null);
                    if (status != 2 || !downloadMode.equalsIgnoreCase("download")) {
                        downloadFile(ebookResources.getJSONArray(Constants.ObjectTypes.RESOURCE).getJSONObject(j), AppConfig.getInstance().getConfig("RESOURCE_FORMAT"), "" , "", courseId, Constants.ObjectTypes.RESOURCE, categoryId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Chapters are fetched once and shared by the resource and document passes. If getChapters
     * returns null, filterDownloadable returns an empty VIDEO array and downloadDocuments logs an
     * error, while quizzes and ebooks still run.
     */
    public void downloadCourse(String courseId, String categoryId) {
        JSONObject chaptersObj = getChapters(courseId);
        downloadResources(chaptersObj,courseId, categoryId);
        downloadQuizzes(courseId, categoryId);
        downloadDocuments(chaptersObj, courseId, categoryId);
        downloadEbooks(courseId, categoryId);
    }

    /**
     * Downloads the downloadable chapter items. An assessment's "url" field is used as its quiz
     * nid, and the quiz is downloaded with a "contentid" pointing back to the chapter item. Any
     * exception stops the whole loop.
     */
    public void downloadResources(JSONObject chaptersObj, String courseId, String categoryId) {
        try
        {
            JSONObject resourcesObj = filterDownloadable(chaptersObj, courseId, categoryId);

            for (int j = 0; j < resourcesObj.getJSONArray(Constants.ObjectTypes.VIDEO).length(); j++) {
              JSONObject selectedObj = resourcesObj.getJSONArray(Constants.ObjectTypes.VIDEO).getJSONObject(j);
               if (selectedObj.getString("type").equals(Constants.ObjectTypes.ASSESSMENT) ) {
                  JSONObject quiz = getQuizByNid(selectedObj.getString("url"));
                   if (quiz == null)
                       continue;

                  // Status is looked up only in "download" mode. In any other mode it is 0, so the
                  // condition below always passes.
                  int status = downloadMode.equals("download") ? getDownloadStatus(selectedObj.getString("nid"),"content", courseId,selectedObj.getString("youtube_id")) : 0;
                  if (status != 2 || !downloadMode.equalsIgnoreCase("download")) {
                    quiz.put("contentid", resourcesObj.getJSONArray(Constants.ObjectTypes.VIDEO).getJSONObject(j).getString("nid"));
                     downloadFile(quiz, "", "", "", courseId, Constants.ObjectTypes.QUIZ, categoryId);
                  }
                }
               else {
                 int status = downloadMode.equals("download") ? getDownloadStatus(selectedObj.getString("nid"),"content", courseId,selectedObj.getString("youtube_id")) : 0;
                 if (status != 2 || !downloadMode.equalsIgnoreCase("download")) {
                   downloadFile(selectedObj, AppConfig.getInstance().getConfig("RESOURCE_FORMAT"), "", "", courseId, Constants.ObjectTypes.VIDEO,categoryId);
                 }
               }
            }
        }
        catch (Exception ex) {
            logger.logError(ex.getMessage());

        }


    }

    /**
     * Downloads every quiz related to the course, checking status with the quiz's "changed" value.
     * If getQuizzes returns null, the first access throws and the error is printed.
     */
    public void downloadQuizzes(String courseId, String categoryId) {

        try {
          JSONObject quizObj  = getQuizzes(courseId);
            if (!isEmptyArray(quizObj.getJSONArray(Constants.ObjectTypes.QUIZ))) {
                for (int i = 0; i < quizObj.getJSONArray(Constants.ObjectTypes.QUIZ).length(); i++) {
                    JSONObject quiz = quizObj.getJSONArray(Constants.ObjectTypes.QUIZ).getJSONObject(i);
                    int status = getDownloadStatus(quiz.getString("nid"), Constants.ObjectTypes.QUIZ, courseId, quiz.getString("changed"));
                    if (status != 2 || !downloadMode.equalsIgnoreCase("download")) {
                        downloadFile(quiz, "", "", "", courseId, Constants.ObjectTypes.QUIZ, categoryId);
                    }
                }

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Collects each chapter's related documents that pass isContentDownloadable, then downloads
     * those not already in progress with status DOCUMENT. That status makes downloadFile treat
     * video-typed documents as DOCUMENT links.
     */
    public void downloadDocuments(JSONObject chaptersObj, String courseId, String categoryId) {

        try {

             JSONObject documentsObj = new JSONObject();
             documentsObj.put(Constants.ObjectTypes.DOCUMENT, new JSONArray());

             for (int j = 0; j < chaptersObj.getJSONArray(Constants.ObjectTypes.CHAPTER).length(); j++) {
               String chapterNid = chaptersObj.getJSONArray(Constants.ObjectTypes.CHAPTER).getJSONObject(j).getString("nid");
               JSONObject selectedObj = new JSONObject(ObjectHandler.getRelatedObjectsByIds(Constants.ObjectTypes.CHAPTER, chapterNid, Constants.ObjectTypes.DOCUMENT));
               JSONArray add = documentsObj.getJSONArray(Constants.ObjectTypes.DOCUMENT);
                for (int k = 0; k < selectedObj.getJSONArray(Constants.ObjectTypes.DOCUMENT).length(); k++) {
                   JSONObject document = selectedObj.getJSONArray(Constants.ObjectTypes.DOCUMENT).getJSONObject(k);
                   if (isContentDownloadable(document))
                    add.put(selectedObj.getJSONArray(Constants.ObjectTypes.DOCUMENT).getJSONObject(k));
                }
                 documentsObj.put(Constants.ObjectTypes.DOCUMENT, add);
            }

             if (isEmptyArray(documentsObj.getJSONArray(Constants.ObjectTypes.DOCUMENT))) {
                 return;
            }
            for (int j = 0; j < documentsObj.getJSONArray(Constants.ObjectTypes.DOCUMENT).length(); j++) {

                JSONObject document = documentsObj.getJSONArray(Constants.ObjectTypes.DOCUMENT).getJSONObject(j);
                int status = getDownloadStatus(document.getString("nid"), Constants.ObjectTypes.DOCUMENT, courseId, "");
                if (status != 2 || !downloadMode.equalsIgnoreCase("download")) {
                    downloadFile(document, AppConfig.getInstance().getConfig("DOCUMENT_FORMAT"), "", "", courseId, Constants.ObjectTypes.DOCUMENT, categoryId);
                }
            }
        }
        catch (Exception e){
            logger.logError(e.getMessage());
        }

    }


    /* Return only downloadable resource*/
    public JSONObject filterDownloadable(JSONObject  chaptersObj, String courseId, String categoryId) {
        // Missing keys count as "" here rather than rejecting the item, unlike
        // isContentDownloadable. Collected items are stored only after the loop, so an exception
        // partway through returns an empty VIDEO array.
        JSONObject result = null;
        try {
            result = new JSONObject();

            result.put(Constants.ObjectTypes.VIDEO, new JSONArray());
            JSONArray add = new JSONArray();
            for (int j = 0; j < chaptersObj.getJSONArray(Constants.ObjectTypes.CHAPTER).length(); j++) {

                 String relatedObjects = ObjectHandler.getRelatedObjectsByIds(Constants.ObjectTypes.CHAPTER,
                 chaptersObj.getJSONArray(Constants.ObjectTypes.CHAPTER).getJSONObject(j).getString("nid"), Constants.ObjectTypes.VIDEO);
                JSONObject resourceObjects = new JSONObject(relatedObjects);

                for (int k = 0; k < resourceObjects.getJSONArray(Constants.ObjectTypes.VIDEO).length(); k++) {
                    JSONObject selectedObj = resourceObjects.getJSONArray(Constants.ObjectTypes.VIDEO).getJSONObject(k);
                    String fileType = "";
                    String source = "";
                    String type = "";

                    if (selectedObj.has("filetype"))
                        fileType = selectedObj.getString("filetype");

                    if (selectedObj.has("source"))
                        source = selectedObj.getString("source");

                    if (selectedObj.has("type"))
                        type = selectedObj.getString("type");

                    if (type.equalsIgnoreCase("HTML") || source.equalsIgnoreCase(Constants.ObjectTypes.EXTERNAL_SOURCE) || fileType.equalsIgnoreCase("jpg"))
                    {
                        if (type.equalsIgnoreCase(Constants.ObjectTypes.ASSESSMENT)) {
                            if (source.equalsIgnoreCase(Constants.ObjectTypes.EXTERNAL_SOURCE) || source.equalsIgnoreCase("Upload"))
                                add.put(selectedObj);
                        }
                    }
                    else
                    add.put(selectedObj);
                }
            }
            if (add.length() > 0) {
               result.put(Constants.ObjectTypes.VIDEO, add);
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when the related chapters cannot be fetched or parsed.
     */
    public JSONObject getChapters(String courseId) {
        JSONObject response = null;
        try {
                String chaptersStr = ObjectHandler.getRelatedObjectsByIds(Constants.ObjectTypes.COURSE, courseId, Constants.ObjectTypes.CHAPTER);
                response = new JSONObject(chaptersStr);

        } catch (Exception ex) {
           logger.logError("function : getChaptersForCourse\n message:" + ex.getMessage());
        }
        return response;
    }

    /**
     * Returns null on failure, which downloadQuizzes meets as a thrown exception.
     */
    public JSONObject getQuizzes(String courseId) {
        JSONObject response = null;
        try {
            String quizList = ObjectHandler.getRelatedObjectsByIds(Constants.ObjectTypes.COURSE, courseId, Constants.ObjectTypes.QUIZ);
            response = new JSONObject(quizList);

        } catch (Exception ex) {
            logger.logError("function : getQuizForCourse\n message:" + ex.getMessage());
        }
        return response;
    }


    /**
     * "0" downloads the course, "1" removes its files and then downloads it, and "2" removes its
     * files and the category's download records without downloading. Any other value does nothing.
     */
    public void downloadByMode(String categoryId, String courseId){

        try {
            if (syncMode == null)
                return;

            if (syncMode.equalsIgnoreCase("0")|| syncMode.equalsIgnoreCase("1")) {
                if (syncMode.equalsIgnoreCase("1")){
                    removeCourseFiles(defaultGroupId, courseId);
                }
                downloadCourse(courseId, categoryId);
            }
            else if(syncMode.equalsIgnoreCase("2")){
                removeCourseFiles(defaultGroupId, courseId);
                ObjectHandler.deleteDownloadsByCategory(categoryId);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }




}
