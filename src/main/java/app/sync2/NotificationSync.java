package app.sync2;

import com.elvonia.core.webshell.BrowserShell;

import app.bootstrap.BootstrapManager;
import app.config.AppConfig;
import app.config.Constants;
import app.config.FileManager;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.database.DatabaseAccess;
import app.database.DatabaseManager;
import app.dialog.RateAppDialog;
import app.objects.ObjectHandler;
import files.LoggerHolder;
import htmltext.HtmlText;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationSync {

	private static final String notificationSyncTag = "i";


	public static String getFirstImageUrl(String htmlText) {
		String imgSrc = "";
		try {
			Element document = Jsoup.parse(htmlText);
			Node imgNode = document.select("img").first();
			if(imgNode != null) {
				imgSrc = imgNode.attr("src");
			}

			if(imgSrc != null && imgSrc.length() > 0 && !imgSrc.startsWith("http")) {
				imgSrc = "http:" + imgSrc;
			}
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError("Error fetching the image url " + e.getMessage());
		}
		return imgSrc;
	}

	/**
	 *
	 * This method will check the commands which are included in notification
	 * CLEARDATA : deletes the local database
	 * LOGOFF : logs off the current user
	 * SYNCDB : forces a database update
	 * MAILDB : uploads a database backup
	 * BLOCKUSER : blocks the user
	 * UNBLOCKUSER : unblocks the user
	 * FORCESYNC : resumes the background sync job
	 * RATEAPP : shows the rate app dialog
	 * UPLOADVVH : uploads the video view history of the user
	 *
	 * Handled commands except BLOCKUSER, UNBLOCKUSER and RATEAPP are acknowledged right away;
	 * RATEAPP is acknowledged on a background thread.
	 *
	 * @param desc
	 */
	public static void checkForNotifCommands(final String nid, String desc, final String uid) {
		try {
			/*
			 * Get the list of p tag,
			 *  when we get any command it will be inside the p tag.
			 */

			Element document = Jsoup.parse(desc);
			if (document == null) {
				return;
			}
			ArrayList<Element> arrayList = document.select("p");
			if (arrayList == null) {
				return;
			}

			for (Element element : arrayList) {
				if (element == null) {
					return;
				}
				String command = element.toString();

				if (command.startsWith("<p>")){
					command = element.toString().replace("<p>", "");
					command = command.replace("</p>", "");
				}
				command = command.trim();
				command = command.replace(" ", "");
				command = command.replace("&nbsp;", "");
				System.out.println("Testing , checkForNotifCommands " + command);

				String isAppMinimized = LoggerHolder.getLogger().getSession().getSetting("isAppMinimized");
				if (command.equalsIgnoreCase("rateapp") && isAppMinimized.equalsIgnoreCase("true")) {
					// app is minimized: store the command in notification_data
					String alterCommand = command.toUpperCase();
					BootstrapManager.updateRatingOptOut();
					LoggerHolder.getLogger().getSession().setValue("notification_data", alterCommand);
				}
				switch (command.toUpperCase()) {
					case "CLEARDATA":
						BootstrapManager.getInstance().deleteDatabase();
						postNotificationAck(nid, uid);
						break;
					case "LOGOFF":
						BootstrapManager.getInstance().logOffUser();
						postNotificationAck(nid, uid);
						break;
					case "SYNCDB":
						DatabaseManager.getInstance().forceUpdateDatabase();
						postNotificationAck(nid, uid);
						break;
					case "MAILDB":
						FileManager.uploadDatabaseBackup();
						postNotificationAck(nid, uid);
						break;
					case "FORCESYNC":
						BootstrapManager.getInstance().resumeBackgroundJob();
						postNotificationAck(nid, uid);
						break;
					case "BLOCKUSER":
						BootstrapManager.getInstance().blockUser(uid);
						break;
					case "UNBLOCKUSER":
						BootstrapManager.getInstance().unblockUser(uid);
						break;
					case "RATEAPP":
						BrowserShell shell = (BrowserShell) BrowserShell.getBorwserShellActivity();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								BootstrapManager.updateRatingOptOut();
								RateAppDialog.getInstance().showDialog();
							}
						};
						shell.runOnUiThread(runnable);
						new Thread(new Runnable() {
							@Override
							public void run() {
								Thread.currentThread().setName("BACKGROUND_THREAD");
								postNotificationAck(nid, uid);
							}
						}).start();
						break;
					case "UPLOADVVH":
						VideoViewSync.uploadCompleteHistory(uid);
						postNotificationAck(nid, uid);
						break;
				}
			}
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError("checkForNotifCommands " + e.getMessage());
		}
	}


    // below method is to remove the User Notification
    private static void removeUserNotification(String noteid, String uid) {
        try {
            String where = "object_id = ? and uid = ?";
            DatabaseAccess.delete("usernotification", where, new String[] {noteid, uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private static void postNotificationAck(String noteid, String uid) {
		try {
			// fcm notifications are not acknowledged
			if (noteid.startsWith("fcm")) {
				return;
			}

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("nid", noteid);
			jsonObject.put("uid", uid);

			String url = Constants.ApiUrls.notificationAckUrl + "&nid=" + noteid + "&uid=" + uid;
			HttpHelper helper = new HttpHelper();
			HttpResult result = helper.post(url, jsonObject.toString());
			if(result.getCode() == HttpResult.OK) {
                // notification ack is successful. so removing the data from database
                removeUserNotification(noteid, uid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void syncNotifications() {
		updateShownFcmNotification();
		String uid = LoggerHolder.getLogger().getSession().getUserId();
		if (uid.length() <= 0) {
			return;
		}
		getNotificationFromServer(uid);
	}

	public static void getNotificationFromServer(String uid) {
		try {
			HttpHelper httpHelper = new HttpHelper();

			if (uid == null || uid.length() <= 0) {
				LoggerHolder.getLogger().getLogger().logError(notificationSyncTag + "\n SyncNotification UID is not set ");
				return;
			}
			String notificationUrl;
			String ts = SyncHelper.getNotificationLastSyncTime(uid);
			if (ts == null || ts.length() == 0) {
				ts = "0";
			}
			notificationUrl = Constants.ApiUrls.notificationsUrl + "&ts=" + ts + "&type=general&uid="
					+ uid + "&requestfrom=syncservice";

			HttpResult result = httpHelper.get(notificationUrl);
			if (result.getCode() == 200 && result.getMessage() != null) {
				String message = result.getMessage();
				JSONArray array = new JSONArray(message);
				if(array.length() <=0){
					return;
				}
				for (int i = array.length()-1; i >=0; i--) {
					if (Constants.SyncState.stopRequested) {
						return;
					}
					try {
						JSONObject object = array.getJSONObject(i);
						if (object == null) {
							continue;
						}

						if (!object.has("nid") || object.isNull("nid")) {
							continue;
						}
						String desc = "", imgUrl = "";

						String nid = object.getString("nid");
						/*
						 * Check if already shown then no need to mark it as
						 * shown
						 */
						String shownStatus = ObjectHandler.isNotificationShown(uid, nid);

						// treat as shown when the stored server time matches the modified time
						long modified = 00;

						try {
							modified = Long.parseLong(object.getString("modified"));
							JSONObject userNotify = new JSONObject(ObjectHandler.getUserNotificationForObject(uid, nid));

							if (userNotify.getJSONArray("notification").length() > 0) {
								String servertime = userNotify.getJSONArray("notification").getJSONObject(0).getString("servertime");
								if (modified == Long.parseLong(servertime)) {
									shownStatus = "1";
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						/*
						 * add it as un shown data.
						 */
						boolean isSaved = ObjectHandler.addOrUpdateUserNotification(uid, nid, object.toString(), object.getString("modified"), shownStatus);
						if (isSaved) {
							if (Constants.SyncState.stopRequested) {
								return;
							}
							String title = object.getString("title");
							title = title.replace("&nbsp;", " ");

							String type = object.getString("c_type");

							String domain = AppConfig.getInstance().getConfig("LOCALDOMAIN");
							String redirectLink = object.getString("nid");

                            if(object.has("description")){
                                desc = object.getString("description");
                            }

                            // removing HTML tag to display on notification shade.
                            String plainDesc = desc;
                            if (desc != null && desc.length() > 0) {
                                plainDesc = HtmlText.stripTags(desc).trim();
                            }

							if (desc != null && desc.length() > 0) {
								checkForNotifCommands(object.getString("nid"), desc, uid);
								imgUrl = getFirstImageUrl(desc);
							}

                            // show the notification unless it has already been shown
                            if (!shownStatus.equals("1")) {
                                if (imgUrl != null && imgUrl.length() > 0) {
                                    // images is present so showing notification with image embedded.
                                    LoggerHolder.getLogger().getDeviceInfo().showEventNotification(title, object.toString(), imgUrl, plainDesc);
                                } else {
                                    // no image is available in notification.
                                    LoggerHolder.getLogger().getDeviceInfo().showNotification(title, object.toString(), plainDesc);
                                }
                            }

							SyncHelper.updateNotificationLastSyncTime(uid, object.getString("modified"));
						}
					} catch (Exception e) {
						LoggerHolder.getLogger().getLogger().logError(notificationSyncTag + "\n Notification object is not proper = " + e.getMessage());

					}
				}
			}

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(notificationSyncTag + "\n getNotificationFromServer = " + e.getMessage());
		}

	}

	public static void updateShownFcmNotification() {
		/*
		 * Notifications shown through fcm are queued in the preferences.
		 * Save each of them, checking for commands, then empty the queue.
		 */
		try {
			String notificationString = LoggerHolder.getLogger().getSession().getSetting("shown_fcm_notification");
			JSONArray notificationArray = new JSONArray(notificationString);
			for (int i = 0; i < notificationArray.length(); i++) {
				JSONObject jsonObject = new JSONObject(notificationArray.getString(i));
				String   uid = jsonObject.getString("uid");
				String   nid = jsonObject.getString("nid");
				String   value = jsonObject.getString("value");
				String   serverTime = jsonObject.getString("serverTime");
				String   isShown = jsonObject.getString("isShown");

				JSONObject object = new JSONObject(value);
				String desc = object.getString("description");
				checkForNotifCommands(nid, desc, uid);

				ObjectHandler.addOrUpdateUserNotification(uid, nid, value, serverTime, isShown);
			}
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(notificationSyncTag + " updateShownFCMNotification " + e.getMessage());
		} finally {
			// empty the queue
			LoggerHolder.getLogger().getSession().setValue("shown_fcm_notification", "[]");
		}
	}
}
