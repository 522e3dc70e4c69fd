package app.objects;

import android.database.Cursor;

import files.LoggerHolder;

import app.database.DatabaseAccess;

import app.config.AppConfig;

import app.config.CommonUtils;

import app.crypto.CryptoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectHandler {

    private static String logTag = "ObjectHandler";

    /**
     * Groups pdf view rows by doc_id into one object per document, each with a "pages" array
     * holding one entry per row in cursor order. The result is empty when there are no rows or the
     * query fails.
     */
    public static JSONObject getPdfViewHistory() {
        Cursor c1 = null;
        JSONObject resultJSON = new JSONObject();
        try {
            String query = "select uid, cat_id, doc_id, course_id, chapter_id, page_number, action, mode, start_time, end_time, group_id , duration from pdfviewhistory where 1=1 ";
            c1 = DatabaseAccess.rawQuery(query, null);
            if (c1 != null && c1.moveToFirst()) {
                while (true) {
                    // A failure on one row is caught here, so one bad row does not stop the
                    // remaining rows from being read.
                    try {
                        String uid = c1.getString(0);
                        String catid = c1.getString(1);
                        String docid = c1.getString(2);
                        String courseId = c1.getString(3);
                        String chapterId = c1.getString(4);
                        String page = c1.getString(5);
                        String action = c1.getString(6);
                        String mode = c1.getString(7);
                        String startTime = c1.getString(8);
                        String endTime = c1.getString(9);
                        String durantion = c1.getString(11);
                        // A missing end time is derived from the start time and the duration
                        if (CommonUtils.isEmpty(endTime) || "0".equals(endTime)) {
                            int sTime = Integer.parseInt(startTime);
                            int dur = Integer.parseInt(durantion);
                            endTime = String.valueOf(sTime + dur);
                        }

                        // The document header is filled from the first row seen for each doc_id.
                        // Later rows for the same document only add pages, so their uid, cat_id,
                        // course_id and chapter_id are not kept.
                        if (!resultJSON.has(docid)) {
                            JSONObject pdfViewHistoryJO = new JSONObject();
                            pdfViewHistoryJO.put("doc_id", docid);
                            pdfViewHistoryJO.put("cat_id", catid);
                            pdfViewHistoryJO.put("uid", uid);
                            pdfViewHistoryJO.put("course_id", courseId);
                            pdfViewHistoryJO.put("chapter_id", chapterId);
                            pdfViewHistoryJO.put("pages", new org.json.JSONArray());
                            resultJSON.put(docid, pdfViewHistoryJO);
                        }
                        JSONObject json = new JSONObject();
                        json.put("page_number", page);
                        json.put("action", action);
                        json.put("mode", mode);
                        json.put("start_time", startTime);
                        json.put("end_time", endTime);
                        (resultJSON.getJSONObject(docid)).getJSONArray("pages").put(json);
                    } catch (Exception e) {
                        LoggerHolder.getLogger().getLog().error(logTag + " Reading pdf history failed for " + e.getMessage());
                    }
                    // The cursor advances after the per-row try block, so the loop still moves
                    // forward when a row throws.
                    if (!c1.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error(logTag + " getPdfViewHistory " + e.getMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        return resultJSON;
    }

    /**
     * True only when objectType is one of the seven OBJECT_* values under client-constants. When
     * that config block is missing, or one of its keys is missing, the list stays short or empty
     * and the answer falls to false.
     */
    public static boolean isKnownObjectType(String objectType) {
        boolean result = false;
        try {
            AppConfig config = AppConfig.getInstance();

            ArrayList<String> stringArrayList = new ArrayList<>();
            if (config.getJsonObject("client-constants") != null) {
                JSONObject objectConstans = config.getJsonObject("client-constants");
                try {
                    stringArrayList.add(objectConstans.getString("OBJECT_CATEGORY"));
                    stringArrayList.add(objectConstans.getString("OBJECT_COURSE"));
                    stringArrayList.add(objectConstans.getString("OBJECT_CHAPTER"));
                    stringArrayList.add(objectConstans.getString("OBJECT_RESOURCE"));
                    stringArrayList.add(objectConstans.getString("OBJECT_BOOK"));
                    stringArrayList.add(objectConstans.getString("OBJECT_SUPPORT_DOCS"));
                    stringArrayList.add(objectConstans.getString("OBJECT_QUIZ"));
                } catch (Exception e) {
                    LoggerHolder.getLogger().getLog().error(logTag + " " + e.getMessage());
                }
            }
            if (objectType != null && objectType.length() > 0 && !objectType.equalsIgnoreCase("[]")
                    && objectType.trim().length() >= 0 && stringArrayList.contains(objectType)) {
                result = true;
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error(" ObjectHandler getValueFromObject function error -"
                    + e.getMessage());
        }

        return result;
    }

    /**
     * Builds the JSON text by hand as {"notes":[...]}, leaving out notes marked deleted and
     * ordering them by duration read as an integer. On a query error the output still closes, with
     * whatever notes were added before the failure.
     */
    public static String getAllNotesByUserId(String uid, String ids) {
        Cursor c1 = null;
        StringBuilder notesetails = new StringBuilder();
        notesetails.append("{\"notes\":[");
        try {
            String whereCondition = " uid = ? AND delete_note = '0' ";
            String[] selectionArg = {uid};

            // The whole ids string is bound as a single argument to the one placeholder.
            if(ids.length()>0) {
                whereCondition = whereCondition + " AND resource_id in ( ? )";
                selectionArg = new String[]{uid, ids};
            }
            c1 = DatabaseAccess.query("usernotes", new String[]{"uid", "nid", "resource_id", "created_time", "updated_time",
                            "server_time", "duration", "note", "delete_note"}, whereCondition, selectionArg,
                    null, null, " CAST(duration as integer) ");
            if (c1.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("uid", c1.getString(0));
                    jsonObject.put("nid", c1.getString(1));
                    jsonObject.put("resourceid", c1.getString(2));
                    jsonObject.put("createdtime", c1.getString(3));
                    jsonObject.put("updatedtime", c1.getString(4));
                    jsonObject.put("servertime", c1.getString(5));
                    jsonObject.put("duration", c1.getString(6));
                    jsonObject.put("note", c1.getString(7));
                    jsonObject.put("delete", c1.getString(8));
                    notesetails.append(jsonObject.toString());

                    // isLast() decides whether a comma is written, so the hand-built array has no
                    // trailing comma.
                    if (!c1.isLast()) {
                        notesetails.append(",");
                    }
                } while (c1.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error(logTag + "\n getAllNotesByUserID " + e.getLocalizedMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        // The closing brackets are added outside the try block, so the returned text is always
        // closed, even after an exception.
        notesetails.append("]}");
        return notesetails.toString();
    }

    /**
     * Reads the first settings row and decrypts product_expiry with the app key and a 256 size
     * argument. An empty or null stored value is returned as it is, without decryption. Any
     * failure returns "".
     */
    public static String getProductExpiry() {
        String expiry = "";
        Cursor c1 = null;
        try {
            c1 = DatabaseAccess.query("settings", new String[]{"product_expiry"}, null, null, null, null, null);
            if (c1.moveToFirst()) {
                expiry = c1.getString(0);
                if (expiry != null && expiry.length() > 0) {
                    expiry = CryptoUtils.decryptString(CryptoUtils.getKey(), 256, expiry);
                }
            }

            c1.close();
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error("Get Product expiry failed " + e.getMessage());
            expiry = "";
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        return expiry;
    }

    public static boolean isNoteAdded(String uid, String nid) {
        boolean result = false;
        Cursor c1 = null;
        try {
            String[] selectArg = {uid, nid};
            c1 = DatabaseAccess.query("usernotes", new String[]{"uid", "nid", "resource_id", "duration", "note"}, " uid = ? AND nid = ?", selectArg, null, null, null);
            if (c1.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error(" ObjectHandler isNotesAdded function error -"
                    + e.getMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        return result;
    }

    /**
     * Lists notes that exist only on the device: the nid has the temp_note_ prefix and the note is
     * not deleted. They are ordered by updated_time read as an integer and returned as a JSON
     * array string.
     */
    public static String getAllNotesToCreate(String uid) {
        Cursor c1 = null;
        StringBuilder nodeArray = new StringBuilder();
        nodeArray.append("[");
        try {
            String whereCondition = " uid = ? AND delete_note = '0' AND nid like 'temp_note_%' ";
            String[] selectionArg = {uid};
            c1 = DatabaseAccess.query("usernotes", new String[]{"uid", "nid", "resource_id", "duration", "note"}, whereCondition, selectionArg,
                    null, null, " CAST(updated_time as integer) ");
            if (c1.moveToFirst()) {
                do {
                    JSONObject temp = new JSONObject();
                    temp.put("uid", c1.getString(0));
                    temp.put("nid", c1.getString(1));
                    temp.put("resourceid", c1.getString(2));
                    temp.put("duration", c1.getString(3));
                    temp.put("note", c1.getString(4));
                    nodeArray.append(temp.toString());
                    if (!c1.isLast()) {
                        nodeArray.append(",");
                    }
                } while (c1.moveToNext());
                if (c1 != null && !c1.isClosed()) {
                    c1.close();
                }
            }
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error(logTag + "\n getAllNotesToCreate " + e.getLocalizedMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        nodeArray.append("]");
        return nodeArray.toString();
    }

    /**
     * Returns the quiz objects related to the course rid. When uid is given, only quizzes tagged
     * to that user's group are kept. When uid is null or empty, all of them are returned.
     */
    public static JSONArray getQuizDetails(String uid, String rid) {
        Cursor c1 = null;
        JSONArray quizArray = new JSONArray();
        String lang = LoggerHolder.getLogger().getPreferences().getString("lang");
        try {
            List<String> args = new ArrayList<>();
            // Each "?" is matched by an args.add placed right after the clause that introduces it.
            // Keep the adds in the same order as the placeholders: relation type, object type,
            // rid, and then lang.
            String query = "select os.object_id, os.object_value , os.object_type from objectstore os " +
                    "inner join objectrelation orn on(orn.relation_object_id = os.object_id and orn.relation_object_type = ?)";
            args.add(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_QUIZ"));
            String whereCondition = " where orn.object_type = ? " +
                    "and orn.object_id = ? ";
            args.add(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE"));
            args.add(rid);

            // The language join and its filter are added only when a real lang value is set,
            // meaning it is not null, not "null", not empty and not "undefined".
            if (lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined") &&
                    isKnownObjectType((AppConfig.getInstance()).getJsonObject("client-constants").getString("OBJECT_COURSE"))) {

                query = query + "LEFT JOIN objectlanguage ol on ( ol.object_id = os.object_id )  ";
                whereCondition = whereCondition + " and ol.lang = ?";
                args.add(lang);
            }

            c1 = DatabaseAccess.rawQuery(query + whereCondition, args.toArray(new String[0]));
            if (c1 != null && c1.moveToFirst()) {

                do {

                    if (CommonUtils.isNullOrEmpty(uid) || ObjectHandler.isResourceTaggedToGroup(uid, c1.getString(0)))
                        quizArray.put(new JSONObject(c1.getString(1)));
                } while (c1.moveToNext());
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error(logTag + " getQuizDetails " + e.getMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        return quizArray;
    }

    /**
     * Returns the "isshown" value of the first notification for the user and resource. It falls
     * back to "0" when there are none or on any error.
     */
    public static String isNotificationShown(String uid, String resourceid) {
        String isShown = "0";
        try {
            JSONObject userNotificationObj = new JSONObject(ObjectHandler.getUserNotificationForObject(uid, resourceid));
            JSONArray userNotificationArr = userNotificationObj.getJSONArray("notification");
            isShown = userNotificationArr.getJSONObject(0).getString("isshown");
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error(logTag + " isNotificationShown " + e.getMessage());
        }
        return isShown;
    }

    /**
     * Lists notes marked deleted whose nid is not a temp one. These are notes that already have a
     * server id. They are ordered by updated_time as an integer.
     */
    public static String getAllNotesToDelete(String uid) {
        Cursor c1 = null;
        StringBuilder nodeArray = new StringBuilder();
        nodeArray.append("[");
        try {
            String whereCondition = " uid = ? AND delete_note = '1'  AND nid not like 'temp_note_%' ";
            String[] selectionArg = {uid};
            c1 = DatabaseAccess.query("usernotes", new String[]{"uid", "nid", "resource_id", "duration", "note"}, whereCondition, selectionArg,
                    null, null, " CAST(updated_time as integer) ");
            if (c1.moveToFirst()) {
                do {
                    JSONObject temp = new JSONObject();
                    temp.put("uid", c1.getString(0));
                    temp.put("nid", c1.getString(1));
                    temp.put("resourceid", c1.getString(2));
                    temp.put("duration", c1.getString(3));
                    temp.put("note", c1.getString(4));
                    nodeArray.append(temp.toString());
                    if (!c1.isLast()) {
                        nodeArray.append(",");
                    }
                } while (c1.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error(logTag + "\n getAllNotesToDelete " + e.getLocalizedMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        nodeArray.append("]");
        return nodeArray.toString();
    }

    /**
     * Returns the stored quiz_result objects whose JSON contains "uid":"<uid>", optionally limited
     * to the given ids. An empty uid returns an empty array without running a query.
     */
    public static JSONArray getQuizResultsByID(String ids, String uid) {
        Cursor c1 = null;
        JSONArray result = new JSONArray();
        try {
            if (uid == null || uid.length() == 0 ) {
                return result;
            }
            List<String> args = new ArrayList<>();
            String whereCondition = " where ";
            if (ids != null && ids.length() > 0) {
                whereCondition = whereCondition + " orn.object_id in(" + bindList(ids, args) + ") and ";
            }
            whereCondition = whereCondition + " ost.object_type = 'quiz_result' and ost.object_value like ?";
            // The uid is matched as a substring of the stored JSON text, so it relies on that
            // exact key/value spelling, with no spaces around the colon.
            args.add("%\"uid\":\"" + uid + "\"%");
            c1 = DatabaseAccess.rawQuery("select ost.object_value from userobjectstore ost Inner join userobjectrelation orn on(ost.object_id = orn.relation_object_id and orn.relation_object_type = 'quiz_result') "
                    + whereCondition, args.toArray(new String[0]));
            if (c1.moveToFirst()) {
                do {
                    result.put(new JSONObject(c1.getString(0)));
                } while (c1.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error("ObjectHandler getQuizResultsByID uid: " + uid + " err: " + e.getMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        return result;
    }

    /**
     * Scans from the cursor's current row forward and is true once column 4 equals "completed".
     * The cursor is always closed here, so the caller must not use it afterwards.
     */
    private static boolean isPrevCompleted(Cursor c1) {
        boolean result = false;
        try {
            if (c1 == null) {
                return result;
            }

            do {
                if (c1.getString(4).equals("completed")) {
                    result = true;
                    break;
                }
            } while (c1.moveToNext());
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().warn(logTag + "\n isPrevCompleted " + e.getLocalizedMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }

        return result;
    }

    /**
     * Lists notes with an empty server_time whose nid is not temp. The delete_note flag is passed
     * along as "op" so the receiver can tell an edit from a delete.
     */
    public static String getAllNotesToUpdate(String uid) {
        Cursor c1 = null;
        StringBuilder nodeArray = new StringBuilder();
        nodeArray.append("[");
        try {
            String whereCondition = " uid = ? AND server_time == '' AND nid not like 'temp_note_%' ";
            String[] selectionArg = {uid};
            c1 = DatabaseAccess.query("usernotes", new String[]{"uid", "nid", "resource_id", "duration", "note", "delete_note"},
                     whereCondition, selectionArg, null, null, " CAST(updated_time as integer) ");
            if (c1.moveToFirst()) {
                do {
                    JSONObject temp = new JSONObject();
                    temp.put("uid", c1.getString(0));
                    temp.put("nid", c1.getString(1));
                    temp.put("resourceid", c1.getString(2));
                    temp.put("duration", c1.getString(3));
                    temp.put("note", c1.getString(4));
                    temp.put("op" , c1.getString(5));
                    nodeArray.append(temp.toString());
                    if (!c1.isLast()) {
                        nodeArray.append(",");
                    }
                } while (c1.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error(logTag + "\n getAllNotesToUpdate " + e.getLocalizedMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        nodeArray.append("]");
        return nodeArray.toString();
    }

    /**
     * Counts the distinct object ids that have a quiz_result for the uid. It returns 0 when uid or
     * ids is empty. Only the last row read is kept, and the count query yields one row.
     */
    public static int getQuizResultsCountByUid(String uid, String ids) {
        Cursor c1 = null;
        int countUid = 0;
        try {
            if (CommonUtils.isNullOrEmpty(uid) || CommonUtils.isNullOrEmpty(ids)) {
                return countUid;
            }
            List<String> args = new ArrayList<>();
            String whereCondition = " where ";
            if (ids != null && ids.length() > 0) {
                whereCondition = whereCondition + " orn.object_id in(" + bindList(ids, args) + ") and ";
            }
            whereCondition = whereCondition + " ost.object_type = 'quiz_result' and ost.object_value like ?";
            args.add("%\"uid\":\"" + uid + "\"%");
            c1 = DatabaseAccess.rawQuery("select count(distinct orn.object_id) from objectstore ost  Inner join objectrelation orn on(ost.object_id = orn.relation_object_id and orn.relation_object_type = 'quiz_result') "
                    + whereCondition, args.toArray(new String[0]));
            if (c1.moveToFirst()) {
                do {
                    countUid = c1.getInt(0);
                } while (c1.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error("ObjectHandler getQuizResultsCountByUid uid: " + uid + " err: " + e.getMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        return countUid;
    }

    /**
     * Compares the given starttime with the start_time of the newest matching video view row,
     * ordered by created_time descending with a limit of 1. With no prior row the result is false.
     */
    private static boolean isStartTimeSame(JSONObject jsonObject) {
        boolean result = false;
        Cursor c1 = null;
        try {
            String prestartTime = "";
            String newstartTime = jsonObject.getString("starttime");
            c1 = DatabaseAccess.queryWithLimit("videoviewhistory", new String[]{"duration,view_count,group_id,subject_id,status,start_time"},

                    "uid = ?  and resource_id = ? and course_id = ? and chapter_id= ?",


                    new String[]{jsonObject.getString("uid"), jsonObject.getString("resourceid"), String.valueOf(jsonObject.get("courseid")),
                            String.valueOf(jsonObject.get("chapterid"))}, null, null, " CAST(created_time as integer) DESC ", "1");
            if (c1.moveToFirst()) {
                prestartTime = c1.getString(5);
            }
            if (prestartTime != null && newstartTime != null && prestartTime.equals(newstartTime)) {
                result = true;
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error(logTag + "\n StartTime Check is failed " + e.getLocalizedMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }

        return result;
    }

    /**
     * Returns the distinct localized object values for the given ids, leaving out objectType when
     * it is given. It returns null on a query error, but an empty array when there are simply no
     * rows.
     */
    public static JSONArray getObjectByID(String ids, String objectType) {

        Cursor c1 = null;
        JSONArray resultArray = new JSONArray();

        try {
            List<String> args = new ArrayList<>();
            String query = "select distinct object_value from objectstore where object_id in (" + bindList(ids, args) + ")";

            if (!CommonUtils.isEmpty(objectType)) {
                query = query + " and object_type NOT IN (?)";
                args.add(objectType);
            }

            String lang = LoggerHolder.getLogger().getPreferences().getString("lang");

            c1 = DatabaseAccess.rawQuery(query, args.toArray(new String[0]));

            if (c1.moveToFirst()) {
                resultArray = new JSONArray();
                do {
                    try {
                        String rawObjectValue = c1.getString(0);
                        // The raw value is localized before it is parsed, so the parse runs on the
                        // text for the current lang. A row that fails to parse is logged and
                        // skipped.
                        String objectValueJsonText = CommonUtils.localizeValue(rawObjectValue, lang);
                        JSONObject tempJson = new JSONObject(objectValueJsonText);

                        resultArray.put(tempJson);
                    } catch (Exception ex) {
                        LoggerHolder.getLogger().getLog().error(logTag + "\n" + ex.getLocalizedMessage());
                    }
                } while (c1.moveToNext());
            }

            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLog().error(logTag + " getObjectByID " + ex.getMessage());
            return null;
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }

        return resultArray;
    }

    /**
     * Turns a comma-separated id list into "?" placeholders and appends each value to args in the
     * same order, so the returned text and args stay aligned. For example, " 'a', \"b\" ,,c" gives
     * "?,?,?" and adds a, b and c. A null list gives "" and adds nothing.
     */
    private static String bindList(String ids, List<String> args) {
        StringBuilder placeholders = new StringBuilder();
        if (ids == null) {
            return "";
        }
        for (String id : ids.split(",")) {
            String value = id.trim();
            // One pair of matching single or double quotes around an id is stripped, so quoted and
            // bare ids bind to the same value. The length check stops a lone quote character from
            // being treated as a pair.
            if (value.length() >= 2 && ((value.startsWith("'") && value.endsWith("'"))
                    || (value.startsWith("\"") && value.endsWith("\"")))) {
                value = value.substring(1, value.length() - 1);
            }
            // Empty entries are skipped before any comma is written, so stray or trailing commas
            // in the input never produce an empty placeholder.
            if (value.length() == 0) {
                continue;
            }
            // A separator goes in only after the first placeholder, so the list never starts with
            // a comma.
            if (placeholders.length() > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            args.add(value);
        }
        return placeholders.toString();
    }


}
