package app.config;

import java.io.File;

import android.content.Context;

import com.elvonia.core.CoreApplication;

/**
 * Names, server paths and local folders shared by the app.
 *
 * Server paths are built from config APIDOMAIN as APIDOMAIN + "/api/" + the lower-case constant
 * name, with a trailing "?" where callers append "&name=value". They are read in the nested
 * classes' static initialisers, which run on first use, after BootstrapManager has loaded
 * AppConfig.
 */
public class Constants {

    /** E-mail domain suffixes whose trainers may capture the screen. */
    public static final String[] emailDomains = {"@example.com"};

    /** Server paths on the app's backend. */
    public static class ApiUrls {
        /**
         * Built with path, so unlike the query entries below it has no trailing "?".
         */
        public static final String APP_RATINGS_URL = path("APP_RATINGS_URL");
        /**
         * With APIDOMAIN d this is d + "/api/batch_schedule?", ready for "&name=value" to be
         * appended.
         */
        public static final String BATCH_SCHEDULE = query("BATCH_SCHEDULE");
        public static final String BOOKS_FOR_COURSE = query("BOOKS_FOR_COURSE");
        public static final String CAPTION_DETAIL = query("CAPTION_DETAIL");
        public static final String CATEGORY = query("CATEGORY");
        public static final String CATEGORY_DETAILS = query("CATEGORY_DETAILS");
        public static final String CHAPTER = query("CHAPTER");
        public static final String CHAPTERS_FOR_COURSE = query("CHAPTERS_FOR_COURSE");
        public static final String COMPLETE_VIDEO_VIEW_HISTORY_URL = query("COMPLETE_VIDEO_VIEW_HISTORY_URL");
        public static final String CONTEST_DOWNLOAD = query("CONTEST_DOWNLOAD");
        public static final String CONTEST_UPLOAD = query("CONTEST_UPLOAD");
        public static final String COURSE = query("COURSE");
        public static final String COURSES_FOR_CATEGORY = query("COURSES_FOR_CATEGORY");
        public static final String COURSE_STATUS_DOWNLOAD = query("COURSE_STATUS_DOWNLOAD");
        public static final String COURSE_STATUS_UPLOAD = query("COURSE_STATUS_UPLOAD");
        public static final String DATABASE_LOOKUP = query("DATABASE_LOOKUP");
        /** Callers append "?uid=..." themselves. */
        public static final String DB_UPDATE_STATUS = path("DB_UPDATE_STATUS");
        public static final String DEVICE_VALIDATION = query("DEVICE_VALIDATION");
        public static final String FILE_UPLOAD = query("FILE_UPLOAD");
        public static final String FOLDER = query("FOLDER");
        public static final String FORUM_QUESTION_SUBMIT = path("FORUM_QUESTION_SUBMIT");
        public static final String GROUP_CATEGORIES = query("GROUP_CATEGORIES");
        public static final String INSTALL_COUNT_URL = path("INSTALL_COUNT_URL");
        public static final String LEARNING_PATH = query("LEARNING_PATH");
        public static final String MODIFIED_OBJECTS_URL = query("MODIFIED_OBJECTS_URL");
        public static final String OBJECTS_MODIFIED = query("OBJECTS_MODIFIED");
        public static final String PROGRAM_LIST = path("PROGRAM_LIST");
        public static final String QUIZ = query("QUIZ");
        public static final String QUIZZES_FOR_COURSE = query("QUIZZES_FOR_COURSE");
        public static final String QUIZ_URL = query("QUIZ_URL");
        public static final String QUIZ_RESULT_DOWNLOAD = query("QUIZ_RESULT_DOWNLOAD");
        public static final String QUIZ_RESULT_UPLOAD = query("QUIZ_RESULT_UPLOAD");
        public static final String RESOURCES_FOR_CHAPTER = query("RESOURCES_FOR_CHAPTER");
        public static final String RESOURCE_PATH = query("RESOURCE_PATH");
        public static final String SCROM_UPLOAD_URL = query("SCROM_UPLOAD_URL");
        public static final String STATUS_URL = path("STATUS_URL");
        public static final String SUPPORT_DOCS_FOR_CHAPTER = query("SUPPORT_DOCS_FOR_CHAPTER");
        public static final String SYNC_SETTINGS = query("SYNC_SETTINGS");
        public static final String TAG_PROPERTIES = query("TAG_PROPERTIES");
        public static final String UPLOAD_VIDEO_VIEW_HISTORY_URL = query("UPLOAD_VIDEO_VIEW_HISTORY_URL");
        public static final String USER_GROUPS = query("USER_GROUPS");
        public static final String USER_PRODUCTS = query("USER_PRODUCTS");
        public static final String USER_SDCARDS = query("USER_SDCARDS");
        public static final String VIDEO_BREAKS = query("VIDEO_BREAKS");
        public static final String VIDEO_INDEX = query("VIDEO_INDEX");
        public static final String VIDEO_VIEW_HISTORY_URL = query("VIDEO_VIEW_HISTORY_URL");
        public static final String VIDEO_VIEW_SETTINGS_URL = query("VIDEO_VIEW_SETTINGS_URL");
        public static final String VVH_UPLOAD_URL = query("VVH_UPLOAD_URL");
        public static final String WEBINAR_RECORD = query("WEBINAR_RECORD");
        public static final String WEBINAR_RECORD_URL = query("WEBINAR_RECORD_URL");
        /**
         * Lower-casing applies to these camel-case names too: this becomes d +
         * "/api/createnotesurl?".
         */
        public static final String createNotesUrl = query("createNotesUrl");
        /** The objects-modified feed; SyncJob adds its parameters through ParamMap. */
        public static final String defaultUrl = path("defaultUrl");
        public static final String deleteNotesUrl = query("deleteNotesUrl");
        public static final String notesSyncUrl = query("notesSyncUrl");
        public static final String notificationAckUrl = query("notificationAckUrl");
        public static final String notificationsUrl = query("notificationsUrl");
        public static final String pdfViewHistoryUrl = query("pdfViewHistoryUrl");
        public static final String reviewUploadUrl = query("reviewUploadUrl");
        public static final String reviewsFetchUrl = query("reviewsFetchUrl");
        public static final String scormFetchUrl = query("scormFetchUrl");
        public static final String scormUploadUrl = query("scormUploadUrl");
        public static final String sdCardUrl = query("sdCardUrl");
        public static final String searchUploadUrl = query("searchUploadUrl");
        public static final String subscriptionUrl = query("subscriptionUrl");
        public static final String updateNotesUrl = query("updateNotesUrl");
        public static final String userScheduleUrl = query("userScheduleUrl");

        /** APIDOMAIN + "/api/" + the lower-case name. */
        static String path(String name) {
            // Runs during ApiUrls' static initialisation, so every constant holds the domain as it
            // was on first use; a later change to APIDOMAIN never reaches them.
            return AppConfig.getInstance().getConfig("APIDOMAIN") + "/api/" + name.toLowerCase();
        }

        /** The path, ready for "&name=value" parameters. */
        static String query(String name) {
            return path(name) + "?";
        }
    }

    /**
     * DATABASE_URL is built when ServerEndpoints is first used, which also initialises ApiUrls.
     */
    public static class ServerEndpoints {
        /** Meta database lookup and download. */
        public static final String DATABASE_URL = ApiUrls.query("DATABASE_URL");
    }

    /** Web-app paths and local folders. */
    public static class ApiUrls2 {

        /** Fills config datadir and documentroot when they are not set yet. */
        public static void initialize() {
            AppConfig config = AppConfig.getInstance();
            // Only empty values are filled, so a value already set is kept and a second call
            // changes nothing.
            if (config.getConfig("datadir").isEmpty()) {
                config.putConfig("datadir", getDataFolder());
            }
            if (config.getConfig("documentroot").isEmpty()) {
                // Takes client_name and the storage root as they are at this call.
                config.putConfig("documentroot", PathConfig.getDocumentRoot());
            }
        }

        /** Path of the web app under LOCALDOMAIN. */
        public static String getBaseUrl() {
            // With client_name x this is "/app/x".
            return "/app/" + AppConfig.getInstance().getConfig("client_name");
        }

        /** The app's private data folder. */
        public static String getDataFolder() {
            return context().getApplicationInfo().dataDir;
        }

        /** Folder holding the unpacked web app. */
        public static String getApplicationFolder() {
            // For example the data folder + "/app/x".
            return getDataFolder() + getBaseUrl();
        }

        /** Folder holding downloaded content. */
        public static String getResourceFolder() {
            // Recomputed from storage and client_name on each call, not read from config
            // documentroot.
            return PathConfig.getDocumentRoot();
        }

        /** Folder for logs and reports. */
        public static String getStoragePath() {
            // Same folder as getBasePath.
            return storageRoot();
        }

        /** Folder for exported csv files. */
        public static String getBasePath() {
            return storageRoot();
        }

        /** Folder for downloaded form data. */
        public static String formsDirectory() {
            return storageRoot() + "/forms";
        }

        /** Folder for objects-modified feed results. */
        public static String getPath() {
            return storageRoot() + "/cron";
        }

        /** Folder for downloaded app updates. */
        public static String getDirectory() {
            return storageRoot() + "/apk";
        }

        /**
         * Always the same literal.
         */
        public static String getSessionKey() {
            return "session";
        }
    }

    public static class PathConfig {
        /** Root folder of the local web server. */
        public static String getDocumentRoot() {
            // For example the storage root + "/x", that is ".../elvonia/x".
            return storageRoot() + "/" + AppConfig.getInstance().getConfig("client_name");
        }

        /** Prefix of the error pages. */
        public static String getServerPath() {
            return ApiUrls2.getBaseUrl();
        }
    }

    public static class Paths {
        public static String getCacheDir() {
            return context().getCacheDir().getAbsolutePath();
        }
    }

    public static class Defaults {
        /**
         * Fixed when Defaults is first used, so documentroot must be filled by then; later changes
         * are not seen.
         */
        public static final String defaultFilePath =
                AppConfig.getInstance().getConfig("documentroot") + "/upload/camera.jpg";
    }

    /** Object type names, as stored in object_type columns and sent to the server. */
    public static class ObjectTypes {
        public static final String GROUP = "group";
        public static final String CATEGORY = "category";
        public static final String COLLECTION = "collection";
        public static final String COURSE = "course";
        public static final String CHAPTER = "chapter";
        public static final String RESOURCE = "content";
        /**
         * Same value as RESOURCE and DEFAULT_TYPE, so a type check cannot tell a video from other
         * resources.
         */
        public static final String VIDEO = "content";
        public static final String DOCUMENT = "document";
        /**
         * Same value as DOCUMENT.
         */
        public static final String SUPPORT_DOC = "document";
        public static final String BOOK = "book";
        public static final String QUIZ = "quiz";
        public static final String CONTENT_SUBTITLE = "subtitle";
        public static final String TEST_COLLECTION = "test_collection";
        public static final String TAG = "tag";
        public static final String DEFAULT_TYPE = "content";
        /** The type pages may not write. */
        public static final String READ_ONLY = "enc_key";
        /** Resource type left out of completed-view counts. */
        public static final String UNCOUNTED_TYPE = "webinar";

        /** Relation path names for counts. */
        public static final String RELATION_TYPE = "chapter";
        /**
         * RELATION_TYPE has the same value.
         */
        public static final String CHAPTER_TYPE = "chapter";
        public static final String TOPIC_TYPE = "topic";
        public static final String CONTENT_TYPE = "content";
        public static final String BOOK_TYPE = "book";
        public static final String QUIZ_TYPE = "quiz";

        /** Values of a resource's "type", "source" and stream format. */
        public static final String ASSESSMENT = "assessment";
        public static final String EBOOK = "ebook";
        public static final String HTML = "html5";
        public static final String SCORM = "scorm";
        public static final String EXTERNAL_SOURCE = "External";
        public static final String STREAM = "mp4";

        /** Order of the rows in the sync dialog. */
        public static final String FIRST_TYPE = GROUP;
        public static final String SECOND_TYPE = CATEGORY;
        public static final String THIRD_TYPE = COURSE;
        public static final String FOURTH_TYPE = CHAPTER;
        public static final String FIFTH_TYPE = RESOURCE;
        public static final String SIXTH_TYPE = QUIZ;
        public static final String SEVENTH_TYPE = BOOK;
        /**
         * Shares "document" with DOCUMENT.
         */
        public static final String EIGHTH_TYPE = SUPPORT_DOC;
    }

    public enum DbType {
        USER_DB, META_DB
    }

    public enum SyncType {
        AUTO, MANUAL
    }

    /** Flags that stop or hold back a running sync. */
    public static class SyncState {
        /**
         * Each flag is seen by other threads at once, but setting several is not one atomic step.
         */
        public static volatile boolean stopRequested;
        public static volatile boolean stopped;
        public static volatile boolean aborted;
        public static volatile boolean cancelRequested;
        public static volatile boolean disabled;
        public static volatile boolean inProgress;
        public static volatile boolean syncTimeUpdatesBlocked;

        /**
         * Clears every flag, including disabled and syncTimeUpdatesBlocked, whatever their state.
         */
        public static void reset() {
            stopRequested = false;
            stopped = false;
            aborted = false;
            cancelRequested = false;
            disabled = false;
            inProgress = false;
            syncTimeUpdatesBlocked = false;
        }
    }

    public static class AppFlags {
        /** Re-arms the sync flags for the user who has just logged in. */
        public static void refresh() {
            // Also clears inProgress and the stop flags, whether or not a sync is still running.
            SyncState.reset();
        }
    }

    /** Values of the bootStrap preference. */
    public static class ViewState {
        public static final String INITIAL = "initial";
        public static final String defaultBootStrap = INITIAL;
        public static final String LOGGED_OUT = "loggedout";
        /**
         * LOGGED_IN and READY both equal "completed", so a stored bootStrap value cannot tell them
         * apart.
         */
        public static final String LOGGED_IN = StatusKeys.COMPLETED;
        /** Push messages are handled once the bootstrap has completed. */
        public static final String READY = StatusKeys.COMPLETED;
    }

    public static class StatusKeys {
        public static final String COMPLETED = "completed";
    }

    public static class Modes {
        /**
         * Resolves to "initial".
         */
        public static final String DEFAULT = ViewState.defaultBootStrap;
    }

    public static class FormMode {
        public static final String DOWNLOAD = "FORMDOWNLOAD";
        public static final String UPLOAD = "FORMUPLOAD";
        /** A form id containing the first marker keeps its file after upload. */
        public static final String[] KEEP_FILE_MARKERS = {"keepfile"};
    }

    private static Context context() {
        return CoreApplication.getAppContext();
    }

    /** The app's folder on its external files storage, or on internal storage without one. */
    private static String storageRoot() {
        // getExternalFilesDir returns null when external storage is unavailable; the result can
        // differ between calls as storage comes and goes.
        File base = context().getExternalFilesDir(null);
        if (base == null) {
            base = context().getFilesDir();
        }
        // For example the files folder + "/elvonia".
        return base.getAbsolutePath() + "/elvonia";
    }
}
