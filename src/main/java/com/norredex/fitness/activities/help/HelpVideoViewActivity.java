/*
 * Plays one HelpVideo, taken from the "video" extra, with ExoPlayer inside a PlayerView and shows
 * its name above it. Where the player is built and released depends on the SDK level: on 24 and
 * above in onStart and onStop, below 24 in onResume and onPause. releasePlayer saves the play
 * flag, position and window index into fields that initializePlayer applies to the next player, so
 * playback picks up where it stopped. Audio focus is requested when a player is built and given up
 * when it is released.
 */
package com.norredex.fitness.activities.help;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.HelpVideo;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/** An activity that plays a help video. */
public class HelpVideoViewActivity extends BaseNavBarActivity {

  @Override
  protected ImageButton getButtonToHighlight() {
    return nav2Button;
  }

  private HelpVideo video;

  private TextView myTitleLabel;

  private PlayerView playerView;
  private ExoPlayer player;

  private boolean videoReady = false;

  /**
   * Initial values: the first player starts playing at once from window 0, position 0.
   */
  private boolean playWhenReady = true;
  private int currentWindow = 0;
  private long playbackPosition = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_help_video_view);

    playerView = (PlayerView)findViewById(R.id.video_view);
    myTitleLabel = (TextView)findViewById(R.id.RealtimeWorkoutChallengeTitle);

    video = (HelpVideo)getIntent().getSerializableExtra("video");
  }

  public void initializePlayer() {
    AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    // With a null listener, later focus changes are not reacted to here.
    am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    videoReady = false;

    try {
      // Any exception while building or preparing the player is only printed; the activity stays
      // open.
      player = new SimpleExoPlayer.Builder(this).build();
      playerView.setPlayer(player);

      // provides instances for progressive media sources
      DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "exoplayer-codelab");

      // Both media sources below are created from this one uri.
      Uri uri = Uri.parse(video.getVideoUrlToUse());

      // this is the MediaSource representing the media to be played
      BaseMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(UserInterfaceUtils.getMediaItemFromUrl(uri));

      // A non-blank videoHlsUrl selects the HLS source, otherwise the progressive one is played.
      // Each path seeks to the saved window and position before prepare, and prepare is called
      // with resetPosition false so that seek is kept.
      if (UserInterfaceUtils.isNotBlank(video.videoHlsUrl)) {
        HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource((UserInterfaceUtils.getMediaItemFromUrl(uri)));
        player.setPlayWhenReady(playWhenReady);
        player.seekTo(currentWindow, playbackPosition);
        player.prepare(hlsMediaSource, false, false);
      } else {
        player.setPlayWhenReady(playWhenReady);
        player.seekTo(currentWindow, playbackPosition);
        player.prepare(videoSource, false, false);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Capture the state before release so the next player resumes there. Nulling the field lets
   * onResume see that no player exists. The audio focus initializePlayer requested is given up.
   */
  private void releasePlayer() {
    if (player != null) {
      playWhenReady = player.getPlayWhenReady();
      playbackPosition = player.getCurrentPosition();
      currentWindow = player.getCurrentWindowIndex();
      player.release();
      player = null;
    }
    ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
  }

  private void hideSystemUi() {
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Re-read on every resume so the title matches the current intent.
    video = (HelpVideo)getIntent().getSerializableExtra("video");
    myTitleLabel.setText(video.name);
    hideSystemUi();

    // Below SDK 24 onPause always released the player, so a new one is built on each resume; from
    // 24 on onStart normally built it, and this only covers a missing player.
    if ((Util.SDK_INT < 24) || (player == null)) {
      initializePlayer();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (Util.SDK_INT < 24) {
      releasePlayer();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (Util.SDK_INT >= 24) {
      video = (HelpVideo)getIntent().getSerializableExtra("video");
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
}
