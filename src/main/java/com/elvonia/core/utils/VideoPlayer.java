package com.elvonia.core.utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video file given as extra "filepath" full screen, with the platform's media
 * controls, and closes when it ends.
 */
public class VideoPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        // The listener is set before playback starts, so a short video's end is not missed.
        videoView.setOnCompletionListener(player -> finish());
        // A missing "filepath" extra gives a null path.
        videoView.setVideoPath(getIntent().getStringExtra("filepath"));
        videoView.start();
    }
}
