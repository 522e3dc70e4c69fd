/*
 * Shows a bottom sheet of media sources (audio recorder, video capture, document picker, gallery
 * chooser and camera). On a tap it launches the matching activity for a result from the host
 * Activity and then dismisses itself. The mediaType passed in hides the tiles that do not fit the
 * requested kind. Each launcher first checks runtime permissions; when one is missing, it requests
 * it with code 1 and returns with the dialog still open, so the user must tap again after
 * granting. Results return under codes 13 (gallery and documents), 16 (audio), 17 (video) and 18
 * (camera).
 */
package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvonia.core.CoreApplication;
import com.elvonia.core.LayoutRes;
import com.elvonia.core.ResourceIds;
import com.elvonia.core.activity.VoiceRecorder;
import com.elvonia.core.webshell.CustomWebView;

import java.io.File;

import app.tools.AppUtils;
import app.tools.LocaleHelper;
import files.LoggerHolder;

public class MediaPickerDialog extends Dialog {

    private static final String TAG = MediaPickerDialog.class.getSimpleName();

    /**
     * Must be an Activity, because every launcher casts it to start activities and to request
     * permissions.
     */
    private final Context context;
    private ImageView audioView;
    private ImageView videoView;
    private ImageView fileExplorerView;
    private ImageView galleryView;
    private ImageView cameraView;
    /**
     * Target URI of the most recent camera photo. It is public and static, so it outlives this
     * dialog and holds the value from the latest camera tap.
     */
    public static Uri capturedImageUri = null;
    /**
     * Compared against "audio", "video" and "image"; any other string leaves every tile visible,
     * and null throws in initViews.
     */
    private String mediaType;

    public MediaPickerDialog(Context context, String type) {
        super(context, android.R.style.Theme_Material_Dialog_Alert);
        this.context = context;
        this.mediaType = type;
        initViews();
    }

    private void initViews() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(LayoutRes.fileexplorerdialog);

        LocaleHelper.applySavedLanguage(CoreApplication.getActivity());

        audioView = (ImageView) findViewById(ResourceIds.audioview);
        videoView = (ImageView) findViewById(ResourceIds.videoview);
        fileExplorerView = (ImageView) findViewById(ResourceIds.fileexplorerview);
        galleryView = (ImageView) findViewById(ResourceIds.galleryview);
        cameraView = (ImageView) findViewById(ResourceIds.cameraview);

        LinearLayout audioLayout = (LinearLayout) findViewById(ResourceIds.audio_view_container);
        LinearLayout videoLayout = (LinearLayout) findViewById(ResourceIds.video_view_container);
        LinearLayout fileExplorerLayout = (LinearLayout) findViewById(ResourceIds.fileexplorer_view_container);
        LinearLayout galleryLayout = (LinearLayout) findViewById(ResourceIds.gallery_view_container);
        LinearLayout cameraViewLayout = (LinearLayout) findViewById(ResourceIds.camera_view);

        TextView videoText = (TextView) findViewById(ResourceIds.videoviewtext);
        TextView audioViewText = (TextView) findViewById(ResourceIds.audioviewtext);

        if (mediaType.equals("audio")) {
            videoLayout.setVisibility(View.GONE);
            galleryLayout.setVisibility(View.GONE);
        }
        if (mediaType.equals("video")) {
            audioLayout.setVisibility(View.GONE);
            galleryLayout.setVisibility(View.GONE);
        }
        if (mediaType.equals("image")) {
            audioLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
        }

        // Outside taps do not close it, so it goes away only through a choice, a back press or
        // code.
        this.setCanceledOnTouchOutside(false);

        audioView.setOnClickListener(this::onAudioClick);

        videoView.setOnClickListener(this::onVideoClick);

        fileExplorerView.setOnClickListener(this::onFileClick);

        // This listener is on the whole gallery container rather than on the icon, so a tap
        // anywhere in the container counts.
        galleryLayout.setOnClickListener(v -> onGalleryClick(v));

        cameraView.setOnClickListener(v -> onCameraClick(v));

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Anchors the dialog at the bottom of the screen and turns off the dimming behind it.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
    }

    /**
     * Sends the camera app a fresh file in public DCIM/Camera to write the photo to, with the
     * result reported under code 18. Exceptions are only logged.
     */
    private void onCameraClick(View view) {
        try {
            // On API 33 and up only CAMERA is checked. Below that, WRITE_EXTERNAL_STORAGE is
            // requested first and CAMERA on a later tap, one permission per tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if ((ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA},
                            1);
                    return;
                }
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // If no app handles the capture intent, nothing starts, but the dialog is still
                // dismissed below.
                if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File store = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM), "Camera");
                    // Named from the current time in milliseconds, as IMG_<millis>.jpg, so taps in
                    // different milliseconds get different files.
                    File photo = new File(store + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
                    if (!store.exists()) {
                        // The folder is created before its URI is handed to the camera app through
                        // EXTRA_OUTPUT.
                        store.mkdirs();
                    }
                    // Stored before launching, so the URI of the requested file is still held when
                    // the result arrives.
                    capturedImageUri = AppUtils.getFileUri(photo.getAbsolutePath());
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                    ((Activity) this.context).startActivityForResult(takePictureIntent, 18);
                }
                if (isShowing()) {
                    dismiss();
                }

            } else {
                if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                    return;
                } else if ((ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA},
                            1);
                    return;
                }
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File store = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM), "Camera");
                    File photo = new File(store + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
                    if (!store.exists()) {
                        store.mkdirs();
                    }
                    // Same file naming, URI storage and launch as in the API 33 branch.
                    capturedImageUri = AppUtils.getFileUri(photo.getAbsolutePath());
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                    ((Activity) this.context).startActivityForResult(takePictureIntent, 18);
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " onCameraClick " + e.getLocalizedMessage());
        }
    }

    private void onGalleryClick(View view) {
        Intent intent = new Intent();
        // Any MIME type is accepted here, whatever mediaType says; the chooser titled "Select
        // Picture" lists the apps that can serve the request.
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        ((Activity) this.context).startActivityForResult(
                Intent.createChooser(intent, "Select Picture"), 13);
        // The isShowing check avoids a second dismiss when the dialog is already closed.
        if (isShowing()) {
            dismiss();
        }

    }

    public void onAudioClick(View view) {
        System.out.println("test");
        // 33 is the TIRAMISU level checked in onCameraClick. From that level only RECORD_AUDIO is
        // needed; below it, storage permission is requested first.
        if (Build.VERSION.SDK_INT >= 33) {
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO},
                        1);
                return;
            }
            // Recording happens in the app's own VoiceRecorder activity, whose result comes back
            // under code 16.
            Intent audioIntent = new Intent(context, VoiceRecorder.class);
            audioIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            audioIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ((Activity) context).startActivityForResult(audioIntent, 16);

            if (isShowing()) {
                dismiss();
            }
        } else {
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                return;

            } else if ((ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO},
                        1);
                return;
            }
            Intent audioIntent = new Intent(context, VoiceRecorder.class);
            audioIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            audioIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ((Activity) context).startActivityForResult(audioIntent, 16);

            if (isShowing()) {
                dismiss();
            }
        }
    }

    public void onFileClick(View view) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        String type = mediaType.equalsIgnoreCase("audio") ? "audio/*" :
                (mediaType.equalsIgnoreCase("video") ? "video/*" :
                        (mediaType.equalsIgnoreCase("image") ? "image/*" : "*/*"));
        intent.setType(type);
        // CATEGORY_OPENABLE limits the results to documents that can be opened as streams, and
        // EXTRA_LOCAL_ONLY asks for items on the device.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        ((Activity) this.context)
                .startActivityForResult(
                        intent, 13);

        if (isShowing()) {
            dismiss();
        }
    }

    public void onVideoClick(View view) {
        System.out.println("test");
        // Same permission split as onAudioClick, with CAMERA in place of RECORD_AUDIO.
        if (Build.VERSION.SDK_INT >= 33) {
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA},
                        1);
                return;
            }
            // No output URI is set, so the capturing app chooses where the video is stored.
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ((Activity) context).startActivityForResult(intent, 17);

            if (isShowing()) {
                dismiss();
            }
        } else {
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                return;
            } else if ((ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA},
                        1);
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ((Activity) context).startActivityForResult(intent, 17);
            if (isShowing()) {
                dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A back press reports RESULT_CANCELED with an empty intent to the current activity, or to
        // its parent when it has one.
        Intent intent = new Intent();
        ((CoreApplication.getActivity().getParent() == null) ? CoreApplication.getActivity() : CoreApplication.getActivity().getParent()).setResult(Activity.RESULT_CANCELED, intent);
        // A pending web file chooser callback receives null, meaning nothing was chosen. Both
        // upload fields are then cleared, so the callback is not answered twice.
        if (CustomWebView.mUploadMessageArray != null) {
            CustomWebView.mUploadMessageArray.onReceiveValue(null);
            CustomWebView.mUploadMessageArray = null;
            CustomWebView.mUploadMessage = null;
        }
        super.onBackPressed();
    }
}
