/*
 * Landing screen with a looping, control-less background video and buttons to sign up, log in or
 * redeem a code. onResume first consumes two static one-shot flags: SHOW_DELETE_ACCOUNT opens the
 * delete-account page and SHOW_INTRO_VIDEOS launches SplashIntroVideoActivity; only when neither
 * is set does it build the player there. The player follows the same API-level lifecycle split as
 * the walkthrough screen, with releasePlayer saving play state and position for the next
 * initializePlayer.
 */
package com.norredex.fitness.activities.account;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseActivity;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;

public class LoginHomeActivity extends BaseActivity {

    private PlayerView playerView;
    private ExoPlayer player;
    /**
     * Both flags are set from outside this class; onResume clears a flag before acting on it, so
     * each request is handled once.
     */
    public static boolean SHOW_DELETE_ACCOUNT = false;
    public static boolean SHOW_INTRO_VIDEOS = false;
    private boolean videoReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_home);
        playerView = (PlayerView) findViewById(R.id.video_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Delete-account wins if both flags are set; the intro flag then stays set until a later
        // resume.
        if(SHOW_DELETE_ACCOUNT) {
            SHOW_DELETE_ACCOUNT = false;
            showUrl("https://app.fitnessapp.example/delete-account");
        } else if(SHOW_INTRO_VIDEOS) {
            SHOW_INTRO_VIDEOS = false;
            Intent myIntent = new Intent(this, SplashIntroVideoActivity.class);
            startActivity(myIntent);
        } else {
            // Below API 24 this is the only place the player is created, so a resume that handles
            // a flag leaves no player until a later resume.
            if ((Util.SDK_INT < 24 || player == null)) {
                initializePlayer();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT < 24) {
            releasePlayer();
        }
    }

    /**
     * Saved by releasePlayer and restored by initializePlayer, so playback resumes where it
     * stopped.
     */
    private boolean playWhenReady = true;
    private int currentWindow = 0;
    private long playbackPosition = 0;

    public void initializePlayer() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        videoReady = false;
        try {
            player = new SimpleExoPlayer.Builder(this).build();
            playerView.setPlayer(player);

            final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(this);
            rawResourceDataSource.open(new DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.intro)));
            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return rawResourceDataSource;
                }
            };
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(UserInterfaceUtils.getMediaItemFromUrl(rawResourceDataSource.getUri()));
            // Closed once its URI is read, as the player opens it again itself.
            rawResourceDataSource.close();
            // Loops the clip forever; with the controller hidden the user cannot pause or seek it.
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            playerView.setUseController(false);
            player.setPlayWhenReady(playWhenReady);
            player.seekTo(currentWindow, playbackPosition);
            player.prepare(videoSource, false, false);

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

    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            player.release();
            player = null;
        }
    }

    public void signup(View v) {
        // A static switch in UserInterfaceUtils decides whether the purchase flow or the sign-up
        // screen comes first.
        if(UserInterfaceUtils.SHOW_PURCHASE_FIRST) {
            goToPurchaseOrSignUp();
        } else {
            showSignup();
        }
    }

    public void login(View v) {
        Intent myIntent = new Intent(this, LoginActivity.class);
        startActivity(myIntent);
    }

    public void redeem(View v) {
        Intent myIntent = new Intent(this, RedeemCodeActivity.class);
        startActivity(myIntent);
    }
}
