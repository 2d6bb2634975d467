/*
 * Shows a full-screen dialog that loops one randomly chosen raw video for an achievement, with its
 * title and a button that closes it. Creating the dialog reports the achievement id through the
 * HubSpot helper. Each onStart builds a fresh player and each onStop releases it, carrying the
 * play flag, window and position across so that playback resumes where it stopped.
 */
package com.norredex.fitness.activities.account;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.model.Achievement;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.util.Random;

public class AchievementDialog extends Dialog implements android.view.View.OnClickListener {

	public Activity activity;
	public Dialog d;

	public Button continueButton;
	public TextView title;

	private Achievement achievement;

	/**
	 * Shared by all instances; picks which of the achievement's videos plays each time a player is
	 * built.
	 */
	private static Random rand = new Random();

	public AchievementDialog(Activity activity, Achievement achievement) {
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.achievement = achievement;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		dismiss();
	}

	private PlayerView playerView;
	private ExoPlayer player;

	private boolean videoReady = false;

	/**
	 * These three survive releasePlayer and feed the next initializePlayer, so a stop and restart
	 * continues from the saved point instead of from zero.
	 */
	private boolean playWhenReady = true;
	private int currentWindow = 0;
	private long playbackPosition = 0;

	private void releasePlayer() {
		if (player != null) {
			// State is read before release because the released player is then dropped, and
			// nulling it makes a second call do nothing.
			playWhenReady = player.getPlayWhenReady();
			playbackPosition = player.getCurrentPosition();
			currentWindow = player.getCurrentWindowIndex();
			player.release();
			player = null;
		}
		// Gives back the audio focus that initializePlayer requests on each start.
		((AudioManager) activity.getSystemService(activity.AUDIO_SERVICE)).abandonAudioFocus(null);
	}

	public void initializePlayer() {

		// Request audio focus
		AudioManager audioManager;
		audioManager = (AudioManager) activity.getSystemService(activity.AUDIO_SERVICE);
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		videoReady = false;

		try {
			player = new SimpleExoPlayer.Builder( activity).build();
			playerView.setPlayer(player);

			final RawResourceDataSource rawSource = new RawResourceDataSource(activity);
			// Picks an index in 0..length-1: with three videos, nextInt(3) yields 0, 1 or 2. An
			// empty array makes nextInt throw, and the catch below only logs it.
			int resource = achievement.videos[rand.nextInt(achievement.videos.length)];
			// The source is opened first so that it has a URI, which is read below to build the
			// media item; the factory then hands back this same instance each time.
			rawSource.open(new DataSpec(RawResourceDataSource.buildRawResourceUri(resource)));
			final ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(
					new DataSource.Factory() {
						@Override
						public DataSource createDataSource() {
							return rawSource;
						}
					}).createMediaSource(UserInterfaceUtils.getMediaItemFromUrl( rawSource.getUri()));

			// Loops the single clip and hides playback controls.
			player.setRepeatMode(Player.REPEAT_MODE_ONE);
			playerView.setUseController(false);

			player.setPlayWhenReady(playWhenReady);
			// On the first start this is window 0, position 0; after a stop, it is the values
			// saved by releasePlayer.
			player.seekTo(currentWindow, playbackPosition);
			player.prepare(videoSource, false, false);

		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_achievement);
		continueButton = (Button) findViewById(R.id.AchievementDoneButton);
		continueButton.setOnClickListener(this);

		playerView = (PlayerView) findViewById(R.id.video_view);

		title = (TextView)findViewById(R.id.AchievementTitle);
		title.setText(achievement.title);

		HubSpot.getSharedInstance(activity).uploadHubSpotEntryInBackground(activity, "peHUBSPOT_PORTAL_ID_play_video_message", "play_video_message", "video_id", achievement.id);
	}

	@Override
	public void onStart() {
		super.onStart();
		initializePlayer();
	}

	@Override
	public void onStop() {
		super.onStop();
		releasePlayer();
	}
}
