/*
 * Presents a dialog that records microphone audio to the file path passed in its arguments, plays
 * that file back, and lets the user close it. Each button's current label decides what a click
 * does: "Record"/"Stop" and "Play"/"Stop" labels flip with each click and select the matching
 * branch. The recorder and player fields hold the active MediaRecorder and MediaPlayer and are
 * null when idle; the release methods free them when a recording or playback stops and again when
 * the dialog is dismissed. Closing the dialog goes through the host activity's toggleAudioManager,
 * which expects the host to be a BrowserShell.
 */
package app.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvonia.core.CoreApplication;
import com.elvonia.core.DrawableIds2;
import com.elvonia.core.LayoutRes;
import com.elvonia.core.ResourceIds;
import com.elvonia.core.webshell.BrowserShell;

import java.io.File;
import java.io.IOException;

import app.config.Logger;
import files.LoggerHolder;

public class  AudioRecorderDialog extends DialogFragment {
    /**
     * Static, so every instance of this dialog writes to the same logger.
     */
    private static Logger logger = LoggerHolder.getLogger().getLogger();
    /**
     * Lets the anonymous Runnable in startRecording reach the logger through a static call.
     */
    static Logger getLogger(){return logger;}
    Button recordButton;
    Button playButton;
    Button doneButton;
    String filePath;
    private MediaRecorder recorder = null;
    private MediaPlayer player = null;
    /**
     * Shows the raw MediaRecorder error codes to the user in a short toast; the recorder itself is
     * not released here.
     */
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            Toast.makeText(getActivity(), "Error: " + what + ", " + extra,
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Registered on each new recorder but ignores every info event.
     */
    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
        }
    };
    /**
     * The null check in recordButtonClick uses this to tell whether startRecording's prepare and
     * start succeeded.
     */
    static MediaRecorder getRecorder(AudioRecorderDialog dlg) {return dlg.recorder;}

    /**
     * A new MediaPlayer is created on each call; if the data source cannot be read the IOException
     * is only logged and the unprepared player stays assigned until the stop branch of
     * playButtonClick or onDismiss releases it.
     */
    private void startPlayback() {
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // During playback the play button reads "Stop", so this simulated click runs the
                // stop branch: it restores the UI and releases the player when the file ends.
                playButton.performClick();
            }
        });
        try {
            player.setDataSource(filePath);
            player.prepare();
            player.start();
        } catch (IOException e) {
            logger.logError("Audio Recorder Audio Player Failed" + e.getMessage());
        }
    }

    /**
     * MediaRecorder requires this order: audio source before output format, and output format
     * before encoder and output file.
     */
    private void startRecording() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(filePath);

        recorder.setOnErrorListener(errorListener);
        recorder.setOnInfoListener(infoListener);
        // Prepare and start run on the UI thread (at once when called from it); on failure the
        // recorder is released and left null.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    getRecorder(AudioRecorderDialog.this).prepare();
                    getRecorder(AudioRecorderDialog.this).start();
                } catch (IllegalStateException e) {
                    getLogger().logError("Audio Recorder Audio Recorder Failed" + e.getMessage());
                    releaseRecorder();
                } catch (IOException e) {
                    getLogger().logError("Audio Recorder Audio Recorder Failed" + e.getMessage());
                    releaseRecorder();
                }
            }
        });
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * stop() is called before release(); MediaRecorder throws from stop() if the recorder was
     * never started; that failure is logged and release() still runs.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                logger.logError("Audio Recorder stop failed" + e.getMessage());
            }
            recorder.release();
            // Nulling the field makes a second call a no-op and is how recordButtonClick detects
            // that recording failed to start.
            recorder = null;
        }
    } // void releaseRecorder()

    /**
     * The cast throws ClassCastException if the host activity is not a BrowserShell.
     */
    public void doneButtonClick (View view){
        ((BrowserShell)getActivity()).toggleAudioManager("Remove_Dialog_Box");
    }

    /**
     * Arguments must be set before attach; filePath must contain a '/', e.g. "/data/rec/a.3gp"
     * gives dirPath "/data/rec", which is created with any missing parents.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(getArguments().containsKey("filePath")){
            filePath = getArguments().getString("filePath");
            if(filePath != null){
                String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
                File fDirPath = new File(dirPath);
                // A failed mkdirs is only logged; the dialog stays open and recording to that path
                // would then fail in prepare.
                if(!fDirPath.exists()){
                    fDirPath.mkdirs();
                    if (fDirPath.exists() && fDirPath.isDirectory()){
                        // directory has been successfully created
                    }else {
                        logger.logInfo("AudioRecorderDirectory creation failed path - "+ dirPath);
                    }
                }
            }
        }
        else{
            // Without a "filePath" argument filePath stays null and the host is asked to remove
            // the dialog.
            logger.logInfo("file path for recording audio is null");
            ((BrowserShell)getActivity()).toggleAudioManager(BrowserShell.REMOVE_DIALOG_BOX);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_DialogWhenLarge_NoActionBar);
        dialog.setContentView(LayoutRes.audiorecoder);
        LocaleHelper.applySavedLanguage(CoreApplication.getActivity());
        // Keeps an outside tap from dismissing the dialog, which would release the recorder and
        // player through onDismiss.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The button fields are assigned only here, so they must exist before any click handler or
        // the playback completion listener runs.
        View layout = inflater.inflate(LayoutRes.audiorecoder,null);
        playButton = (Button)layout.findViewById(ResourceIds.play_stop);
        recordButton = (Button)layout.findViewById(ResourceIds.record_stop);
        doneButton = (Button)layout.findViewById(ResourceIds.cancel_done);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playButtonClick(view);
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordButtonClick(view);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneButtonClick(view);
            }
        });

        return layout;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Releasing both here means neither the recorder nor the player outlives the dialog,
        // whatever state it was closed in.
        releaseRecorder();
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BrowserShell)getActivity()).toggleAudioManager("Remove_Dialog_Box");
    }

    public void playButtonClick(View view){
        Button button = (Button)view;
        String action = button.getText().toString();
        // Label "Play": switch to the speaker image, disable record and done, relabel to "Stop"
        // and start playback; any other label stops it.
        if(action.contains("Play")){
            ((ImageView)(getView().findViewById(ResourceIds.mic_image))).setImageResource(DrawableIds2.speaker);
            ((TextView)(getView().findViewById(ResourceIds.recordingText))).setText("Playing ...");
            recordButton.setEnabled(false);
            // View.findViewById returns the view itself when its id matches, so this disables the
            // done button.
            doneButton.findViewById(ResourceIds.cancel_done).setEnabled(false);
            button.setText("Stop");
            startPlayback();
        }
        else{
            ((ImageView)(getView().findViewById(ResourceIds.mic_image))).setImageResource(DrawableIds2.audio_recording_stopped);
            ((TextView)(getView().findViewById(ResourceIds.recordingText))).setText("Playing Done");
            recordButton.setEnabled(true);
            doneButton.setEnabled(true);
            button.setText("Play");
            releasePlayer();
        }
    }

    public void recordButtonClick(View view){
        Button button = (Button)view;
        String action = button.getText().toString();
        // Label "Record" starts a recording; otherwise the current recording is stopped and saved.
        if(action.contains("Record")) {
            playButton.setEnabled(false);
            ((Button)doneButton).setText("Done");
            doneButton.setEnabled(false);
            startRecording();
            // Click handlers run on the UI thread, so runOnUiThread in startRecording ran prepare
            // and start immediately; a null recorder here means they failed and releaseRecorder
            // already cleaned up.
            if (getRecorder(this) == null) {
                playButton.setEnabled(true);
                doneButton.setEnabled(true);
                Toast.makeText(getActivity(), "Recording failed", Toast.LENGTH_SHORT).show();
                return;
            }
            ((TextView)getView().findViewById(ResourceIds.recordingText)).setText("Recording...");
            ((ImageView)(getView().findViewById(ResourceIds.mic_image))).setImageResource(DrawableIds2.audio_recording_started);
            button.setText("Stop");
        }
        else{
            ((TextView)this.getView().findViewById(ResourceIds.recordingText)).setText("Recording Done");
            // Stops and releases the recorder so the file is finalized before playback is enabled
            // again.
            releaseRecorder();
            playButton.setEnabled(true);
            doneButton.setEnabled(true);
            ((ImageView)(getView().findViewById(ResourceIds.mic_image))).setImageResource(DrawableIds2.audio_recording_stopped);
            button.setText("Record");
        }
    }
}
