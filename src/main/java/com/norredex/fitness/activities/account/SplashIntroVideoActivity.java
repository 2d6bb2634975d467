/*
 * Shows one page of a three-page intro: each page loops a raw-resource video with a matching title
 * and text, chosen by the "index" intent extra (0, 1 or 2). next() starts a fresh instance with
 * index+1, or from the last page hands a LoginHomeActivity intent to clearStackFullyAndShowIntent.
 * The player is built and torn down by lifecycle callbacks split on SDK level: onStart/onStop from
 * API 24, onResume/onPause below it. releasePlayer saves the play-when-ready flag, position and
 * window, and initializePlayer resumes from them.
 */
package com.norredex.fitness.activities.account;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseActivity;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;

public class SplashIntroVideoActivity extends BaseActivity {
    private PlayerView playerView;
    private ExoPlayer player;
    /**
     * Saved playback state; the defaults make a first start auto-play from the beginning of window
     * 0.
     */
    private boolean playWhenReady = true;
    private int currentWindow = 0;
    private long playbackPosition = 0;

    private TextView myTitleLabel;
    private TextView myTextLabel;

    /**
     * Page number taken from the launching intent; any value other than 1 or 2 is shown as the
     * workouts page.
     */
    private int index = 0;

    private void hideSystemUi() {
    }

    /**
     * Reads the state before release() because the player can't be queried afterwards; nulling it
     * lets onResume see that a new player is needed.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            player.release();
            player = null;
        }
    }

    public void initializePlayer() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        try {
            player = new SimpleExoPlayer.Builder(this).build();
            playerView.setPlayer(player);

            // The source must be opened before getUri(), which returns the URI only once the
            // source is open; the factory below always hands back this one instance.
            final RawResourceDataSource rawSource = new RawResourceDataSource(this);
            // Picks the video by page: index 1 nutrition, 2 real time, anything else (including
            // the default 0) workouts.
            if (index == 1) {
                rawSource.open(new DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.nutritionreel)));
            }
            else if (index == 2) {
                rawSource.open(new DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.realtimereel)));
            }
            else {

                rawSource.open(new DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.workoutsreel)));
            }

            DataSource.Factory factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return rawSource;
                }
            };

            MediaSource videoSource = new ProgressiveMediaSource.Factory(factory)
                    .createMediaSource(UserInterfaceUtils.getMediaItemFromUrl(rawSource.getUri()));
            // Closed once its URI is read, as the player opens it again itself.
            rawSource.close();

            // Loops the single video forever with no on-screen controls, so the page behaves as a
            // moving background.
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            playerView.setUseController(false);
            player.setPlayWhenReady(playWhenReady);
            // Restores the position saved by releasePlayer; on a first start this is window 0 at 0
            // ms.
            player.seekTo(currentWindow, playbackPosition);
            player.prepare(videoSource, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void next(View view) {
        // From page 0 this opens page 1, from page 1 page 2; from page 2 it leaves the intro for
        // the login home screen.
        if (index < 2) {
            Intent intent = new Intent(this, SplashIntroVideoActivity.class);
            intent.putExtra("index", index + 1);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(this, LoginHomeActivity.class);
            clearStackFullyAndShowIntent(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_intro_video);

        index = getIntent().getIntExtra("index", 0);

        playerView = findViewById(R.id.video_view);

        myTitleLabel = findViewById(R.id.SplashIntroVideoTitle);
        myTextLabel = findViewById(R.id.SplashIntroVideoText);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (Util.SDK_INT < 24) {
            releasePlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again on every resume so the labels and the previous button follow the launching
        // intent.
        index = getIntent().getIntExtra("index", 0);
        // The first page has no previous page; INVISIBLE rather than GONE keeps the layout from
        // shifting.
        findViewById(R.id.SplashIntroPreviousButton).setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);

        // Page 0 text is set first and only overwritten for pages 1 and 2.
        myTitleLabel.setText("PERSONALISED WORKOUT PLAN");
        myTextLabel.setText("Maximise your results with your own training plan. Includes workouts for gym and home, personalised nutrition, progress tracking and more.");

        if (index == 1) {
            myTitleLabel.setText("NUTRITION");
            myTextLabel.setText("Make mealtimes easy with access to hundreds of delicious recipes, food diary and a personalised macro and calories tool so you stay on track. New recipes are added regularly.");
        }
        else if (index == 2) {
            myTitleLabel.setText("REAL TIME VIDEOS");
            myTextLabel.setText("Train with Jordan and the team in hundreds of real time workouts. The team are here to keep you motivated and push you to get every last rep and hit your goals. What doesn\u2019t challenge you won\u2019t change you! New workouts added almost every day.");
        }

        hideSystemUi();

        // Below API 24 this always rebuilds, since onPause released the player; from 24 onStart
        // has already built it, so the null check skips.
        if ((Util.SDK_INT < 24 || player == null)) {
            initializePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // From API 24 an activity can stay visible while paused in multi-window mode, so the
        // player lives from onStart to onStop there.
        if (Util.SDK_INT >= 24) {
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with onStart: on API 24 and above the player is released only once the activity is
        // no longer visible.
        if (Util.SDK_INT >= 24) {
            releasePlayer();
        }
    }
}
