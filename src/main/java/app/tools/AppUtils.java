/*
 * Static helpers that turn content and document URIs into file paths or cache copies, build
 * FileProvider URIs for temp files and mail attachments, and report install, status and device
 * details to the backend. Most methods reach the app through CoreApplication's context or activity
 * rather than a parameter. Path resolution tries a direct DATA query first, then document-specific
 * mapping in getRealPathFromUri, and finally copying into the cache directory. Errors are caught
 * and logged inside each method, which then returns an empty string, null or false instead of
 * throwing.
 */
package app.tools;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.elvonia.core.CoreApplication;
import com.elvonia.core.webshell.BrowserShell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.bootstrap.PostTask;
import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.config.Logger;
import app.crypto.CryptoUtils;
import storage.FileSizeUtils;
import streams.StreamUtils;
import files.FileUtils;
import files.LoggerHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUtils {
	/**
	 * Resolved once when the class loads and shared by every static method below.
	 */
	private static Logger logger = LoggerHolder.getLogger().getLogger();
	private static AppConfig prefs = AppConfig.getInstance();

	/**
	 * The stream from the content resolver is copied into the file, and FileOutputStream truncates
	 * any existing file first. If the resolver gives no stream, the file is never opened, and an
	 * IOException is only printed, so callers get no signal either way.
	 */
	public static void copyUriToFile(Context context, Uri uri, File file) {
		try {
			InputStream inputStream = context.getContentResolver().openInputStream(uri);
			if (inputStream == null) return;

			OutputStream outputStream = new FileOutputStream(file);
			StreamUtils.copy(inputStream, outputStream);

			inputStream.close();
			outputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String buildAuthUrl(String link) {
		try {
			String path = new URL(link).getPath() ;
			String salt = CryptoUtils.getIv();
			long timeInSecs = CommonUtils.currentSeconds();
			String token = CommonUtils.md5Hex(path+"?ts="+timeInSecs+"&mac="+salt);


			if(link.contains("?")) {
				link += "&ts="+timeInSecs+"&mac="+token;
			}else {
				link += "?ts="+timeInSecs+"&mac="+token;
			}
		}catch (Exception e) {
			logger.logError("generateAuthURL "+e.toString());
		}
		return link;
	}
	/**
	 * Returns "" unless the GET answers OK with a JSON array; the first element's "app_ratings"
	 * value is stringified, so [{"app_ratings":4.5}] gives "4.5".
	 */
	public static String getAppRatings()
	{
		String ratings = "";
		try {

			HttpResult response = new HttpHelper().get(Constants.ApiUrls.APP_RATINGS_URL);

			if (response.getCode() == HttpResult.OK) {
				JSONArray jsonArray = new JSONArray(response.getMessage());
				JSONObject jsonObject = jsonArray.getJSONObject(0);

				ratings = String.valueOf(jsonObject.get("app_ratings"));
			}
		} catch (Exception e) {
			e.getMessage();
		}

		return ratings;

	}
	/**
	 * Returns the display name from the first row, or null when there is no row or the query
	 * fails; the cursor is closed in every case.
	 */
	private static String queryDisplayName(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
			if( cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}

		return null;
	}

	/**
	 * Builds a multi-line plain-text report that sendEmailWithChooser appends to the mail body. If
	 * the package lookup fails, the fallback text has no trailing newline, so "Phone Model"
	 * follows on the same line.
	 */
	public static StringBuffer getDeviceDetails()
	{
		StringBuffer deviceDetails = new StringBuffer();
		Context context = CoreApplication.getAppContext();

		deviceDetails.append("********** Device details **********").append('\n');
		Locale locale = Locale.getDefault();
		deviceDetails.append("Locale: ").append(locale).append('\n');

		String packageName = context.getPackageName();
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(packageName, 0);
			deviceDetails.append("App Version: ").append(info.versionName).append('\n');
			deviceDetails.append("Package: ").append(info.packageName).append('\n');
		} catch (Exception e) {
			deviceDetails.append("Could not get Version information for ").append(context.getPackageName());
		}
		deviceDetails.append("Phone Model ").append(Build.MODEL).append('\n');
		deviceDetails.append("Android Version : ").append(Build.VERSION.RELEASE).append('\n');
		deviceDetails.append("Brand: ").append(Build.BRAND).append('\n');
		deviceDetails.append("Model: ").append(Build.MODEL).append('\n');

		deviceDetails.append("Total Internal memory: ").append(FileSizeUtils.getTotalInternalMemory()).append('\n');
		deviceDetails.append("Available Internal memory: ").append(FileSizeUtils.getAvailableInternalMemory()).append('\n');
		return deviceDetails;
	}
	/**
	 * Returns the text after the last '/', so a path of "/docs/report.pdf" gives "report.pdf" and
	 * a path ending in '/' gives "".
	 */
	public static String getLastPathSegment(Uri uri) {
		if (uri == null) {
			return null;
		}
		String path = uri.getPath();
		int cut = path.lastIndexOf('/');
		if (cut != -1) {
			return path.substring(cut + 1);
		}
		return null;
	}

	/**
	 * The cache file takes the URI's last path segment as its name. The path is returned whenever
	 * the name check passes, because copyUriToFile reports no failure.
	 */
	public static String copyUriToCacheFile(Uri uri) {
		String fileName = getLastPathSegment(uri);
		if (!TextUtils.isEmpty(fileName)) {
			File externalFile = new File(Constants.Paths.getCacheDir() + File.separator + fileName);
			// Rejects names that would resolve outside the cache directory, such as "..", whose
			// canonical parent is the cache's grandparent.
			if (!isDirectChildOfParent(externalFile)) {
				return null;
			}
			copyUriToFile(CoreApplication.getAppContext(), uri, externalFile);
			return externalFile.getAbsolutePath();
		}

		return null; // fail
	}

	/**
	 * Compares the canonical parent of the file with the canonical form of its literal parent, so
	 * both ".." names and symbolic links that lead elsewhere fail. An IOException also counts as a
	 * failure.
	 */
	private static boolean isDirectChildOfParent(File file) {
		try {
			File parent = file.getAbsoluteFile().getParentFile();
			File canonicalParent = file.getCanonicalFile().getParentFile();
			return parent != null && canonicalParent != null
					&& canonicalParent.equals(parent.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Keeps "--" when the lookup throws, but the platform may itself return null when no installer
	 * is recorded.
	 */
	public static String getInstallSource() {

		Context context = CoreApplication.getAppContext();
		PackageManager pm = context.getPackageManager();
		String installerPackageName = "--";
		// Android R and later use getInstallSourceInfo, and older releases use the deprecated
		// installer query.
		String packageName = getAppPackageName();

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				installerPackageName = pm.getInstallSourceInfo(packageName).getInstallingPackageName();
			} else {
				// Deprecated, but works on older builds
				installerPackageName = pm.getInstallerPackageName(packageName);
			}
		}catch (Exception e){
			LoggerHolder.getLogger().getLogger().logError("CoreActivity checkInstallationnSource " + e.getMessage());

		}

	return installerPackageName;
}



	public static String getLibraryVersion()
	{
		String version = "V3-1.0";

		return version;
	}

	/**
	 * Reads the name back through PackageInfo; "" if the lookup fails. getFileUri uses it as the
	 * FileProvider authority.
	 */
	public static String getAppPackageName()
	{
		String packageName = "";
		try{
			Context context = CoreApplication.getAppContext();
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packageName = info.packageName;

		}catch (Exception e){

			LoggerHolder.getLogger().getLogger().logError(" getPackageName Fialed "+e.getMessage());
		}

		return packageName;
	}

	@SuppressLint("NewApi")
	public static String getRealPathFromUri(final Context context, final Uri uri) {
		Uri contentUri = uri;

		String selection = null;
		String[] selectionArgs = null;
		// Document Uris are mapped to a file path or to the matching media Uri.
		if (DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {

			// Document IDs are expected in "root:path" form. "primary:DCIM/a.jpg" maps to the
			// external storage directory plus "/DCIM/a.jpg". Other roots fall through to the
			// content query with the original URI.
			if (isExternalStorageDocument(uri)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				if ("Primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				} else if ("home".equalsIgnoreCase(split[0])) {
					// Only the display name is known here, so the path is rebuilt under the public
					// Documents directory.
					String path = queryDisplayName(context, uri, null, null);
					if (path != null) {
						Uri uriFromPath = Uri.withAppendedPath(Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
								.getAbsolutePath()), path);

						return uriFromPath.toString();
					}
					return null;
				}

			} else if (isDownloadsDocument(uri)) {

				DocumentsContract.getDocumentId(uri);

				// Likewise rebuilt from the display name under the public Downloads directory.
				String path = queryDisplayName(context, uri, null, null);

				if (path != null) {
					Uri uriFromPath = Uri.withAppendedPath(Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
							.getAbsolutePath()), path);

					return uriFromPath.toString();
				}
				return null;

			} else if (isMediaDocument(uri)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				// "image:42" switches to the Images collection and selects _id 42. An unknown type
				// keeps the original URI but still applies the _id selection.
				final String[] split = docId.split(":");
				final String type = split[0];
				if ("image".equals(type)) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}

				selection = "_id=?";
				selectionArgs = new String[]{split[1]};
			}
		}
		// Content URIs are resolved through the DATA column of the first matching row, and file
		// URIs return their path directly. Anything else gives null.
		if ("content".equalsIgnoreCase(contentUri.getScheme())) {
			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver()
						.query(contentUri, projection, selection, selectionArgs, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
			return contentUri.getPath();
		}

		return null;
	}

	/**
	 * Returns "" for a null URI. A missing cursor falls back to the URI's own path, and a null
	 * DATA value defers to getRealPathFromUri.
	 */
	public static String resolveFilePath(Uri uri) {
		if (uri == null) {
			return "";
		}
		try{
		String[] projections = {MediaStore.Images.Media.DATA};

			// This first query uses the current activity's resolver, while the fallbacks use the
			// application context.
			ContentResolver cr = CoreApplication.getActivity().getContentResolver();
		Cursor cursor = cr.query(uri, projections, null, null, null);
		if(cursor==null){
			return uri.getPath();
		}
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		String path = cursor.getString(column_index);
		if ((path == null)) {
			path = getRealPathFromUri(CoreApplication.getAppContext(), uri);
		}

		return path;

		}catch (Exception e){
			e.printStackTrace();
			return copyUriToCacheFile(uri);
		}
	}

	/**
	 * Returns the File whether or not creation succeeded. The empty string is written only when
	 * createFile reports that it created the file.
	 */
	public static File getTempFile(String localTmpFilePath) {
		File fileForIntent = new File(localTmpFilePath);

		try {
			if (FileUtils.createParentDirs(localTmpFilePath)) {
				if (FileUtils.createFile(localTmpFilePath)) {
					FileUtils.writeStringToFile(localTmpFilePath, "", false);
				}
			}
		} catch (Exception e) {
			logger.logError(" getTempFile" + e.getMessage());
		}

		return fileForIntent;
	}

	/**
	 * Both branches create the temp file as a side effect. From N onward a content URI is built,
	 * which needs a FileProvider declared with the package name as its authority.
	 */
	public static Uri getFileUri(String localTmpFilePath) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//for nougat and onwards
			return FileProvider.getUriForFile(CoreApplication.getAppContext(), getAppPackageName(),
					getTempFile(localTmpFilePath));
		}
		//for pre-nougat
		return Uri.fromFile(getTempFile(localTmpFilePath));
	}

	public static String getUrlParams() {
		AppConfig appConfig = AppConfig.getInstance();
		String urlParams = appConfig.getConfig("urlparams");
		// Missing and empty values both come back as null.
		if (urlParams == null || urlParams.isEmpty())
			return null;

		return appConfig.getConfig("urlparams");
	}

	/**
	 * Returns "" when the package lookup fails.
	 */
	public static String getVersionName(Context context) {
		PackageManager manager = context.getPackageManager();

		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Returns "" when there is no local config file, when it lacks "database_version", or when
	 * reading it fails.
	 */
	public static String getDatabaseVersion() {

		try {

			if (LoggerHolder.getLogger().getDeviceInfo().hasLocalConfigFile()) {

				JSONObject config = CommonUtils.readJsonConfigFile(LoggerHolder.getLogger().getDeviceInfo().getLocalConfigPath());
				if (config != null) {
					if (config.has("database_version")) {
						return config.getString("database_version");
					}
				}
			}
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError("isDatabseConfigAvailable Exception " + e.getMessage());
		}

		return "";
	}

	/**
	 * These three checks match the document provider authority exactly, so the uri must be
	 * non-null.
	 */
	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	/**
	 * Decodes the file, rotates it by rotateTo degrees with filtering, and writes it back as JPEG
	 * at quality 100 whatever the source format. A 4000x3000 image rotated by 90 becomes
	 * 3000x4000.
	 */
	public static boolean rotateImage(String filePath, int rotateTo) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotateTo);
		boolean isImageSaved = false;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		try {
			// If the file can't be decoded, source is null and the resulting exception makes the
			// method return false.
			Bitmap source = BitmapFactory.decodeFile(filePath, options);

			Bitmap bitmapRotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
					matrix, true);

			// The rotated image goes to a sibling ".copy" file first, so the original is deleted
			// only after compression succeeds.
			File destFile = new File(filePath + ".copy");

			FileOutputStream out = new FileOutputStream(destFile);

			String tmpFilePath = filePath;

			// True means compression succeeded; the result of the rename back to the original name
			// is not checked.
			if (bitmapRotated.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				CommonUtils.deleteRecursively(filePath);
				File tmpFile2 = new File(tmpFilePath);
				destFile.renameTo(tmpFile2);
				isImageSaved = true;
			}

		} catch (Exception e) {
			logger.logError("Utilbit convertion failed file path -" + filePath + e.getLocalizedMessage());
		}

		return isImageSaved;
	}

	/**
	 * Appends device details to the body and lets the user pick any client that handles
	 * message/rfc822. Attachments become FileProvider URIs under the package-name authority.
	 */
	public static void sendEmailWithChooser(String[] emailId, String subject, String[] attachments, String body) {
		try {
			body = body + "\n\n\n";
			body += getDeviceDetails().toString();
			Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

			// Needed because the activity is started from the application context, not from an
			// activity.
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, emailId);

			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (String file : attachments) {

				File fileIn = new File(file);
				Uri u;

				u = FileProvider.getUriForFile(CoreApplication.getAppContext(), CoreApplication.getAppContext().getPackageName(), fileIn);


				uris.add(u);
			}
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

			emailIntent.putExtra(Intent.EXTRA_TEXT, body);

			Intent chooserIntent =  Intent.createChooser(emailIntent, "Report Issue");
			chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CoreApplication.getAppContext().startActivity(chooserIntent);
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError("database Dump creation Fialed " + e.getMessage());
		}
	}

	/**
	 * Null subject, body and attachments are normalised, and a call with no recipients does
	 * nothing.
	 */
	public static void sendEmailViaGmail(String[] recipients, String subject, String[] attachments, String messageBody) {

		if (recipients == null || recipients.length == 0) {
			return;
		}
		if (subject == null) {
			subject = "";
		}
		if (messageBody == null) {
			messageBody = "";
		}

		if (attachments == null || attachments.length == 0) {
			attachments = new String[0];
		}

		Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("text/plain");
		// Find the gmail app, if it is installed.
		PackageManager pm = CoreApplication.getAppContext().getPackageManager();
		List<ResolveInfo> infos = pm.queryIntentActivities(emailIntent, 0);

		ResolveInfo chosen = null;

		// The last matching handler wins, matched by a package ending in ".gm" or a class name
		// containing "gmail".
		for (ResolveInfo info : infos) {
			if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
				chosen = info;
			}
		}

		// Without a match, the chooser path sends the mail instead, and it adds device details
		// that the direct path does not.
		if (chosen == null) {
			LoggerHolder.getLogger().getLogger().logInfo("GMAIL App not found.");
			sendEmailWithChooser(recipients, subject, attachments, messageBody);

			return;
		}
		// Targets the chosen activity explicitly. Unlike the chooser path, exceptions here reach
		// the caller.
		emailIntent.setClassName(chosen.activityInfo.packageName, chosen.activityInfo.name);
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String file : attachments) {

			File fileIn = new File(file);
			Uri u;

			u = FileProvider.getUriForFile(CoreApplication.getAppContext(), CoreApplication.getAppContext().getPackageName(), fileIn);

			uris.add(u);
		}
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		emailIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
		CoreApplication.getAppContext().startActivity(emailIntent);
	}

	/**
	 * Needs the browser shell activity to exist and to be a BrowserShell, because YES casts it to
	 * reload its URL; NO only dismisses.
	 */
	public static void showDialog(String title, String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(BrowserShell.getBorwserShellActivity());
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				((BrowserShell)BrowserShell.getBorwserShellActivity()).loadUrl();
				dialog.dismiss();
			}
		});

		alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialog.create().show();
	}

	/**
	 * Posts the install once per session store. The flag is set only on a "200" status, so failed
	 * attempts are retried on the next call.
	 */
	public static void updateInstallCount() {

		try {


			String device_id = LoggerHolder.getLogger().getDeviceInfo().getDeviceId();
			String status = LoggerHolder.getLogger().getSession().getSetting("update_installcount");
			String installSource = getInstallSource();

			if (CommonUtils.isEmptyString(status)) {
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("device_id", device_id);
				dataJSON.put("source", installSource);
				String siUrl = Constants.ApiUrls.INSTALL_COUNT_URL;

				// A single-quoted request descriptor for PostTask, carrying the JSON payload, the
				// target URL and method post, with the dialog disabled and no callback.
				String requestStr = "{'data' : '" + dataJSON + "' , 'message' : '', 'url' : '" + siUrl + "', 'localurl' : '', 'method' : 'post', 'showdialog' : 'false' , callback : '' }";

				// get() waits for the task's result, so the calling thread blocks until the post
				// finishes.
				String p = (String) new PostTask(BrowserShell.getBorwserShellActivity()).execute(requestStr).get();



				JSONObject responseJSON = new JSONObject(p);
				String responseStatus = responseJSON.getString("status");
				if (responseStatus.equals("200")) {

					LoggerHolder.getLogger().getSession().setValue("update_installcount", "true");
				}
			}

		} catch (Exception e) {

			LoggerHolder.getLogger().getLogger().logError("CoreActivity updateInstallCount " + e.getMessage());
		}

	}
	/**
	 * Fire and forget: the task is started without waiting for or checking its result.
	 */
	public static void reportStatus(String status) {
		try {
			String appId = LoggerHolder.getLogger().getSession().getUserId();

			JSONObject dataJSON = new JSONObject();
			dataJSON.put("uid", appId);
			dataJSON.put("status", status);

			String siUrl = Constants.ApiUrls.STATUS_URL;

			String requestStr = "{'data' : '" + dataJSON.toString() + "' , 'message' : '', 'url' : '" + siUrl + "', 'localurl' : '', 'method' : 'post', 'showdialog' : 'false' , callback : '' }";

			new PostTask(BrowserShell.getBorwserShellActivity()).execute(requestStr);

		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
