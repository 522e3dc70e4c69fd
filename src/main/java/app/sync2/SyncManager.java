package app.sync2;

import app.config.AppConfig;
import app.config.Constants;
import app.config.FileExpiryManager;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.objects.FormTransfer;
import app.objects.ObjectHandler;
import app.quiz.QuizManager;
import app.sync.ContentSyncService;
import app.sync3.CronManager;
import app.update.AppUpdater;
import files.LoggerHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {

	private static String syncManagerTag = "SyncManager";

	private static final Object syncLock = new Object();
	/**
	 * Reads sync.<setting> as a string. Only "true", ignoring case, enables it, so "TRUE" is on
	 * and "yes" or "1" is off. A missing "sync" object or key is logged and counts as off.
	 */
	public static boolean isSyncEnabled(String setting) {
		boolean isEnabled = false;
		try {
			JSONObject config = AppConfig.getInstance().getJsonObject("sync");
			isEnabled = Boolean.parseBoolean(config.getString(setting));
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(syncManagerTag + " checkEnabled " + e.getMessage());
		}
		return isEnabled;
	}

    /**
     *  Returns user ids.
     *  If currentUserOnly is true, only the id of the current user is returned.
     *  If currentUserOnly is false, the ids of all logged in users are returned.
     * @param currentUserOnly
     * @return
     */
    public static String[] getUserIds(boolean currentUserOnly) {
        // With currentUserOnly set, the array always has exactly one element, which may be an
        // empty id.
        String[] userIds;
        if (currentUserOnly) {
            userIds = new String[] {LoggerHolder.getLogger().getSession().getUserId()};
        } else {
            userIds = ObjectHandler.getLoggedInUsers();
        }
        return userIds;
    }
	
	/**
	 * Runs the periodic background sync jobs in sequence.
	 */
	public static void runBackgroundSync() {
		// The lock keeps two background runs from overlapping. A second caller waits until the
		// first one finishes.
		synchronized (syncLock) {
			Thread.currentThread().setName("BACKGROUND_THREAD");
			// Steps run in a fixed order: video, course, forms, app update, expired files. A stop
			// request skips every step after the current one.
			if (Constants.SyncState.stopRequested) {
				return;
			}
			syncVideoData();
			
			if(Constants.SyncState.stopRequested) {
				return;
			}
			syncCourseData();
			if(Constants.SyncState.stopRequested){
				return;
			}
			runThirdSyncJob();
			if(Constants.SyncState.stopRequested){
				return;
			}
			upgradeApp();
			if(Constants.SyncState.stopRequested) {
				return;
			}
			FileExpiryManager.deleteExpiredFiles();
			
		}
	}

    /**
     * Runs the first-time sync calls in sequence.
     * All calls stop as soon as the sync state asks to stop.
     */
	public static void runFirstTimeSync() {
		try {
			// An exception in any step aborts the remaining steps and is logged once.
			CronManager.verifyTimestamp();
			
			if(Constants.SyncState.stopRequested) {
				return;
			}
			
			ObjectHandler.deleteCacheDetails("");
			DeviceSync.validateDevice();
			if ( Constants.SyncState.stopRequested) {
				return;
			}
			
			if(Constants.SyncState.stopRequested){
				return;
			}
			if(isSyncEnabled("learning_path")) {
				LearningPathSync.syncLearningPathSettings();
				LearningPathSync.syncLearningPaths(false);
			}

            if (isSyncEnabled("program_list")) {
				LearningPathSync.syncProgramList();
			}
			if(Constants.SyncState.stopRequested) {
				return;
			}
			if(isSyncEnabled("product_sync")) {
				DeviceSync.refreshProductValidity();
			}
			if(Constants.SyncState.stopRequested) {
				return;
			}
			VideoViewSync.fetchVideoViewSettings();
			if(Constants.SyncState.stopRequested) {
				return;
			}
			SyncSubscription.updateSubscriptions(false);
			if ( Constants.SyncState.stopRequested) {
				return;
			}

			// Notes are created, then updated, then fetched, then deleted. A stop between steps
			// skips the rest.
			if(isSyncEnabled("notes_sync")) {
				// create notes from local to server
				NoteSyncer.getInstance().createNotes();
				if(Constants.SyncState.stopRequested) {
					return;
				}
				// update modified notes from local to server
				NoteSyncer.getInstance().updateNotes();
				if(Constants.SyncState.stopRequested) {
					return;
				}

				// get all notes from server
				NoteSyncer.getInstance().fetchNotes();
				if(Constants.SyncState.stopRequested) {
					return;
				}

				// delete notes locally and on server
				NoteSyncer.getInstance().deleteNotes();
			}

			if(Constants.SyncState.stopRequested) {
				return;
			}
			// sync app settings
			if(isSyncEnabled("app_settings_sync")){
				DeviceSync.syncSettings();
			}

			if(Constants.SyncState.stopRequested){
				return;
			}

			try {
				JSONObject syncConfig = AppConfig.getInstance().getJsonObject("sync");
				// Unlike isSyncEnabled, this skips when the key is absent. A value getBoolean
				// cannot read throws and is logged by this inner catch, after which the method
				// ends.
				if(syncConfig.has("group_sync") && syncConfig.getBoolean("group_sync")){
					ContentSyncService contentSyncService = new ContentSyncService();
					contentSyncService.saveAllGroupsForUser();
				}
			} catch (Exception e) {
				LoggerHolder.getLogger().getLogger().logError("Group sync parameter is not added in config");
			}
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(syncManagerTag + " RunOnlyFirstTime " + e.getMessage());
		}
    }

	// Save languages for current user into database
	public static void saveUserLanguage() {
		try {
			String uid = LoggerHolder.getLogger().getSession().getUserId();
			String serverUrl = AppConfig.getInstance().getConfig("PORTALDOMAIN") + "/api/getalllanguages";
			String langUrl = serverUrl + "?uid=" + uid + "&auth=true";
			HttpHelper httpHelper = new HttpHelper();
			HttpResult result = httpHelper.get(langUrl);
			if (result.getCode() == HttpResult.OK) {
				String message = result.getMessage();
				JSONArray array = new JSONArray(message);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					// Each language is saved under type "lang", keyed by its tid.
					ObjectHandler.saveObject("lang", object.getString("tid"), "content", object.toString());
				}
			}
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(syncManagerTag + " saveUserLanguage " + e.getMessage());
		}
	}

	public  static void saveUserSchedule(String uid) {
		try {
			String serviceUrl = Constants.ApiUrls.userScheduleUrl + "&uid=" + uid;
			HttpHelper httpHelper = new HttpHelper();
			HttpResult result = httpHelper.get(serviceUrl);
			if (result.getCode() == HttpResult.OK) {
				String message = result.getMessage();
				JSONArray array = new JSONArray(message);
				for (int i = 0; i < array.length(); i++) {
					if (Constants.SyncState.stopRequested) {
						return;
					}
					JSONObject object = null;
					// Elements may be JSON text or JSON objects. Parsing as text is tried first,
					// with the object read as the fallback.
					try {
						object = new JSONObject(array.getString(i));
					} catch (Exception e) {
						object = array.getJSONObject(i);
					}
					ObjectHandler.saveObject(AppConfig.getInstance().getJsonObject("client-constants").getString("BATCH_SCHEDULE"), object.getString("nid"), "content", object.toString());

					if (object.has("groups")) {
						// "groups" may be an array or a single id. A non-array value makes
						// getJSONArray throw JSONException, and the single-id path runs instead.
						try {
							JSONArray groupArray = object.getJSONArray("groups");
							for (int j = 0; j < groupArray.length(); j++) {
								ObjectHandler.addRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"), groupArray.getString(j), AppConfig.getInstance().getJsonObject("client-constants").getString("BATCH_SCHEDULE"), object.getString("nid"), "");
							}
						} catch (JSONException e) {
							String groupId = object.getString("groups");
							ObjectHandler.addRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"), groupId, AppConfig.getInstance().getJsonObject("client-constants").getString("BATCH_SCHEDULE"), object.getString("nid"), "");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LoggerHolder.getLogger().getLogger().logError("saveUserSchedule for uid: " + uid + " Error: " + e.getMessage());
		}
	}
	public static void syncVideoData() {
		AppConfig.getInstance().getJsonObject("sync");
		try {
			uploadVideoViewHistory();
			if (Constants.SyncState.stopRequested) {
				return;
			}
			SyncSdCard cardSyncManager = SyncSdCard.getInstance();
			cardSyncManager.validateContentDrive();

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(syncManagerTag + " " + e.getMessage());
		}
	}

	public static void syncCourseData() {
				try {
					// scorm files upload & download
					if (isSyncEnabled("scrom_sync")) {
						if (Constants.SyncState.stopRequested) {
							return;
						}
						SyncScorm.uploadScormResults();
						if (Constants.SyncState.stopRequested) {
							return;
						}
						SyncScorm.syncScormResultsFromServer(false);
					}

					if (isSyncEnabled("test_box_quiz_sync")) {
						if (Constants.SyncState.stopRequested) {
							return;
						}
						QuizManager quizManager = new QuizManager();
						quizManager.addActiveQuizesToDownload();

						if (Constants.SyncState.stopRequested) {
							return;
						}
						QuizManager quiz = new QuizManager();
						quiz.getUnsubmittedQuizResults();
					}

					if (Constants.SyncState.stopRequested) {
						return;
					}

                    // Course database order: download from the server, upload pending data, then
                    // mark the sync complete.
                    DatabaseHelper.syncFromServer(false);

					if (Constants.SyncState.stopRequested) {
						return;
					}
					DatabaseHelper.uploadPending();
					if (Constants.SyncState.stopRequested) {
						return;
					}

                    DatabaseHelper.syncCompleted();
					if (isSyncEnabled("review_sync")) {
						if (Constants.SyncState.stopRequested) {
							return;
						}
						SyncReview.uploadReviews();
						SyncReview.syncReviewsFromServer(false);
					}
					if (Constants.SyncState.stopRequested) {
						return;
					}

					DatabaseHelper.uploadCourseData(false);
					if (Constants.SyncState.stopRequested) {
						return;
					}
					if (isSyncEnabled("notification_sync")){
						NotificationSync.syncNotifications();
					}
					if (Constants.SyncState.stopRequested) {
						return;
					}
					if (isSyncEnabled("course_status_sync")) {
						CourseStatusSync.uploadCourseStatus();
						if (Constants.SyncState.stopRequested) {
							return;
						}
						CourseStatusSync.syncCourseStatus(false);
					}
					if(isSyncEnabled("search_sync")){
						SyncSearch.uploadSearches();
					}

					//contest sync
					if(isSyncEnabled("contest_sync")){
						ContestSync.uploadContests();
						ContestSync.syncContests(false);
					}

					//forum_question sync
					if(isSyncEnabled("forum_question")){
						ForumQuestionSync.uploadQuestions();
					}
				} catch (Exception e) {
					LoggerHolder.getLogger().getLogger().logError(syncManagerTag + " " + e.getMessage());
				}
	}

	public static void runThirdSyncJob() {
		try {
			// Downloading forms
            if (Constants.SyncState.stopRequested) {
                return;
            }
            FormTransfer.downloadAllForms();

            if (Constants.SyncState.stopRequested) {
                return;
            }
            FormTransfer.uploadAllForms();
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(syncManagerTag + " Syncjob 3" + e.getMessage());
		}
	}

    public static void uploadVideoViewHistory() {
        // If a run is already in progress, this call returns at once.
        if(VideoViewSync.isSyncing()){
            LoggerHolder.getLogger().getLogger().logInfo(syncManagerTag + "\n uploadVideoViewHistory Triggered by UIThread..");
            return;
        }

        // The flag is cleared in finally, so an exception or an early return on stop still
        // releases it.
        try{
            VideoViewSync.setSyncing(true);
            VideoViewSync.syncVideoViewHistory();
            if(Constants.SyncState.stopRequested) {
                return;
            }
			VideoViewSync.updateViewHistory(false);
            // PDF view history is uploaded as part of this step, and only when no stop was
            // requested after the video history sync.
            PdfHistorySync.uploadAllPdfHistory();
        }finally {
            VideoViewSync.setSyncing(false);
        }
    }

	public static void upgradeApp() {
		try {
			String appUpgradeConfig = AppConfig.getInstance().getConfig("use_appstore");
			boolean value = Boolean.parseBoolean(appUpgradeConfig);
			// Stores the server's version answer; the APK itself is fetched only without the app store
			AppUpdater.getInstance().checkUpdate();

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(syncManagerTag + " upgradeApp " + e.getMessage());
		}
	}



}
