/*
 * Shows a live camera preview on a SurfaceView and writes one captured picture to a file path
 * taken from the "file_path" intent extra, or a default path when it is absent. The shared camera
 * field is opened in surfaceCreated, sized and started in surfaceChanged, stopped in
 * surfaceDestroyed and released in onPause. takePicture writes the JPEG bytes to the path and
 * finishes with RESULT_OK. Pausing while no file exists at the path finishes with RESULT_CANCELED
 * instead.
 */
package com.elvonia.core.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.elvonia.core.LayoutRes;
import com.elvonia.core.ResourceIds;

import files.LoggerHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.config.Constants;
import app.config.FileManager;
import app.config.Logger;

import app.tools.LocaleHelper;

public class CameraActivity extends Activity implements View.OnTouchListener{
    private static Logger logger = LoggerHolder.getLogger().getLogger() ;
    /**
     * Null whenever no camera is open; the surface callbacks, onPause and takePicture all read and
     * replace it.
     */
    Camera camera = null;
    /**
     * The capture destination; onPause also checks it to decide whether the activity was
     * cancelled.
     */
    String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super. onCreate(savedInstanceState);
        setContentView(LayoutRes.camera_activity);
        LocaleHelper.applySavedLanguage(this);
        this. filePath = this.getIntent().getStringExtra("file_path") ;
        if (this. filePath == null) this. filePath = Constants.Defaults.defaultFilePath;
        logger.logInfo("image file path -"+this.filePath);
        addSurfaceCallback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        // Runs after the camera is released, so a pause before any picture is saved ends the
        // activity as cancelled, while a file already at the path keeps it open.
        if(!FileManager.isFileExists(filePath) ){
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The surface callback is added once: it opens the camera whenever the surface is created,
     * including after a pause.
     */
    private void addSurfaceCallback() {
        SurfaceHolder surfaceHolder = ((SurfaceView)
                findViewById(ResourceIds.camera_surface)).getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                // Requests a preview size equal to the surface size, e.g. 1080x1920. If that
                // throws, the catch block reopens the camera and starts the preview with its
                // default parameters.
                try {
                    Camera.Parameters params = camera.getParameters();
                    params.setPreviewSize(width, height);
                    camera.setParameters(params);
                    camera.startPreview();
                } catch (Exception e) {
                    getLogger().logError("camera service set parameters failed"+e.getLocalizedMessage());
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    camera = Camera.open();
                    try {
                        camera.setPreviewDisplay(holder);
                        camera.startPreview();
                    } catch (IOException e1) { e1.printStackTrace(); }
                }
            }
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Opens the camera on every surface creation, including after onPause released it;
                // the preview itself starts later in surfaceChanged.
                camera = Camera.open();
                try {
                    camera.setPreviewDisplay(holder);
                } catch (IOException e) { e.printStackTrace(); }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only stops the preview; the camera is released in onPause.
                if (camera != null) camera.stopPreview();
            }
        });

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
    /**
     * Does nothing while no camera is open; the view stays disabled until the picture callback
     * runs, which blocks a second capture.
     */
    public void takePicture(final View view) {
        if (camera != null) {
            view.setEnabled(false);
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {

                    try {
                        File file = new File(filePath) ;
                        logger.logInfo(" image taken "+filePath);
                        if(!file.exists()){
                            // Takes the parent directory as everything before the last "/", e.g.
                            // "/data/pics/a.jpg" gives "/data/pics".
                            File parent = new File(filePath.substring(0,filePath.lastIndexOf("/"))) ;
                            if(parent.mkdirs()){
                                logger.logInfo("file directory created"+parent.getAbsolutePath());
                            }
                        }
                        FileOutputStream outStream = new FileOutputStream(filePath);
                        outStream.write(data);
                        outStream.flush();
                        outStream.close();
                    } catch (FileNotFoundException e) {
                        getLogger().logError(e.getLocalizedMessage());
                    } catch (IOException e) {
                        getLogger().logError(e.getLocalizedMessage());
                    }finally {
                        view.setEnabled(true);
                        setResult(RESULT_OK);
                        finish();
                    }
                }});
        }}

    /**
     * Lets the anonymous callbacks reach the shared static logger.
     */
    static Logger getLogger(){ return logger; }
}
