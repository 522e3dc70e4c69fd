/*
 * Records a voice clip from the microphone into a timestamped file under the configured document
 * root, lets the user play it back, and hands the file path back to the activity that started it.
 * The record and play buttons each toggle on their own label text and disable the other controls
 * while busy. The done button or the back key returns the result. The field filepath is the shared
 * state: startRecording sets it, startPlaying reads it, and doneButtonClick and onBackPressed put
 * it in the result intent.
 */
package com.elvonia.core.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvonia.core.CoreApplication;
import com.elvonia.core.DrawableIds2;
import com.elvonia.core.LayoutRes;
import com.elvonia.core.ResourceIds;
import com.elvonia.core.StringResources;

import files.FileUtils;
import files.LoggerHolder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.config.AppConfig;
import app.config.Logger;

import app.permission.PermissionHelper;

import app.tools.LocaleHelper;

public class VoiceRecorder extends Activity implements OnClickListener, OnCompletionListener{
	
        
        private static Logger log = LoggerHolder.getLogger().getLogger();
        
        /**
         * Builds a fresh path of the form documentroot/VoiceRecorder/RECORDING_stamp.mp3 and
         * creates its parent directories so the recorder can open the file.
         */
        private String getOutputFile() {
          
            // On API 23 and above this asks for storage permission if it is missing; its return
            // value is not used here.
            isStoragePermissionGranted();
	    // The pattern yields 8 date digits, an underscore and 9 time digits down to milliseconds,
	    // so names sort in recording order and two takes collide only within the same millisecond.
	    // Locale.US keeps the digits ASCII whatever the device language.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US);
            String dir = AppConfig.getInstance().getConfig("documentroot")+ "/VoiceRecorder/";
    
            String currentDateandTime = sdf.format(new Date());
            String fileName = dir + "RECORDING_" + currentDateandTime + ".mp3";
		
            FileUtils.createParentDirs(fileName);
            return fileName;
        }

    Uri audioFileUri;


    private MediaRecorder recorder = null;
    private MediaPlayer player = null;
    Button recordButton;
    Button playbutton;
    Button doneButton,createRecording,playRecording;
    public static int RECORD_REQUEST = 0;
    String filepath;


    @Override
    public void onCompletion(MediaPlayer player) {

    }

    /**
     * Shows recorder errors as a short toast with the platform's what and extra codes;
     * startRecording attaches it to each new recorder.
     */
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            Toast.makeText(CoreApplication.getAppContext(), "Error: " + what + ", " + extra, Toast.LENGTH_SHORT).show();
        }
    };

    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
        }
    };



    /**
     * Plays the file at filepath, which must already hold a finished recording. When playback
     * ends, the listener clicks the play button, whose label then reads stop, so playButtonClick
     * takes its stop branch, restores the UI and releases the player.
     */
    private void startPlaying() {

        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                playbutton.performClick();

            }
        });
        try {
            player.setDataSource(filepath);
	    player.prepare();
            player.start();
        } catch (IOException e) {
            log.logError("Audio Recorder Audio Player Failed"+e.getMessage());
        }
    }


    private void startRecording() {
        // Each call picks a new file, so recording again replaces filepath and the earlier take is
        // no longer returned.
        filepath=getOutputFile();
        recorder = new MediaRecorder();
        recorder.setAudioChannels(2);
        // MediaRecorder needs the source before the output format, and the format before the
        // encoder and output file; calling them in another order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 64000 bit/s is 8000 bytes per second, so one minute of audio takes about 480 KB before
        // container overhead.
        recorder.setAudioEncodingBitRate(64000);
        recorder.setAudioSamplingRate(16000);
        recorder.setOutputFile(filepath);
        recorder.setOnErrorListener(errorListener);
        recorder.setOnInfoListener(infoListener);

        // Click handlers already run on the UI thread, where runOnUiThread runs the block at once,
        // so prepare and start happen before startRecording returns. A failure is only logged, and
        // the recorder field stays set so stopRecording still releases it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    recorder.prepare();
                    recorder.start();
                } catch (IllegalStateException e) {
                    log.logError("Audio Recorder Audio Recorder Failed"+e.getMessage());
                } catch (IOException e) {
                    log.logError("Audio Recorder Audio Recorder Failed"+e.getMessage());
                }


            }
        });

    }
    private void stopPlaying(){
        // Does nothing when no player exists; nulling the field after release marks playback as
        // stopped.
        if (player!=null){
            player.release();
            player = null;
        }

    }
    private void stopRecording(){
        if(recorder!=null){
            try {
                // stop throws a RuntimeException when no valid audio was captured, for example
                // when it follows start almost at once. The exception is swallowed so that release
                // still runs and the field is cleared.
                recorder.stop();
            }catch (RuntimeException ignored){

            }

            recorder.release();
            recorder = null;
        }
    }


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(LayoutRes.audiorecoder);
        LocaleHelper.applySavedLanguage(this);
	// Keeps the activity open on touches outside its window, so a stray tap does not close the
	// screen mid-recording.
	setFinishOnTouchOutside(false);
        
        playbutton = (Button)findViewById(ResourceIds.play_stop);
        recordButton = (Button)findViewById(ResourceIds.record_stop);
        doneButton = (Button)findViewById(ResourceIds.cancel_done);

	// Asks for microphone access with request code 1 if it is not yet held; the screen is built
	// either way.
	if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.RECORD_AUDIO)
			!= PackageManager.PERMISSION_GRANTED) {
		ActivityCompat.requestPermissions(this,
		new String[]{Manifest.permission.RECORD_AUDIO}, 1);
	}
		
        playbutton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
               playButtonClick(v);
            }
        });
        recordButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
               recordButtonClick(v);

            }
        });
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doneButtonClick(v);
            }
        });

    }
    public void playButtonClick(View v){
        
        Button playButton = (Button) v;
       
        // The branch follows the label: one containing "Play" means playback is idle, and any
        // other label, such as the stop label set below, means it is running.
        if (playButton.getText().toString().contains("Play")) {
            ImageView imageView = ((ImageView)findViewById(ResourceIds.mic_image));
            imageView.setImageResource(DrawableIds2.speaker);
            ((TextView)findViewById(ResourceIds.recordingText)).setText(StringResources.playing);
            recordButton.setEnabled(false);
            // View.findViewById returns the view itself when the id matches, so this disables the
            // done button.
            doneButton.findViewById(ResourceIds.cancel_done).setEnabled(false);
            playButton.setText(StringResources.stop);
            startPlaying();
        } else {
            ImageView imageView = ((ImageView)findViewById(ResourceIds.mic_image));
            imageView.setImageResource(DrawableIds2.audio_recording_stopped);
            ((TextView)findViewById(ResourceIds.recordingText)).setText(StringResources.playing_done);
            recordButton.setEnabled(true);
            doneButton.setEnabled(true);
            playButton.setText(StringResources.play);
            stopPlaying();
        }


    }
    public void recordButtonClick(View v){
        


        Button recordButton = (Button) v;


        // This is the same label-driven toggle as playback: a label containing "Record" starts a
        // take, and any other label stops it. Play and done stay disabled while recording so the
        // file is not read or returned half written.
        if (recordButton.getText().toString().contains("Record")) {
            playbutton.setEnabled(false);
            doneButton.setText(StringResources.done);
            doneButton.setEnabled(false);
            startRecording();
            ((TextView)findViewById(ResourceIds.recordingText)).setText(StringResources.recording);
            ImageView imageView = ((ImageView)findViewById(ResourceIds.mic_image));
            imageView.setImageResource(DrawableIds2.audio_recording_started);
            recordButton.setText(StringResources.stop);
        } else {
            ((TextView)findViewById(ResourceIds.recordingText)).setText(StringResources.recording_done);
            // Stopping finalizes the file before play and done are enabled again.
            stopRecording();
            playbutton.setEnabled(true);
            doneButton.setEnabled(true);
            ImageView imageView = ((ImageView)findViewById(ResourceIds.mic_image));
            imageView.setImageResource(DrawableIds2.audio_recording_stopped);
            recordButton.setText(StringResources.record);
        }

		
    }
	
    public void doneButtonClick(View v) {

	
	// A result is set only when this screen was started for a result by an activity in this app's
	// own package. Otherwise it just finishes and the result stays RESULT_CANCELED.
	if(getCallingActivity() != null){
		if( getCallingActivity().getPackageName().equals(CoreApplication.getAppContext().getPackageName()) ) {

			// The launching intent is reused as the result, and setFlags replaces its earlier
			// flags with the read-grant flag. Without a recording no filepath extra is added, yet
			// RESULT_OK is still sent.
			final Intent filesIntent = getIntent();
			filesIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			if(filepath != null) {
				filesIntent.putExtra("filepath", filepath);
			}else{
			    filepath = null;
			}

			// When this activity is embedded in a parent, the result is set on the parent so it
			// reaches the caller.
			if (getParent() == null) {
				setResult(Activity.RESULT_OK, filesIntent);
			} else {
				getParent().setResult(Activity.RESULT_OK, filesIntent);
			}
		}
    }

	finish();
    }
    /**
     * Returns false while a request is pending; the grant arrives asynchronously, so a true answer
     * comes only on a later call.
     */
    public  boolean isStoragePermissionGranted() {

        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                PermissionHelper.requestStoragePermission();
                return false;

            }
        }
        else { //permission is automatically granted on sdk<23 upon installation

            return true;}
    }


    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed() finishes the activity, because
        // finishing takes the result that is set at that moment.
        stopRecording();
        
	// Without a recording no result is set, so the caller sees a cancel.
	if(getCallingActivity() != null && filepath != null)
	    if( getCallingActivity().getPackageName().equals(CoreApplication.getAppContext().getPackageName())  ){
	    	// Any running recording has just been stopped, so the returned path points to a
	    	// finalized file.
	    	final Intent filesIntent = getIntent();
	    	filesIntent.putExtra("filepath", filepath);
	    	filesIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    
	    	setResult(Activity.RESULT_OK, filesIntent);
	    }
	
	super.onBackPressed();
	finish();
    }
    @Override
    public void onClick(View v) {

    }
}
