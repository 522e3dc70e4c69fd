/*
 * Gathers two in-memory log lists into activitylog.csv and weblog.csv under the base path. For a
 * signed-in user, it then emails both files with a body listing the user's id, email and mobile.
 * The files are written in every case; the email is sent only when a user id is set.
 */
package app.report;

import com.elvonia.core.AppLog;

import files.FileUtils;

import files.LoggerHolder;

import app.config.AppConfig;

import app.config.CommonUtils;

import app.config.Constants;

import app.tools.AppUtils;

import app.objects.ObjectHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportIssue {
	private String activitylogfile = Constants.ApiUrls2.getBasePath() + "/activitylog.csv";
	private String weblogfile = Constants.ApiUrls2.getBasePath() + "/weblog.csv";

    private String subject = "Report Issue";
    private String body = "please add your comments below, so that it will help us to improve our product";
	
	
	public void sendReport() {
		// The lists fetched for "0" and "1" feed the activity log file and the web log file
		// respectively.
		ArrayList<String> logmessages = AppLog.getLogs("0");
		ArrayList<String> weblogmessages = AppLog.getLogs("1");
		StringBuffer sb = new StringBuffer();
		StringBuffer weblogsb = new StringBuffer();
		
		if(logmessages != null) {
			if(logmessages.isEmpty()) {
				sb.append("No logs found");
			}
			for (int i=0 ; i<logmessages.size(); i++) {
				// Newlines inside an entry become tabs, so each entry stays on one line of the
				// file.
				sb.append(logmessages.get(i).replace("\n", "\t"));
				sb.append('\n');
			}
		}
		 
		if(weblogmessages != null) {
			if(weblogmessages.isEmpty()) {
				weblogsb.append("No web logs found");
			}
			for (int i=0 ; i<weblogmessages.size(); i++) {
				weblogsb.append(weblogmessages.get(i).replace("\n", "\t"));
				weblogsb.append('\n');
			}
		}
		// Both files share the base path, so creating parent directories once covers the web log
		// too.
		FileUtils.createParentDirs(this.activitylogfile);
		FileUtils.createFile(this.activitylogfile);
		if (!FileUtils.writeStringToFile(this.activitylogfile, sb.toString(), false)) {
			LoggerHolder.getLogger().getLogger()
			.logError("Creating log failed");
		}
		FileUtils.createFile(this.weblogfile);
		if (!FileUtils.writeStringToFile(this.weblogfile, weblogsb.toString(), false)) {
			LoggerHolder.getLogger().getLogger()
			.logError("Creating web log failed");
		}
		StringBuffer sb1 = new StringBuffer();
		String uid = LoggerHolder.getLogger().getSession().getUserId();
		String mobile = "";

		if (uid != null && uid.length() > 0) {
			String userdata = ObjectHandler.getObjectProperty("userProfile", uid, "content");
			String email = "";
			try {
				// Expects a JSON array whose first object holds mail and mobile. If parsing fails,
				// whatever was read before the failure is kept, the rest stays empty, and the
				// email is still sent.
				JSONArray userarray = new JSONArray(userdata);
				JSONObject userObject = userarray.getJSONObject(0);
				email = userObject.getString("mail");
				mobile = userObject.getString("mobile");
			}
			catch (Exception e) {
				LoggerHolder.getLogger().getLogger()
				.logError("\n reportLog userjson wrong " + e.getMessage());
			}
			sb1.append("User ID: ");
			sb1.append(uid);
			sb1.append('\n');
			sb1.append("Email : ");
			sb1.append(email);
			sb1.append('\n');
			sb1.append("mobile : ");
			sb1.append(mobile);
			sb1.append('\n');
			sb1.append('\n');
			// When no mobile number is on file, the body ends with a request for one.
			if (CommonUtils.isBlankOrNullString(mobile)) {
				sb1.append("Please provide the mobile number that can be used to contact you if we need more information: ");
				sb1.append('\n');
			}

			// The default body text is always replaced before sending.
			this.body = sb1.toString();
			String[] filenames = new String[] { this.activitylogfile, this.weblogfile };
			AppConfig appConfig = AppConfig.getInstance();
			// The single recipient comes from the report_issue_mail_id config entry.
			String[] to = new String[]{appConfig.getConfig("report_issue_mail_id")};
			AppUtils.sendEmailViaGmail(to, this.subject, filenames, this.body);

		} else {
			LoggerHolder.getLogger().getLogger()
			.logError("reportLog UID is not set ");
			return;
		}
	}


}
