/*
 * Streams bundled front-end files for request paths containing "/app/", turning the rest of the
 * path into an asset name. A name with a ".." segment is refused before anything is opened. When
 * the "isappencrypted" setting is "true", HTML, CSS and JS names are read through a
 * DecryptingInputStream sized from a companion file. Other names come from AssetManager if it
 * holds them, else from the packaged assets. Paths without "/app/" yield null, and any exception
 * becomes an internal-error response.
 */
package app.assets;

import com.elvonia.core.AssetManager;
import com.elvonia.core.CoreApplication;

import files.FileUtils;
import files.LoggerHolder;
import files.PathMapper;
import files.RequestHandler;
import files.ResponseFactory;
import files.StatusCodes;

import app.config.AppConfig;
import app.config.Logger;

import app.crypto.CryptoUtils;
import app.crypto.DecryptingInputStream;

import java.io.InputStream;

public class AssetRequestHandler implements RequestHandler {

    private static Logger log = LoggerHolder.getLogger().getLogger();

    private static AppConfig settings = AppConfig.getInstance();

    private static final String TAG = AssetRequestHandler.class.getSimpleName();

    /**
     * Checked before the packaged assets, so a file it holds replaces the packaged copy of the
     * same name.
     */
    private AssetManager appStore = AssetManager.getInstance();

    @Override
   public StatusCodes.ResponseCodes serve(String path, StatusCodes.Request request, PathMapper pathMapper) {
       try {
           if (path.contains("/app/")) {
               String normalizedPath = pathMapper.normalizePath(path);
               if (path.contains("/app/")) {
                   InputStream inputStream = null;
                   // Every "/app/" occurrence is removed, so "/app/css/site.css" becomes
                   // "css/site.css".
                   String fileName = path.replace("/app/", "");
                   // Splits on both slash kinds, so "img/../x.js" and "img\..\x.js" are both
                   // refused, while a name like "a..b.js" passes.
                   if (hasParentSegment(fileName)) {
                       return ResponseFactory.internalError("Failed to extract source files from assets");
                   }
                   // These are substring tests rather than suffix checks, so "data.json" also
                   // takes this branch because it contains ".js".
                   if (fileName.contains(".html") || fileName.contains(".css") || fileName.contains(".js")) {
                       if (AppConfig.getInstance().getConfig("isappencrypted").equalsIgnoreCase("true")) {
                           // Encrypted assets ship with a companion ".len" file holding the length to decrypt
                           String config = FileUtils.readStreamToString(CoreApplication.getAppContext().getAssets().open(fileName + ".len"));
                           // Line breaks are stripped first; any other non-numeric content throws
                           // and ends in the internal-error response below.
                           int fileLen = Integer.valueOf(config.replace("\n", "").replace("\r", ""));
                           inputStream = CoreApplication.getAppContext().getAssets().open(fileName);
                           // Runs on every encrypted request, before the decrypting stream is
                           // built.
                           CryptoUtils.initSettings("app");
                           DecryptingInputStream decryptingInputStream = new DecryptingInputStream(inputStream, fileLen);
                           inputStream = decryptingInputStream;
                           return ResponseFactory.streamResponse(StatusCodes.ResponseCodes.ResultCode.OK, normalizedPath, inputStream);
                       }
                   }
                   if (appStore.hasFile(fileName)) {
                       inputStream = appStore.openFile(fileName);
                   }
                   // Reached when AssetManager lacked the name; opening a packaged asset that does
                   // not exist throws and yields the internal-error response.
                   if (inputStream == null) {
                       inputStream = CoreApplication.getAppContext().getAssets().open(fileName);
                   }
                   return ResponseFactory.streamResponse(StatusCodes.ResponseCodes.ResultCode.OK, normalizedPath, inputStream);
               }
           }

           return null;
       } catch (Exception ex) {
           ex.printStackTrace();
           return ResponseFactory.internalError("Failed to extract source files from assets");
       }
   }

    private static boolean hasParentSegment(String name) {
        for (String segment : name.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }
    
}
