/*
 * Builds the core database: it creates the tables, a full-text table and indexes, then adds
 * columns that an older pending_event table may lack. Every statement goes through a wrapper that
 * swallows errors, so a failing statement never stops the rest, and createSchema can run on both
 * new and existing databases. Two lists are also exposed: object type names, built once from
 * AppConfig plus three fixed names and then cached, and core table names, built fresh on each
 * call.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;

/**
 * <h1>CoreDbSchema</h1>
 * <p>
 * This class defines the schema for the core db for user
 * </p>
 **/
public class CoreDbSchema {

    /**
     * Filled on the first call to getObjectTypes and shared by every caller after that.
     */
    private static List<String> objectTypes;


    /**
     * This method will return the list of all object types
     *
     * @return the cached list of object types
     */
    public static List<String> getObjectTypes() {
        // The list is rebuilt only when it is null or empty, so once filled it keeps the config
        // values read on the first call. The same list instance is returned each time, so entries
        // a caller adds or removes are seen by every later call.
        if (objectTypes == null || objectTypes.size() == 0) {
            objectTypes = new ArrayList<String>();

            // Ten entries come from AppConfig, some from the client-constants nested section and
            // some from top-level keys, followed by three fixed names; each config value is added
            // exactly as returned.
            objectTypes.add(AppConfig.getInstance().getNestedString("client-constants", "OBJECT_CATEGORY"));
            objectTypes.add(AppConfig.getInstance().getNestedString("client-constants", "OBJECT_COURSE"));
            objectTypes.add(AppConfig.getInstance().getConfig("OBJECT_GROUP"));
            objectTypes.add(AppConfig.getInstance().getNestedString("client-constants", "OBJECT_QUIZ"));
            objectTypes.add(AppConfig.getInstance().getNestedString("client-constants", "OBJECT_RESOURCE"));
            objectTypes.add(AppConfig.getInstance().getConfig("OBJECT_VIDEO"));
            objectTypes.add(AppConfig.getInstance().getNestedString("client-constants", "OBJECT_BOOK"));
            objectTypes.add(AppConfig.getInstance().getNestedString("client-constants", "OBJECT_CHAPTER"));
            objectTypes.add(AppConfig.getInstance().getNestedString("client-constants", "OBJECT_SUPPORT_DOCS"));
            objectTypes.add(AppConfig.getInstance().getConfig("OBJECT_VIDEO_INDEX"));
            objectTypes.add("cronUpdate");
            objectTypes.add("test_collection");
            objectTypes.add("webinar_record");
        }

        return objectTypes;
    }

    /**
     * This method will return the list of all tables
     *
     * @return a new list of the table names
     */
    public static List<String> getTableNames() {
        // A new list is built on every call, so callers may change it freely; the names are tables
        // made in createTables, including the full-text table objectstorefts.
        List<String> tables = new ArrayList<>();
        tables.add("formupload");
        tables.add("form");
        tables.add("cron");
        tables.add("fileupload");
        tables.add("objectstore");
        tables.add("objectstorefts");
        tables.add("objectrelation");
        tables.add("objectlanguage");
        tables.add("pending_event");
        return tables;
    }

    /**
     * This method will create all the db tables and add missing columns
     *
     * @param db
     */
    public static void createSchema(SQLiteDatabase db) {
        // Tables are created first so the ALTERs find pending_event. A new table already has the
        // three columns, so the ALTERs fail with a duplicate-column error that is ignored; on an
        // older table they add what is missing.
        createTables(db);
        addPendingEventColumns(db);
    }

    /**
     * This method will add new columns to pending_event table in case of db upgrade
     *
     * @param db
     */
    private static void addPendingEventColumns(SQLiteDatabase db) {
        // Each ALTER has its own try, so one failure does not skip the rest. For example, if
        // object_type already exists but the timestamps do not, the first ALTER throws and the
        // other two still run.
        try {
            db.execSQL("ALTER TABLE pending_event ADD object_type text");
        } catch (Exception ex) {
        }
        try {
            db.execSQL("ALTER TABLE pending_event ADD created_timestamp text");
        } catch (Exception ex) {
        }
        try {
            db.execSQL("ALTER TABLE pending_event ADD modified_timestamp text");
        } catch (Exception ex) {
        }
    }

    /**
     * This method will create all the db tables
     *
     * @param db
     */
    private static void createTables(SQLiteDatabase db) {
        // If a table definition fails here, the error is swallowed and later tables are still
        // tried; the failure then shows up only when that table is read or written.
        execSafely(db, "create table if not exists formupload(id integer primary key autoincrement,form_id text not null,status integer,url text,data " +
                "text)");

        execSafely(db, "create table if not exists form(id integer primary key autoincrement,form_id text not null,url text,status integer)");

        execSafely(db, "create table if not exists cron" +
                "(id integer primary key autoincrement," +
                "url text not null," +
                "frequency integer not null," +
                "cron_id text not null)");

        execSafely(db, "create table if not exists fileupload(id integer primary key autoincrement,status integer,server_url text not null,local_url " +
                "text not null,upload_id text not null)");

        execSafely(db, "create table if not exists objectstore" +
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

        execSafely(db, "create table if not exists objectrelation(id integer primary key autoincrement," +
                "object_id text not null  ," +
                "object_type text not null," +
                "relation_object_id text not null ," +
                "relation_object_type text not null ," +
                "offset integer," +
                "uid text)");

        // Pending events
        execSafely(db, "create table if not exists pending_event" +
                "(id integer primary key autoincrement," +
                "event_type text not null," +
                "event_url text not null," +
                "event_name text not null," +
                "data_file text not null," +
                "object_type text," +
                "created_timestamp text," +
                "modified_timestamp text)");

        //for full text search
        execSafely(db, "create VIRTUAL table if not exists objectstorefts USING fts3 " +
                "(id integer primary key autoincrement," +
                "object_id text not null," +
                "object_value text not null," +
                "object_type text not null," +
                "object_name text not null ," +
                "timestamp text not null ," +
                "server_time text," +
                "uid text)");


        // These indexes have no IF NOT EXISTS, so on every run after the first they throw because
        // the index already exists; execSafely ignores this, so the objectlanguage and
        // metasyncsettings statements below still run.
        execSafely(db, "CREATE INDEX index_objectstore on objectstore (object_id, object_type,object_name)");
        execSafely(db, "CREATE INDEX index_objectstorerel on objectrelation (object_id, object_type,relation_object_id,relation_object_type)");
        execSafely(db, "CREATE INDEX index_crontable on cron (cron_id)");

        execSafely(db, "create table if not exists objectlanguage(id integer primary key autoincrement,object_id text,object_type text,lang text,timestamp)");

        execSafely(db, "create table if not exists metasyncsettings(cron_last_sync_time text)");
    }


    /**
     * Discards any exception, so callers never learn whether the statement succeeded; createTables
     * relies on this to keep going past statements that fail on an existing database.
     */
    private static void execSafely(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }
}
