package app.sync2;

import app.config.AppConfig;
import app.config.Constants;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.config.Logger;
import app.objects.ObjectHandler;
import files.LoggerHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Syncs notes between the local database and the server:
 * create, update, fetch and delete.
 */

public class NoteSyncer {

	private static NoteSyncer instance;

	private String noteSyncTag = "SyncDevice";

	private Logger logger = null;
	private AppConfig config = null;
	public NoteSyncer() {
		logger = LoggerHolder.getLogger().getLogger();
		config = AppConfig.getInstance();
	}
	public static NoteSyncer getInstance() {
		if(instance == null)
			instance = new NoteSyncer();
		return instance;
	}

	// fetches notes changed on the server since the last sync time
	public void fetchNotes() {
		String[] users = SyncManager.getUserIds(false);
		for (String userId: users) {
			try {
				if (Constants.SyncState.stopRequested) {
						return;
				}
				HttpHelper httpHelper = new HttpHelper();

				// An empty user id ends the pass for every user after it, not only for this one.
				if (userId.length() <= 0) {
					return;
				}
				String lastSyncTime = SyncHelper.getNotesLastSyncTime(userId);
				// With no stored time, "0" is sent as ts.
				if (lastSyncTime == null || lastSyncTime.length() == 0) {
					lastSyncTime = "0";
				}

				String notesUrl = Constants.ApiUrls.notesSyncUrl + "&uid=" + userId +
						"&ts=" + lastSyncTime + "&requestfrom=syncservice";
				HttpResult result = httpHelper.get(notesUrl);
				if (result.getCode() == 200) {

					String message = result.getMessage();
					if (message.length() <= 0) {
						continue;
					}
					// The body is trimmed before parsing. A body that is not a JSON array throws,
					// and this user is skipped.
					JSONArray array = new JSONArray(message.trim());
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							if (Constants.SyncState.stopRequested) {
								return;
							}
							// A missing "op", "nid" or other key throws here and drops the rest of
							// this user's items. Items already saved stay saved.
							JSONObject object = array.getJSONObject(i);
							if (object != null) {
								String operationType = object.getString("op");
								if (operationType.equalsIgnoreCase("delete")) {
									ObjectHandler.deleteNotes(object.getString("nid"));
								} else {
									// Example: resourceid "42" and duration "120" give
									// "temp_notes_42_120". When a local note with that id exists
									// for the uid, the server record is stored under the local id
									// and its server id is kept in "server_nid".
									String temp_nid = "temp_notes_"+object.getString("resourceid")+"_"+object.getString("duration");
									if (ObjectHandler.isNoteAdded(object.getString("uid"),temp_nid)) {
										object.put("server_nid",object.getString("nid"));
										object.put("nid",temp_nid);
									}
									ObjectHandler.addOrUpdateNotes(object.toString());
									// The last sync time moves to each saved note's "changed"
									// value in array order. Delete entries never move it.
									SyncHelper.updateNotesLastSyncTime(userId, object.getString("changed"));
								}
							}
						}
					}
				} else {
					logger.logInfo(noteSyncTag +"\n Failed to Get All notes ");
				}
			} catch (Exception e) {
				logger.logError("Error in get All Notes = " + e.getMessage());
			}
		}
	}

	// uploads locally created notes
	public void createNotes() {
			HttpHelper httpHelper = new HttpHelper();
			String[] users = SyncManager.getUserIds(false);
			for (String userId : users) {
				try {
					if (Constants.SyncState.stopRequested) {
							return;
					}
					if (userId.length() <= 0) {
						return;
					}
					String createNotesToUpload = ObjectHandler.getAllNotesToCreate(userId);
					// An empty string and "[]" both mean there is nothing to send for this user.
					if (createNotesToUpload.length() <= 0 ||
							createNotesToUpload.equalsIgnoreCase("[]")) {
						logger.logInfo(noteSyncTag +"\n There is no notes to Create.. ");
						continue;
					}
					String notesUrl = Constants.ApiUrls.createNotesUrl + "&uid=" + userId + "&requestfrom=syncservice";
					HttpResult result = httpHelper.post(notesUrl, createNotesToUpload);
					// A stop requested during the post skips the result logging and all remaining
					// users.
					if (Constants.SyncState.stopRequested) {
						return;
					}

					if (result.getCode() == 200) {
						logger.logError("Notes uploaded successfully");
					} else {
						logger.logInfo(noteSyncTag + "\n Failed to upload the notes ");
					}
				} catch (Exception e) {
					e.printStackTrace();
					logger.logError("Error in create notes for user : "+userId+" message: " + e.getMessage());
				}
			}
		}


	// uploads locally modified notes
	public void updateNotes() {
			HttpHelper httpHelper = new HttpHelper();

			String[] users = SyncManager.getUserIds(false);
			for (String userId : users) {
				try {
					if (Constants.SyncState.stopRequested) {
							return;
					}
					if (userId.length() <= 0) {
						return;
					}
					String updateNotesToUpload = ObjectHandler.getAllNotesToUpdate(userId);
					if (updateNotesToUpload.length() <= 0 ||
							updateNotesToUpload.equalsIgnoreCase("[]")) {
						logger.logInfo(noteSyncTag +"\n There is no notes to Create.. ");
						continue;
					}

					String notesUrl = Constants.ApiUrls.updateNotesUrl + "&uid=" + userId + "&requestfrom=syncservice";
					HttpResult result = httpHelper.post(notesUrl, updateNotesToUpload);
					if (Constants.SyncState.stopRequested) {
						return;
					}

					if (result.getCode() != 200) {
						logger.logInfo(noteSyncTag + "\n Failed to upload the notes ");
					}
				} catch (Exception e) {
					e.printStackTrace();
					logger.logError("Error in update notes for user"+userId+" message: " + e.getMessage());
				}
			}
		}


	// sends locally deleted notes to the server and removes the returned ones locally
	public void deleteNotes() {
			String[] users = SyncManager.getUserIds(false);
			for (String userId : users) {
				try {
					if (Constants.SyncState.stopRequested) {
							return;
					}
					HttpHelper httpHelper = new HttpHelper();
					if (userId.length() <= 0) {
						return;
					}
					String notesToDelete = ObjectHandler.getAllNotesToDelete(userId);
					if (notesToDelete.length() <= 0 || notesToDelete.equalsIgnoreCase("[]")) {
						logger.logInfo(noteSyncTag +"\n There is no notes to delete.. ");
						continue;
					}
					String notesUrl = Constants.ApiUrls.deleteNotesUrl + "&uid=" + userId + "&requestfrom=syncservice";
					HttpResult result = httpHelper.post(notesUrl, notesToDelete);
					// Handling Response
					if (result.getCode() == 200) {
						String message = result.getMessage();
						if (message.length() <= 0) {
							continue;
						}
						// The reply is read as an array of objects with "nid", and each listed
						// note is removed locally.
						JSONArray array = new JSONArray(message);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								if (Constants.SyncState.stopRequested) {
									return;
								}
								JSONObject object = array.getJSONObject(i);
								if (object != null) {
									ObjectHandler.deleteNotes(object.getString("nid"));
								}
							}
						}
					} else {
						logger.logInfo(noteSyncTag +"\n Failed to delete the notes ");
					}
				} catch (Exception e) {
					logger.logError("Error in delete notes = " + e.getMessage());
				}
			}
		}
}
