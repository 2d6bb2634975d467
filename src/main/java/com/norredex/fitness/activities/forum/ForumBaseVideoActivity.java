/*
 * Base activity that plays one looping, controller-less video in the layout's video_view through
 * ExoPlayer. A subclass calls afterOnCreate once its layout is set, then initializePlayer with a
 * stream link or a URI. playerStarted is called back once per built player, with the length in
 * seconds, when it first becomes ready. The player is released in onPause or onStop depending on
 * the Android version, and the play flag, window and position saved then are applied to the next
 * player initializePlayer builds.
 */
package com.norredex.fitness.activities.forum;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ForumBaseVideoActivity extends BaseNavBarActivity {
    /**
     * Null before the first initializePlayer call and after releasePlayer.
     */
    private ExoPlayer player;
    private boolean videoReady = false;
    private boolean playWhenReady = true;
    private int currentWindow = 0;
    private long playbackPosition = 0;

    protected PlayerView playerView;

    /**
     * Must run after the content view is set and before initializePlayer, which uses playerView.
     */
    protected void afterOnCreate()
    {
        playerView = (PlayerView)findViewById(R.id.video_view);
    }

    /**
     * Empty hook for subclasses; the length is the duration in milliseconds divided by 1000, so
     * 90500 ms arrives as 90.5.
     */
    protected void playerStarted(double videoLength)
    {

    }

    /**
     * Treats the link as an HLS stream; exceptions from parsing or setup are printed and not
     * rethrown.
     */
    public void initializePlayer(String link) {
        try {
            if(link != null) {
                playerView.setVisibility(View.VISIBLE);
            }
            initializePlayer(Uri.parse(link), true);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void initializePlayer(Uri uri, boolean isStream) {

        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        if(uri != null) {
            playerView.setVisibility(View.VISIBLE);
        }

        audioManager.requestAudioFocus(null,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        videoReady = false;
        try {
            player = new SimpleExoPlayer.Builder(this).build();
            playerView.setPlayer(player);

            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "NorreDex"));

            BaseMediaSource mediaSource;
            if(isStream) {
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(UserInterfaceUtils.getMediaItemFromUrl(uri));
            }
            else
            {
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(UserInterfaceUtils.getMediaItemFromUrl(uri));
            }

            // Repeat-one replays the video endlessly; the play flag, window and position kept by
            // the last release are applied before preparing.
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            playerView.setUseController(false);
            player.setPlayWhenReady(playWhenReady);
            player.seekTo(currentWindow, playbackPosition);

            player.addListener(new Player.Listener() {

                private boolean calledReady = false;

                @Override
                public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
                    // With repeat-one the player can reach READY again, so the per-listener flag
                    // limits playerStarted to one call.
                    if(playbackState == Player.STATE_READY && !calledReady) {
                        final double videoLength = player.getDuration()/1000.0;
                        calledReady = true;
                        playerStarted(videoLength);
                    }
                }

            });

            player.prepare(mediaSource, false, false);

        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onPause() {
        super.onPause();
        // From API 24 a paused activity can stay visible in multi-window mode, so release waits
        // for onStop there; older versions release on pause.
        if (Util.SDK_INT < 24) {
            releasePlayer();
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
     * Keeps the play flag, position and window so a later initializePlayer resumes where playback
     * stopped; nothing in this class rebuilds the player, so a new initializePlayer call is needed
     * after a release.
     */
    protected void releasePlayer() {
        if(player != null) {
            playWhenReady = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            player.release();
            player = null;
            playerView.setPlayer(null);
        }
    }

}
