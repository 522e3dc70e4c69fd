package app.sync2;

import app.config.Constants;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.config.Logger;
import app.objects.ObjectHandler;
import files.LoggerHolder;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * This class is to handle PDF view history
 */

public class PdfHistorySync {
    private static final String pdfSyncTag = "j";

    // uploads every stored pdf view history record
    public static void uploadAllPdfHistory() {
        try {
            JSONObject pdfHistoryRecords = ObjectHandler.getPdfViewHistory();
            // Each record is posted on its own. A failed upload is logged inside
            // uploadPdfViewHistory, and the remaining records are still sent.
            for (Iterator<String> iter = pdfHistoryRecords.keys(); iter.hasNext(); ) {
                String key = iter.next();
                Object object = pdfHistoryRecords.get(key);
                uploadPdfViewHistory(key, object.toString());
            }
        } catch (Exception e) {
            Logger logger = LoggerHolder.getLogger().getLogger();
            logger.logError(pdfSyncTag + " uploadAllPdfHistory " + e.getMessage());
        }
    }

    private static void uploadPdfViewHistory(String key, String value) {
        try {
            HttpHelper httpHelper = new HttpHelper();
            String url = Constants.ApiUrls.pdfViewHistoryUrl + "&requestfrom=syncservice";
            // No extra headers are passed.
            HttpResult result = httpHelper.postWithHeaders(url, value, null);
            // On 200 the record is deleted by its value, not by its key.
            if (result.getCode() == 200) {
                // uploaded, so remove the local record
                ObjectHandler.deletePdfHistoryRecord(value);
            } else {
                String errorMessage = pdfSyncTag + " uploadPdfViewHistory error uploading. API status: " + result.getCode();
                Logger logger = LoggerHolder.getLogger().getLogger();
                logger.logError(errorMessage);
            }
        } catch (Exception e) {
            Logger logger = LoggerHolder.getLogger().getLogger();
            logger.logError(pdfSyncTag + " uploadPdfViewHistory " + e.getMessage());
        }
    }
}
