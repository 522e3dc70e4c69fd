/*
 * Checks and requests Android runtime permissions on the activity that CoreApplication holds. Each
 * public request method builds a PermissionRequest from a title, a message, an icon and one or
 * more permissions, then hands it to requestWithRationale with request code 1. On API 23 and up,
 * requestWithRationale does nothing when every permission is already granted. Otherwise it either
 * asks the system for each permission in turn, or shows a PermissionRequestDialog whose callback
 * does that. Which path it takes depends on whether the request has a message and an icon, and on
 * an AppConfig flag. Permission results this instance receives are passed on to the current
 * activity.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.config.AppConfig;
import app.dialog.PermissionRequestDialog;

import com.elvonia.core.CoreApplication;
import com.elvonia.core.DrawableIds2;
import com.elvonia.core.StringResources;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper implements ActivityCompat.OnRequestPermissionsResultCallback {

  private static final List<String> permissionNames = new ArrayList<>();

  /**
   * Answers for the activity currently held by CoreApplication, so it needs that activity to be
   * set before it is called.
   */
  public static boolean isPermissionGranted(String permission) {

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      if (CoreApplication.getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
        new StringBuilder().append(permission).append(" Permission is granted");
        return true;
      } else {
        new StringBuilder().append(permission).append(" Permission is revoked");
        return false;
      }
    } else { //permission is automatically granted on sdk<23 upon installation
      return true;
    }
  }

  // Requests each permission of the request separately
  private static void requestEachPermission(PermissionRequest permissionRequest, Activity activity, int requestCode) {
    // Each call asks for a single permission and reuses the same requestCode, so a result can be
    // matched to its permission only through the permissions array, not through the code.
    for (String permission : permissionRequest.getPermissions()) {
      ActivityCompat.requestPermissions(
        activity,
        new String[] { permission },
        requestCode
      );
    }
  }

  public static void requestCameraPermission() {
    Context context = CoreApplication.getActivity();

    // Fetches the resources from the running activity, so the title and text below come out in
    // that activity's current locale.
    new StringBuilder().append("requestCameraPermissions ").append(context.getResources().getConfiguration().locale);
    PermissionRequest permissionRequest =
            new PermissionRequest(
                    context.getResources().getString(StringResources.camera_permission),
                    context.getResources().getString(StringResources.camera_permission_request_text),
                    DrawableIds2.camera,
                    Manifest.permission.CAMERA
            );
    // Request code 1 is shared by every request method here.
    requestWithRationale(CoreApplication.getActivity(), permissionRequest, 1);
  }

  public static void requestAccountPermission() {
    // GET_ACCOUNTS reuses the phone title, text and icon rather than having its own.
    Context context = CoreApplication.getActivity();
    PermissionRequest permissionRequest = new PermissionRequest(
            context.getResources().getString(StringResources.phone_permission),
            context.getResources().getString(StringResources.phone_permission_request_text),
            DrawableIds2.phone,
            Manifest.permission.GET_ACCOUNTS
    );
    requestWithRationale(CoreApplication.getActivity(), permissionRequest, 1);
  }

  public static void requestNotificationPermission() {
    // This constructor leaves the message null and the icon 0, so requestWithRationale skips the
    // dialog and asks the system directly.
    PermissionRequest permissionRequest = new PermissionRequest(Manifest.permission.POST_NOTIFICATIONS);
    requestWithRationale(CoreApplication.getActivity(), permissionRequest, 1);
  }

  /**
   * Requests only when at least one permission is missing; below API 23 it does nothing.
   */
  private static void requestWithRationale(Activity activity, PermissionRequest permissionRequest, int requestCode) {

    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
      return;
    }

    // Becomes true at the first permission that is not granted. For example, with CAMERA already
    // granted, denied stays false and the method returns without prompting.
    boolean denied = false;
    for (String permission: permissionRequest.getPermissions()) {
      if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
        denied = true;
        break;
      }
    }
    if (!denied) { //no permission denied
      return;
    }

    // Without a message or an icon there is nothing for the dialog to show, so each permission
    // goes straight to the system prompt.
    if (permissionRequest.getMessage() == null || permissionRequest.getIcon() == 0) {
      for (String permission : permissionRequest.getPermissions()) {
        ActivityCompat.requestPermissions(
                activity,
                new String[]{permission},
                requestCode
        );
      }
    } else {
      // Only the value "false", in any letter case, turns off the custom dialog; any other value
      // shows it.
      if (
        AppConfig.getInstance().getConfig("show_custom_permission_dailog").equalsIgnoreCase("false")
      ) {
        for (String permission : permissionRequest.getPermissions()) {
          ActivityCompat.requestPermissions(
                  activity,
                  new String[]{permission},
                  1
          );
        }
      } else {
        PermissionRequestDialog permissionRequestDialog = new PermissionRequestDialog(activity, permissionRequest);

        // The system prompts are deferred until the dialog fires this callback, and then each
        // permission is requested one at a time.
        permissionRequestDialog.setCallback(() ->
          requestEachPermission(
            permissionRequest,
            activity,
            requestCode
          )
        );

        permissionRequestDialog.show();
      }
    }
  }

  public static void requestCallPhonePermission() {
    Context context = CoreApplication.getActivity();
    // CALL_PHONE uses the same phone title, text and icon as the accounts request.
    PermissionRequest permissionRequest = new PermissionRequest(
            context.getResources().getString(StringResources.phone_permission),
            context.getResources().getString(StringResources.phone_permission_request_text),
            DrawableIds2.phone,
            Manifest.permission.CALL_PHONE
    );
    requestWithRationale(CoreApplication.getActivity(), permissionRequest, 1);
  }

  public static void requestStoragePermission() {
      Context context = CoreApplication.getActivity();
    PermissionRequest permissionRequest = new PermissionRequest(
            context.getResources().getString(StringResources.storage_permission),
            context.getResources().getString(StringResources.storage_permission_request_text),
            DrawableIds2.files,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
    );
    requestWithRationale(CoreApplication.getActivity(), permissionRequest, 1);
  }

  private static List<PermissionRequest> requests = new ArrayList<>();

  /**
   * Every request above is made on the running activity, so its results belong to that activity
   * (which re-runs the page call waiting for them); they are handed on to it.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Results are forwarded only when the current activity implements the callback; otherwise they
    // are dropped.
    Activity activity = CoreApplication.getActivity();
    if (activity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
      ((ActivityCompat.OnRequestPermissionsResultCallback) activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

}
