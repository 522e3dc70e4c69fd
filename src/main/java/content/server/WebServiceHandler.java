/*
 * Answers peer web-service API calls by pulling parameters from the query string or a POST form
 * field named postData, then choosing a data source by matching the request URI against paths
 * built from AppConfig object-type names. Most routes read from PeerSync or ObjectHandler and send
 * the resulting string back as an OK text/html response. The download route returns a local file
 * instead. A URI that matches no route, has no parameters, or raises any exception yields null.
 */
package content.server;

import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.FileExpiryManager;
import app.objects.ObjectHandler;
import app.peer.PeerSync;
import files.PathMapper;
import files.RequestHandler;
import files.ResponseFactory;
import files.StatusCodes;
import files.StatusCodes.Request;
import files.StatusCodes.ResponseCodes;

import java.io.File;
import java.util.HashMap;

public class WebServiceHandler implements RequestHandler {

    AppConfig config = AppConfig.getInstance();

    @Override
    public ResponseCodes serve(String uri, Request request, PathMapper mapper) {
        // WEB SERVICES
        try {

            // The query string is the default source, and a non-empty POST body field replaces it,
            // so POST data wins when both are present.
            String postData = null;
            if (request.getQueryString() != null) {
                postData = request.getQueryString();
            }
            if (StatusCodes.HttpMethod.POST.equals(request.getMethod())) {
                HashMap<String, String> files1 = new HashMap<>();
                // parseBody fills the map with the form fields, and only the postData entry is
                // used from it.
                request.parseBody(files1);
                String postBody = files1.get("postData");
                if (postBody != null && postBody.length() > 0) {
                    postData = postBody;
                }
            }

            // With no parameters from either source, every route is skipped and null is returned.
            if (postData == null || postData.length() <= 0) {
                return null;
            }
            // The whole string is URL-decoded once before it is split into name/value pairs. For
            // example, nid=5&type=video becomes a map with nid and type entries.
            postData = java.net.URLDecoder.decode(postData, "UTF8");
            HashMap<String, String> parms = CommonUtils.parseQueryString(postData);
            String body = "";
            String nid = "";
            PeerSync peerSync = new PeerSync();
            // nid is read for every route, and it stays null when the caller omits it.
            nid = parms.get("nid");

            // Routes are tested in order and the first match wins. Because most tests use
            // contains, a URI holding more than one route key is served by the earlier branch.
            if (uri.contains("getmodifiedobjectbytype")) {
                body = peerSync.getStoredValue(parms.get("type"));
            } else if (uri.contains("/api/getfolderfromid")) {
                // This route is recognised but always answers with an empty OK body.
                body = "";

            } else if (uri.contains("/api/get" + AppConfig.getInstance().getConfig("OBJECT_CATEGORY") + "fromid")) {
                body = ObjectHandler.getObjectProperty(AppConfig.getInstance().getConfig("OBJECT_CATEGORY"), nid,
                    "content");

            } else if (uri.contains("/api/get" + AppConfig.getInstance().getConfig("OBJECT_COURSE") + "fromid")) {
                body = ObjectHandler.getObjectProperty(AppConfig.getInstance().getConfig("OBJECT_COURSE"), nid,
                    "content");

            } else if (uri.contains("/api/get" + AppConfig.getInstance().getConfig("OBJECT_CHAPTER") + "fromid")) {
                body = ObjectHandler.getObjectProperty(AppConfig.getInstance().getConfig("OBJECT_CHAPTER"), nid,
                    "content");

            } else if (uri.contains("/api/get" + AppConfig.getInstance().getConfig("OBJECT_VIDEO") + "fromid")) {
                body = ObjectHandler.getObjectProperty(AppConfig.getInstance().getConfig("OBJECT_VIDEO"), nid,
                    "content");

            } else if (uri.contains("/api/getall" + AppConfig.getInstance().getConfig("OBJECT_CATEGORIES"))) {
                // Fetches ids of the configured categories type, filtered by the groupid
                // parameter, which may be null.
                String groupid = parms.get("groupid");

                body = ObjectHandler.getObjectIdsByType(AppConfig.getInstance().getConfig("OBJECT_CATEGORIES"),
                    groupid);

            } else if (uri.contains(
                "/api/get" + AppConfig.getInstance().getConfig("OBJECT_COURSE") + "sfor" + AppConfig.getInstance().getConfig(
                    "OBJECT_CATEGORIES"))) {
                String groups = parms.get("groups");

                if (groups != null && groups.length() > 0) {
                    // Builds a one-element JSON relation array from the raw groups value. For
                    // groups g1 the object_id becomes "g1", paired with the configured course type
                    // as relation_object_type.
                    String relObjects = "[{\"object_type\":\"group\",\"object_id\":\"" + groups
                        + "\",\"relation_object_type\":\"" + AppConfig.getInstance().getConfig("OBJECT_COURSE")
                        + "\"}]";
                    body = peerSync.getArrayFromData(AppConfig.getInstance().getConfig("OBJECT_CATEGORIES"), nid,
                        AppConfig.getInstance().getConfig("OBJECT_COURSE"), relObjects);
                } else {

                    // Without groups, the course list for nid comes from the store rather than
                    // from the built relation data.
                    body = peerSync.getArrayFromStore(AppConfig.getInstance().getConfig("OBJECT_CATEGORIES"), nid,
                        AppConfig.getInstance().getConfig("OBJECT_COURSE"));
                }
            } else if (uri.contains("/api/get" + AppConfig.getInstance().getConfig("OBJECT_CHAPTER") + "sfor" + AppConfig
                .getInstance().getConfig("OBJECT_COURSE"))) {
                body = peerSync.getArrayFromStore(AppConfig.getInstance().getConfig("OBJECT_COURSE"), nid,
                    AppConfig.getInstance().getConfig("OBJECT_CHAPTER"));
            } else if (uri.contains("/api/get" + AppConfig.getInstance().getConfig("OBJECT_VIDEO") + "sfor" + AppConfig
                .getInstance().getConfig("OBJECT_CHAPTER"))) {
                body = peerSync.getArrayFromStore(AppConfig.getInstance().getConfig("OBJECT_CHAPTER"), nid,
                    AppConfig.getInstance().getConfig("OBJECT_VIDEO"));
            } else if (uri.contains("/api/get" + AppConfig.getInstance().getConfig("OBJECT_BOOK") + "sfor" + AppConfig
                .getInstance().getConfig("OBJECT_COURSE"))) {
                body = peerSync.getArrayFromStore(AppConfig.getInstance().getConfig("OBJECT_COURSE"), nid,
                    AppConfig.getInstance().getConfig("OBJECT_BOOK"));
            } else if (uri.equals("/api/get" + AppConfig.getInstance().getConfig("OBJECT_SUPPORT_DOCS"))) {
                body = peerSync.getArrayFromStore(AppConfig.getInstance().getConfig("OBJECT_CHAPTER"), nid,
                    AppConfig.getInstance().getConfig("OBJECT_SUPPORT_DOCS"));
            } else if (uri.equals("/api/getlistofcontenttodownload")) {
                // Lists the files tracked by FileExpiryManager, using the collection's toString
                // form.
                body = FileExpiryManager.getDownloadedFiles().toString();
            } else if (uri.contains("/api/downloadcontent")) {
                File file = peerSync.getLocalFile(nid, parms.get("type"));
                String url1 = mapper.normalizePath(uri);

                // Only an existing regular file is streamed. A null result or a directory produces
                // an internal-error response instead of null.
                if (file != null && file.isFile()) {
                    return ResponseFactory.fileResponse(ResponseCodes.ResultCode.OK, url1, file);
                }
                return ResponseFactory.internalError("Download of resource failed");

            } else if (uri.contains("/api/getlistoffilestodownload")) {
                String path = parms.get("path");
                body = peerSync.getLocalFiles(path);
            } else {
                return null;
            }

            // Every data route that reaches here answers with status OK and text/html, even when
            // body is empty.
            return ResponseFactory.textResponse(ResponseCodes.ResultCode.OK, "text/html", body);

        } catch (Exception e) {
            // Any failure during parsing, decoding or lookup ends as null, the same result as an
            // unmatched route.
            return null;
        }
    }
}
