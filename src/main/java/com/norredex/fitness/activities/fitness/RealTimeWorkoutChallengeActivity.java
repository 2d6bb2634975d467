/*
 * Plays the video for a real-time workout passed in the "realTimeWorkout" intent extra and shows
 * its name as the title. onResume reads the extra, tells DataManager the workout is completed and
 * starts playback, so every return to the screen repeats all three steps.
 */
package com.norredex.fitness.activities.fitness;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.RealTimeWorkout;
import com.norredex.fitness.utils.DataManager;
import com.github.rtoshiro.view.video.FullscreenVideoLayout;

public class RealTimeWorkoutChallengeActivity extends BaseNavBarActivity {
    private RealTimeWorkout realTimeWorkout;
    private TextView myTitleLabel;
    private FullscreenVideoLayout videoLayout;
    private VideoView videoView2;
    private boolean videoReady = false;

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav2Button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_realtime_workout_challenge);

        videoLayout = (FullscreenVideoLayout) findViewById(R.id.VideoLayout);
        myTitleLabel = findViewById(R.id.RealtimeWorkoutChallengeTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();

        realTimeWorkout = (RealTimeWorkout) getIntent().getSerializableExtra("realTimeWorkout");
        // The workout is recorded as completed as soon as the screen shows, before any video
        // plays.
        DataManager.getSharedInstance(this).completeRealtimeWorkout(this, realTimeWorkout.getId());
        myTitleLabel.setText(realTimeWorkout.getName());

        playVideo();
    }

    public void playVideo(){
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

// Request audio focus for playback
        audioManager.requestAudioFocus(null,
// Use the music stream.
                AudioManager.STREAM_MUSIC,
// Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        videoReady = false;
        try{
            // Autoplay is set before the URI so playback starts once the video loads; any
            // exception is printed and otherwise ignored.
            videoLayout.setShouldAutoplay(true);
            videoLayout.setVideoURI(Uri.parse(realTimeWorkout.getVideoUrlToUse()));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
