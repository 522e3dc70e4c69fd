/*
 * Builds the user database: it creates the settings, download, history, notes, notification,
 * subscription and session tables plus indexes, then runs upgrade steps that add missing columns
 * and create pdfviewhistory. Table creation calls execSQL directly, so the first failing statement
 * throws out of createTables and nothing after it runs; IF NOT EXISTS on each statement lets a
 * re-run get through. Two name lists are also exposed: cache table names, built once and cached,
 * and stored table names, built fresh on each call.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import files.LoggerHolder;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;

/**
 * <h1>UserDbSchema</h1>
 * <p>
 * This class defines the schema for the user db. This schema will contain all the settings and user specific data
 * such as notes, user object store, file downloads metadata etc.
 * </p>
 **/
public class UserDbSchema {


    /**
     * Filled on the first call to getCacheTableNames and shared by every caller after that.
     */
    private static List<String> localTableNames;

    /**
     * An exception from any statement goes straight to the caller and leaves every later table and
     * index uncreated. On a re-run, existing tables are left as they are, so a column added to a
     * definition here reaches only new databases; older ones need an ALTER such as those in
     * upgradeTables.
     */
    public static void createTables(SQLiteDatabase db) {

        db.execSQL("create table if not exists userobjectstore" +
                "(id integer primary key autoincrement," +
                "object_id text not null," +
                "object_value text not null," +
                "object_type text not null," +
                "object_name text not null ," +
                "timestamp text not null ," +
                "server_time text," +
                "uid text," +
                "file_type text," +
                "type text)");
        db.execSQL("create table if not exists filedownload" +
                "( id integer primary key autoincrement," +
                "status integer," +
                "server_url text not null," +
                "local_url text not null," +
                "is_paused text not null," +
                "update_oncomplete text," +
                "type text," +
                "object_id text," +

                "groups text)");
        db.execSQL("create table if not exists alertmessages" +
                "( id integer primary key autoincrement," +
                "messageid text not null," +
                "message text not null," +
                "lastseen boolean)");
        db.execSQL("create table if not exists version" +
                "(id integer primary key autoincrement," +
                "serverpath text," +
                "app_version text," +
                "bin_version text," +
                "app_status text," +
                "bin_status text," +
                "last_sync datetime," +
                "version_info text)");
        db.execSQL("create table if not exists settings" +
                "(id integer primary key autoincrement," +
                "server_log_file_path text," +
                "last_sync datetime," +
                "serverpath text," +
                "is_paused text," +
                "password text," +
                "key text," +
                "product_expiry text," +
                "algo text," +
                "uid text," +
                "cron_last_sync_time text)");
        // view_count is not null and has no default, so every insert must supply it;
        // server_duration becomes the text '0.0' when omitted.
        db.execSQL("create table if not exists videoviewhistory" +
                "( id integer primary key autoincrement," +
                "uid text," +
                "group_id text," +
                "subject_id text not null," +
                "resource_id text not null," +
                "start_time text," +
                "end_time text," +
                "agent text," +
                "course_id text," +
                "chapter_id text," +
                "created_time text," +
                "updated_time text," +
                "view_count INTEGER not null," +
                "server_time text," +
                "duration text," +
                "server_duration text default '0.0' ," +
                "status text ," +
                "view_mode text," +
                "last_seen_time text)");

        // download_timestamp and expiry_hours are required, while expiry_timestamp may be left
        // null; objectid and objecttype have no underscore here, unlike object_id in other tables.
        db.execSQL("create table if not exists fileexpirytable" +
                "( id integer primary key autoincrement," +
                "file_id text not null," +
                "local_url text not null," +
                "download_timestamp INTEGER not null," +
                "expiry_hours INTEGER not null," +
                "objectid text not null," +
                "objecttype text not null," +
                "youtubeid text," +
                "status text," +
                "poster_path text," +
                "content_path text," +
                "type text," +
                "format text," +
                "prev_youtubeid text," +
                "groupid text," +
                "categoryid text," +
                "courseid text," +
                "topicid text," +
                "expiry_timestamp INTEGER," +
                "container_id text" +
                ")");


        // SQLite has no boolean or date storage type; these columns get numeric affinity and keep
        // values in the form they are inserted.
        db.execSQL("create table if not exists log" +
                "( id integer primary key autoincrement," +
                "log_message text not null," +
                "log_type boolean ," +
                "log_created date )");

        // Object relation
        db.execSQL("create table if not exists userobjectrelation(id integer primary key autoincrement," +
                "object_id text not null  ," +
                "object_type text not null," +
                "relation_object_id text not null ," +
                "relation_object_type text not null ," +
                "offset integer," +
                "uid text)");

        db.execSQL("create table if not exists categorydownload(id integer primary key autoincrement," +
                "categoryid text," +
                "status text," +
                "lang text," +
                "timestamp text," +
                "groupid text" +
                ")");

        db.execSQL("create table if not exists syncsettings" +
                "(id integer primary key autoincrement," +
                "uid text," +
                "notes_last_sync_time text," +
                "notification_last_sync_time text," +
                "quiz_last_sync_time text," +
                "subscription_last_sync_time text," +
                "video_last_sync_time text," +
                "cron_last_sync_time text," +
                "scorm_last_sync_time text," +
                "video_feedback_last_sync_time text," +
                "deleted_quiz_last_sync_time text," +
                "contest_last_sync_time text," +
                "review_last_sync_time text)"
        );

        db.execSQL("create table if not exists usernotes(id integer primary key autoincrement,uid text,nid text,resource_id text,note text,duration text," +
                "created_time text,updated_time text,server_time text,delete_note text default '0')");

        db.execSQL("create table if not exists usernotification(id integer primary key autoincrement,uid text," +
                "object_id text,object_value text,is_read text,created_time text,updated_time text,server_time text,is_shown text)");

        // The key column is vid, not id. uid is already part of this definition, which is why the
        // uid ALTER in upgradeTables fails on a newly created table.
        db.execSQL("create table if not exists usersubscription(vid integer primary key autoincrement,uid text,nid text," +
                "category_id text,category_nid text,collection_id text,sku_id text,expiry text,created_time text,server_time text,group_id text,type " +
                "text,status text)");

        db.execSQL("create table if not exists coursestatus(id integer primary key autoincrement," +
                "nid text,status text," +
                "servertimestamp text,uid text," +
                "faculty_id text,created_time text,updated_time text)");

        db.execSQL("create table if not exists learningpathtable(id integer primary key autoincrement," +
                "uid text,lp_id text,program text,title text,chapter_nid text)");

        db.execSQL("create table if not exists usersession(id integer primary key autoincrement," +
                "uid text,created_time text,last_login_time text,sessionid text,expiry text,data text)");

        db.execSQL("create table if not exists testserieslog(id integer primary key autoincrement," +
                "quiz_id text,test_series_id text,start_time text,end_time text,attempt text,is_synced text,attempt_time text,always_available text DEFAULT 0)");

        // IF NOT EXISTS lets these run again when the index already exists, so the
        // coursedownload table and the indexes below it are still reached.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_videoviewhistory ON videoviewhistory(uid,group_id,subject_id,resource_id) ");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_objectstorerel on userobjectrelation (object_id, object_type,relation_object_id,relation_object_type)");

        // This is created after the CREATE INDEX lines above, so it depends on those succeeding.
        db.execSQL("create table if not exists coursedownload(id integer primary key autoincrement,courseid text,status text,lang text,timestamp text,groupid text,type text)");

        // The composite index above helps only lookups that filter on its leading column uid, so
        // these single-column indexes cover lookups by one id alone.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_videoviewhistory_resourceid ON  videoviewhistory (resource_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_videoviewhistory_subjectid ON  videoviewhistory (subject_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_videoviewhistory_courseid ON  videoviewhistory (course_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_videoviewhistory_chapterid ON  videoviewhistory (chapter_id)");
    }

    /**
     * This method will return the list of all local (cache) tables
     *
     * @return the cached list of cache table names
     */
    public static List<String> getCacheTableNames() {
        // The list is rebuilt only when it is null or empty. After that the same instance is
        // returned, so changes any caller makes persist for all later calls, and the config entry
        // at the end is read only once.
        if (localTableNames == null || localTableNames.size() == 0) {
            localTableNames = new ArrayList<>();

            localTableNames.add("coachmark");
            localTableNames.add("currentuser");
            localTableNames.add("license");
            localTableNames.add("search");
            localTableNames.add("userproducts");
            localTableNames.add("video_settings");
            localTableNames.add("trailuserinfo");
            localTableNames.add("usergroups");
            localTableNames.add("lang");
            localTableNames.add("device");
            localTableNames.add("user");
            localTableNames.add("videofeedbackoption");
            localTableNames.add("videofeedback");
            localTableNames.add("syncsettings");
            localTableNames.add("preference");
            localTableNames.add("quiz_result");
            localTableNames.add("enc_key");
            localTableNames.add("video_settings");
            localTableNames.add("blocked_users");
            localTableNames.add("notes");
            localTableNames.add("sdcard");
            localTableNames.add("scorm_result");
            localTableNames.add("forum_topic");
            // The last name comes from AppConfig and is added exactly as returned.
            localTableNames.add(AppConfig.getInstance().getConfig("BATCH_SCHEDULE"));
        }

        return localTableNames;
    }

    /**
     * This method will return the list of all stored table
     *
     * @return a new list of the table names
     */
    public static List<String> getTableNames() {
        // A new list is built on each call. pdfviewhistory is listed although createTables does
        // not create it; upgradeTables makes it.
        List<String> tables = new ArrayList<>();
        tables.add("alertmessages");
        tables.add("version");
        tables.add("settings");
        tables.add("filedownload");
        tables.add("userobjectstore");
        tables.add("userobjectrelation");
        tables.add("log");
        tables.add("fileexpirytable");
        tables.add("videoviewhistory");
        tables.add("usersubscription");
        tables.add("usernotification");
        tables.add("usernotes");
        tables.add("syncsettings");
        tables.add("categorydownload");
        tables.add("coursedownload");
        tables.add("testserieslog");
        tables.add("usersession");
        tables.add("coursestatus");
        tables.add("pdfviewhistory");
        tables.add("learningpathtable");
        return tables;
    }

    /**
     * The tables must exist before upgradeTables alters usersubscription and updates syncsettings.
     * Errors from createTables reach the caller, while upgradeTables catches its own.
     */
    public static void createSchema(SQLiteDatabase db) {

        UserDbSchema.createTables(db);
        upgradeTables(db);

    }

    /**
     * Adds columns missing from older schemas and creates the pdf view history table.
     */
    private static void upgradeTables(SQLiteDatabase db) {
        // These statements share one try, so the first failure skips the rest. On a new database
        // usersubscription already has uid, the ALTER throws, and neither the syncsettings update
        // nor the pdfviewhistory ALTER runs; only an older table without uid lets the block
        // continue.
        try {
            db.execSQL("alter table usersubscription ADD uid text");
            ContentValues values = new ContentValues();
            // update with no where clause sets uid on every syncsettings row to the current
            // session's user id; any exception thrown while getting that id is caught below and
            // skips the ALTER that follows.
            values.put("uid", LoggerHolder.getLogger().getSession()
                    .getUserId());
            db.update("syncsettings", values, null, null);
            // pdfviewhistory is created only in the next block, so this ALTER succeeds only if an
            // earlier run made that table without a duration column; otherwise it throws and is
            // ignored.
            db.execSQL("alter table pdfviewhistory " + "ADD duration text");

        } catch (Exception e) {
        }
        try {
            // This has its own try, so it runs even when the block above stops early. With integer
            // primary key and no autoincrement, SQLite may reuse the id of a deleted row.
            db.execSQL("create table if not exists pdfviewhistory( id integer primary key," +
                    "uid text,group_id text,cat_id text,course_id text,chapter_id text," +
                    "doc_id text,page_number text,action text,mode text,start_time text," +
                    "end_time text,created_time text,updated_time text,duration text)");
        } catch (Exception e) {
            // Unlike the first block, a failure here is printed rather than dropped silently;
            // createSchema still returns normally.
            e.printStackTrace();
        }

    }
}
