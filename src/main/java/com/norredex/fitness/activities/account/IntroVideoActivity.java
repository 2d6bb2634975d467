/*
 * Plays one of three bundled walkthrough videos, chosen by the "index" extra, and chains them:
 * next starts a fresh instance of this activity with index + 1 until the last video sends the user
 * home. The player is created and released on the lifecycle pair that matches the API level
 * (onStart/onStop from 24, onResume/onPause below). releasePlayer saves play state, window and
 * position into fields that initializePlayer restores. A handler-driven runnable polls progress
 * every 500 ms and logs a tutorial-completion event once more than 60% of the video has been seen;
 * releasePlayer cancels it and initializePlayer posts it again.
 */
package com.norredex.fitness.activities.account;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.activities.fitness.HomeDashboardActivity;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;

public class IntroVideoActivity extends BaseNavBarActivity {

    private PlayerView playerView;
    /**
     * Set to null by releasePlayer; onResume checks for null to decide whether a new player must
     * be built.
     */
    private ExoPlayer player;
    /**
     * These three are saved by releasePlayer and fed into the next player, so a stop and start
     * resumes at the same window and position with the same play or pause choice.
     */
    private boolean playWhenReady = true;
    private int currentWindow = 0;
    private long playbackPosition = 0;
    /**
     * Which video (0, 1 or 2) this instance shows; read from the intent in onCreate and again in
     * onResume.
     */
    private int index = 0;
    /**
     * Passed on to every chained instance so the last one knows whether to reopen settings.
     */
    private boolean fromSettings = false;
    private TextView myTitleLabel;
    private Handler handler;
    private Runnable runnable;
    /**
     * Highest fraction of the video reached so far, 0.0 to 1.0; it is not reset when the player is
     * released, so progress watched before a stop still counts.
     */
    private double maxPlayed;

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav1Button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro_video);
        index = getIntent().getIntExtra("index", 0);
        playerView = (PlayerView) findViewById(R.id.video_view);
        myTitleLabel = findViewById(R.id.IntroVideoTitle);
        fromSettings = getIntent().getBooleanExtra("fromSettings", false);

        // Polls playback progress and logs tutorial completion once 60% has been watched
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // If player is null after a release, or any call throws, the exception is
                // swallowed and no repost happens, so polling pauses until initializePlayer posts
                // the runnable again.
                try{
                    double previous = maxPlayed;
                    // Position over duration, e.g. 18000 ms of 30000 ms gives 0.6; Math.max keeps
                    // the peak, so seeking back cannot lower it. While the duration is unknown
                    // ExoPlayer reports C.TIME_UNSET, a negative value, so the ratio cannot raise
                    // maxPlayed.
                    maxPlayed = Math.max(maxPlayed, (double)player.getCurrentPosition() / player.getDuration());
                    // True only on the poll that crosses 60% (19000 of 30000 ms gives 0.633),
                    // after which nothing is reposted; a value of exactly 0.6 keeps polling.
                    if(previous < 0.6 && maxPlayed > 0.6) {
                        UserInterfaceUtils.logAppsFlyer(IntroVideoActivity.this, "af_tutorial_completion", "af_tutorial_id", index);
                    } else {
                        handler.postDelayed(runnable, 500);
                    }
                } catch(Exception e) {}
            }};
        handler.postDelayed(runnable, 0);
    }

    public void next(View v) {
        // Indices 0 and 1 chain to the next video and index 2 ends the walkthrough; each step
        // starts a new activity without finishing this one.
        if(index < 2) {
            Intent myIntent = new Intent(this, IntroVideoActivity.class);
            myIntent.putExtra("index", (index + 1));
            myIntent.putExtra("fromSettings", fromSettings);
            startActivity(myIntent);
        } else {
            if(fromSettings) {
                // Static flag read by the dashboard, set only when the walkthrough was opened from
                // settings.
                HomeDashboardActivity.SHOW_SETTINGS_ON_RESUME = true;
            }
            goToHome();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Below API 24 the player is released on pause; from 24 onStop does it instead, as the
        // activity can stay visible while paused.
        if (Util.SDK_INT < 24) {
            releasePlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        index = getIntent().getIntExtra("index", 0);

        // Index 0, and any value other than 1 or 2, keeps this "Sign Up" title; the branches below
        // overwrite it.
        UserInterfaceUtils.addColour(myTitleLabel, "Sign Up\nWalkthrough", new String[]{"Sign Up"}, this.getResources().getColor(R.color.color_courtney_red));
        if(index == 1) {
            UserInterfaceUtils.addColour(myTitleLabel, "Workouts\nWalkthrough", new String[]{"Workouts"}, this.getResources().getColor(R.color.color_courtney_red));
        } else if(index == 2) {
            UserInterfaceUtils.addColour(myTitleLabel, "Nutrition\nWalkthrough", new String[]{"Nutrition"}, this.getResources().getColor(R.color.color_courtney_red));
        }

        hideSystemUi();
        // Below 24 the player was released in onPause, so it is rebuilt here; from 24 one is built
        // only if onStart left none.
        if ((Util.SDK_INT < 24 || player == null)) {
            initializePlayer();
        }
    }

    private void hideSystemUi() {
    }

    public void initializePlayer() {
        // Requests lasting focus on the music stream with no listener, so later focus changes are
        // not handled here.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            player = new SimpleExoPlayer.Builder(this).build();
            playerView.setPlayer(player);

            // The source is opened before the media source is built, so getUri() returns the raw
            // resource URI. The factory then hands out this same instance on every request.
            final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(this);
            // Index 1 plays intro2, 2 plays intro3, and any other value plays intro1.
            if(index == 1) {
                rawResourceDataSource.open(new DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.intro2)));
            } else if(index == 2) {
                rawResourceDataSource.open(new DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.intro3)));
            } else {
                rawResourceDataSource.open(new DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.intro1)));
            }
            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return rawResourceDataSource;
                }
            };
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(UserInterfaceUtils.getMediaItemFromUrl(rawResourceDataSource.getUri()));
            // Closed once its URI is read, as the player opens it again itself.
            rawResourceDataSource.close();

            // Applies the state saved by releasePlayer; on a first start that is play from window
            // 0 at position 0.
            player.setPlayWhenReady(playWhenReady);
            player.seekTo(currentWindow, playbackPosition);
            // The two false arguments keep the seek above instead of resetting position or state.
            player.prepare(videoSource, false, false);

            // releasePlayer stops the polling, so each new player starts it again until 60% has
            // been watched.
            if (maxPlayed <= 0.6) {
                // Removing first keeps a single copy of the runnable queued.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 0);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT >= 24) {
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT >= 24) {
            releasePlayer();
        }
    }

    /**
     * Stops polling, then copies play state out of the player before releasing it and clearing the
     * field; with no player it only removes the callbacks.
     */
    private void releasePlayer() {
        if(handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            player.release();
            player = null;
        }
    }
}
