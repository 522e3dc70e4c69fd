/*
 * Static helpers for sync. handleAction turns notification actions into queued form downloads.
 * getDeletedGroups diffs a chapter's stored groups against a new id list. getObjectType maps event
 * file names to object types. Thin wrappers check file expiry and perform HTTP GETs. Errors are
 * logged and mapped to false, a partial list, the raw file name or a status of -1.
 */
package app.sync;

import files.FileUtils;
import files.LoggerHolder;

import app.bootstrap.BootstrapManager;
import app.config.Constants;
import app.config.FileExpiryManager;
import app.config.HttpHelper;
import app.config.HttpResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.objects.DownloadQueue;
import app.objects.FormTransfer;
import app.objects.ObjectHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncUtil {

    /**
     * Filled on the first getObjectType call; names whose type part is listed here yield null.
     */
    private static List<String> ignoredTypes = new ArrayList<>();

    /**
     * Returns true only for action_type add_Form or add_pending_event (any case) when every item
     * is handled. Other types, or any exception, give false; a bad item stops the loop, and items
     * before it stay queued.
     */
    public static boolean handleAction(JSONObject data) {
        try {
            String actionType = data.getString("action_type");
            // action_data is JSON text whose "data" array holds url/formId items; each one is
            // queued, then the background job is resumed.
            if (actionType.equalsIgnoreCase("add_Form")) {
                String actionData = data.getString("action_data");
                JSONArray array = new JSONObject(actionData).getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject datum = array.getJSONObject(i);
                    FormTransfer.queueDownload(datum.getString("url"), datum.getString("formId"));
                }
                BootstrapManager.getInstance().resumeBackgroundJob();
                return true;
            } else if (actionType.equalsIgnoreCase("add_pending_event")) {
                String actionData = data.getString("action_data");
                JSONArray array = new JSONObject(actionData).getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject datum = array.getJSONObject(i);
                    String url = datum.getString("url");
                    String formId = datum.getString("formId");
                    String formData = datum.getString("data");
                    // The file name is the current time in milliseconds plus the item index, so two
                    // items of one array handled in the same millisecond get different paths.
                    String filePath = Constants.ApiUrls2.formsDirectory() + "/" + Calendar.getInstance().getTimeInMillis() + "_" + i + ".txt";
                    if (FileUtils.createParentDirs(filePath)) {
                        if (FileUtils.createFile(filePath)) {
                            if (FileUtils.writeStringToFile(filePath, formData.trim(), false)) {
                                DownloadQueue.enqueue(url, formId, "FORMDOWNLOAD", filePath);
                            }
                        }
                    }
                }
                BootstrapManager.getInstance().resumeBackgroundJob();
                return true;
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("SyncUtil checkForNotificationActions "+e.getMessage());
        }
        return false;
    }


    /**
     * Returns the ids of groups stored for the chapter that are absent from newGroups; stored
     * [g1,g2] with new [g2] gives [g1]. After an error, the ids collected so far are returned.
     */
    public static List<String> getDeletedGroups(String chapterId, JSONArray newGroups) {
        List<String> deletedGroups = new ArrayList<>();
        try {
            String groups = ObjectHandler.getRelationObject(Constants.ObjectTypes.GROUP, chapterId, Constants.ObjectTypes.CHAPTER);

            JSONArray groupArray = new JSONArray(groups);
            // Used only for key lookup, so duplicate ids in newGroups are harmless.
            Map<String, String> newGroupMap = new HashMap<>();

            for (int g = 0; g < newGroups.length(); g++) {
                newGroupMap.put(newGroups.getString(g), "");
            }

            for (int g = 0; g < groupArray.length(); g++) {
                JSONObject object = new JSONObject(groupArray.get(g).toString());
                String objectId = object.getString("object_id");
                if (!newGroupMap.containsKey(objectId)) {
                    deletedGroups.add(objectId);
                }
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("SyncUtil getDeletedGroupsForChapter "+e.getMessage());
        }
        return deletedGroups;
    }

    /**
     * The type is the text before the first "-". Exact matches are checked first, then the "order"
     * suffix, then prefixes. For example, "quizorder-7" gives "quiz" through the suffix rule,
     * before the quiz prefix rule is reached. Unmatched types are returned as they are.
     */
    public static String getObjectType(String fileName) {
        try {
            if (ignoredTypes.size() == 0) {
                ignoredTypes.add("objectsmodified");
                ignoredTypes.add("notifications");
                ignoredTypes.add("folder");
            }

            String[] type = fileName.split("-");

            String objectType = type[0];

            if (ignoredTypes.contains(objectType))
                return null;

            if (Constants.ObjectTypes.COURSE.equals(objectType) ||
                    Constants.ObjectTypes.CHAPTER.equals(objectType) ||
                    Constants.ObjectTypes.CATEGORY.equals(objectType) ||
                    Constants.ObjectTypes.RESOURCE.equals(objectType)) {
                return objectType;
            } else if (objectType.endsWith("order")) {
                // 5 is the length of "order", so "chapterorder" becomes "chapter".
                int rm = 5;
                return objectType.substring(0, objectType.length() - rm);
            } else if (objectType.startsWith("book")) {
                return Constants.ObjectTypes.BOOK;
            } else if (objectType.startsWith("resource")) {
                return Constants.ObjectTypes.RESOURCE;
            } else if (objectType.startsWith("quiz")) {
                return Constants.ObjectTypes.QUIZ;
            } else if (objectType.startsWith("supportdoc")) {
                return Constants.ObjectTypes.SUPPORT_DOC;
            } else if ("contentSubtitle".equals(objectType)) {
                return Constants.ObjectTypes.CONTENT_SUBTITLE;
            } else if ("group".equals(objectType)) {
                return Constants.ObjectTypes.GROUP;
            } else if ("test_collection".equals(objectType)) {
                return Constants.ObjectTypes.TEST_COLLECTION;
            } else {
                return objectType;
            }
        } catch (Exception e){
            LoggerHolder.getLogger().getLogger().logError("SyncUtil getObjectTypeFromEventName "+e.getMessage());
        }
        // Reached only after an exception, such as a null fileName, and returns the input
        // unchanged.
        return fileName;
    }

    public static boolean isFileAdded(String objectId) {
        try {
            return FileExpiryManager.isFileAdded(objectId);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("SyncUtil isFileAddedForDownload failed "+e.getMessage());
        }
        return false;
    }

    /**
     * Wraps the response as {"data": message, "status": code} whatever the code; on an exception
     * it returns a fallback with empty data and status -1.
     */
    public static String httpGet(String url){
        HttpResult result = HttpResult.empty();
        try {
            HttpHelper helper = new HttpHelper();
            result = helper.get(url);

            return new JSONObject().put("data", result.getMessage()).put("status",result.getCode()).toString();
        }catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("SyncUtil MakeHttpGetCall "+e.getLocalizedMessage());
            return "{\"data\" : \"\",\"status\":\"-1\"}";
        }
    }
}
