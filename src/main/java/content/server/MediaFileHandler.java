/*
 * Serves unencrypted .mp4 requests straight from the document files. It maps the request URI to a
 * disk path and answers with the file, a not-found reply or an internal error. Returning null
 * declines the request so another handler can take it.
 */
package content.server;

import app.config.CommonUtils;
import app.config.Logger;
import files.FileUtils;
import files.LoggerHolder;
import files.PathMapper;
import files.RequestHandler;
import files.ResponseFactory;
import files.StatusCodes.Request;
import files.StatusCodes.ResponseCodes;

import java.io.File;

public class MediaFileHandler implements RequestHandler {

    private static Logger mediaLogger = LoggerHolder.getLogger().getLogger();

    @Override
    public ResponseCodes serve(String uri, Request request, PathMapper mapper) {
        // MEDIA FILE SERVING
        try {
            // Encrypted files are left to WebServer, which serves them decrypted.
            if (!uri.matches("(.*)(\\.mp4)") || CommonUtils.isEncryptedFile(mapper.mapPath(request, uri))) {
                return null;
            }

            String file = FileUtils.toEncodedPath(mapper.mapPath(request, uri));
            String url = mapper.normalizePath(uri);
            File f = FileUtils.resolveDocumentFile(file);
            // A missing path and a directory both get a not-found reply.
            if (f.isFile()) {
                mediaLogger.logInfo("Media File serving path = " + file);
                return ResponseFactory.fileResponse(ResponseCodes.ResultCode.OK, url, f);
            }
            return ResponseFactory.notFound();
        } catch (Exception e) {
            mediaLogger.logError(" MediaFileHandler Exception " + e.getMessage());
            return ResponseFactory.internalError("Failed to get media file");
        }

    }
}
