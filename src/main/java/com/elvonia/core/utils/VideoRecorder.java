package com.elvonia.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

import app.tools.AppUtils;
import files.FileUtils;

/**
 * Records a video to the path given as extra "filepath". The device's camera is not rebuilt here:
 * the recording is handed to the device's camera app (ACTION_VIDEO_CAPTURE, output through the
 * app's FileProvider); the activity then closes with that result and the same "filepath" extra.
 */
public class VideoRecorder extends Activity {

    private static final int RECORD_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String filePath = getIntent().getStringExtra("filepath");
        // The camera app writes straight into this file, so its folder has to exist before the
        // recording starts.
        FileUtils.createParentDirs(filePath);
        // The URI's authority is the app package name, so the FileProvider must be declared under
        // that authority. The write grant lets the camera app write through this content URI.
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, AppUtils.getAppPackageName(), new File(filePath)))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(capture, RECORD_VIDEO);
        } catch (ActivityNotFoundException e) {
            // When no app can record video, the caller gets a cancelled result instead of an
            // error.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera's own data intent can be null, so the path is copied from the launching
        // intent. The result code is passed on unchanged.
        setResult(resultCode, new Intent().putExtra("filepath", getIntent().getStringExtra("filepath")));
        finish();
    }
}
