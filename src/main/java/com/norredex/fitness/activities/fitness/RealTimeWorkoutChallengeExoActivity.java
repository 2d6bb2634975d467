/*
 * Plays a real-time workout video in an ExoPlayer view and hands playback to a Cast receiver when
 * a session becomes available. The workout arrives as a serialized intent extra and is re-read at
 * create, start and resume. When DataManager reports a download for the HLS URL, initializePlayer
 * builds a cache-backed HLS or progressive source; otherwise it builds a plain network source.
 * releasePlayer saves the play-when-ready flag, window and position, so the next initializePlayer
 * resumes there. Player creation and release follow a lifecycle split on SDK 24: onStart and
 * onStop from 24 on, onResume and onPause below it.
 */
package com.norredex.fitness.activities.fitness;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.RealTimeWorkout;
import com.norredex.fitness.utils.CustomConverter;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.hls.playlist.FilteringHlsPlaylistParserFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class RealTimeWorkoutChallengeExoActivity extends BaseNavBarActivity {
    protected PlayerView playerView;
    protected ExoPlayer player;
    protected boolean videoReady = false;
    /**
     * These start at true, 0 and 0, so a first launch plays from the beginning. releasePlayer
     * overwrites them and initializePlayer applies them, which carries the position across a stop
     * and restart of this instance.
     */
    protected boolean playWhenReady = true;
    protected int currentWindow = 0;
    protected long playbackPosition = 0;

    protected TextView myTitleLabel;
    protected RealTimeWorkout realTimeWorkout;

    /**
     * Static, so every instance of this activity shares one CastPlayer and it outlives them.
     * onCreate builds it only once, then clears its items and replaces its listener each time.
     */
    protected static CastPlayer castPlayer;
    /** The instance whose listener the cast player holds; its onDestroy takes the listener back. */
    private static RealTimeWorkoutChallengeExoActivity castListenerOwner;

    protected int getLayoutFile() {
        return R.layout.activity_realtime_workout_exo_challenge;
    }

    /**
     * Builds a new player on every call. Any exception while building the player or the source is
     * printed and swallowed, which can leave player assigned but never prepared.
     */
    public void initializePlayer() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // With a null listener, later focus changes are not reported back to this activity.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        videoReady = false;

        try {
            SimpleCache simpleCache = TrainerFullListActivity.getCache(this);

            player = new SimpleExoPlayer.Builder(this).build();
            playerView.setPlayer(player);

            DefaultDataSourceFactory dataSourceFactory;
            
            BaseMediaSource mediaSource;

            // The download check is keyed on the HLS URL, while both branches build the source
            // from getVideoUrlToUse.
            if (DataManager.getSharedInstance(this).hasDownload(this, realTimeWorkout.getVideoHlsUrl())) {
                Uri uriToUse = Uri.parse(realTimeWorkout.getVideoUrlToUse());

                DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
                factory.setUserAgent("ExoPlayer");
                CacheDataSource.Factory cacheFactory = new CacheDataSource.Factory();
                cacheFactory.setCache(simpleCache);
                cacheFactory.setUpstreamDataSourceFactory(factory);
                // Reads go through the cache, with the HTTP factory as upstream for data not in
                // it. The block flag makes a read wait for a cache span locked by another reader
                // instead of bypassing the cache.
                cacheFactory.setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE);

                // These stream keys go to FilteringHlsPlaylistParserFactory, so the parsed
                // playlist keeps only the matching entries.
                List<StreamKey> keys = new ArrayList<>();
                keys.add(new StreamKey(0, 0));
                keys.add(new StreamKey(1, 0));

                // A progressive source is built first and replaced by an HLS source when the
                // workout's HLS URL is not blank. For example, an empty HLS URL plays
                // getVideoUrlToUse as a progressive file.
                mediaSource = new ProgressiveMediaSource.Factory(cacheFactory).createMediaSource(UserInterfaceUtils.getMediaItemFromUrl(uriToUse));

                if (UserInterfaceUtils.isNotBlank(realTimeWorkout.getVideoHlsUrl())) {
                    mediaSource = new HlsMediaSource.Factory(cacheFactory).setPlaylistParserFactory(new FilteringHlsPlaylistParserFactory(new DefaultHlsPlaylistParserFactory(), keys)).createMediaSource(UserInterfaceUtils.getMediaItemFromUrl(uriToUse));
                }
            }
            else {
                // The uncached path uses a plain data source with no cache and makes the same
                // progressive-or-HLS choice as above.
                dataSourceFactory = new DefaultDataSourceFactory(this, "exoplayer-codelab");
                Uri uriToUse = Uri.parse(realTimeWorkout.getVideoUrlToUse());

                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(UserInterfaceUtils.getMediaItemFromUrl(uriToUse));

                if (UserInterfaceUtils.isNotBlank(realTimeWorkout.getVideoHlsUrl())) {
                    mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(UserInterfaceUtils.getMediaItemFromUrl(uriToUse));
                }
            }

            // The saved state is applied before prepare so playback starts at the restored window
            // and position. The two false arguments keep that seek instead of resetting the
            // position and state.
            player.setPlayWhenReady(playWhenReady);
            player.seekTo(currentWindow, playbackPosition);
            player.prepare(mediaSource, false, false);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutFile());
        MediaRouteButton mediaRouteButton = findViewById(R.id.MediaRouteButton);
        CastButtonFactory.setUpMediaRouteButton(this, mediaRouteButton);

        playerView = findViewById(R.id.video_view);

        myTitleLabel = findViewById(R.id.RealtimeWorkoutChallengeTitle);

        // The getId call at the end of onCreate and the cast listener below both need this extra
        // to be present.
        realTimeWorkout = (RealTimeWorkout) (getIntent().getSerializableExtra("realTimeWorkout"));

        //Get a CastPlayer instance
        if (castPlayer == null) {
            castPlayer = new CastPlayer(CastContext.getSharedInstance(this), new CustomConverter());
        }

        // Clearing the items and replacing the listener on every create points the shared player
        // at this instance's workout.
        castPlayer.clearMediaItems();
        castListenerOwner = this;
        castPlayer.setSessionAvailabilityListener(new SessionAvailabilityListener() {
            @Override
            public void onCastSessionAvailable() {
                // The local player is only stopped here, not released, so the lifecycle callbacks
                // still release it later.
                if (player != null) {
                    player.stop();
                }

                // The URL, MIME type and stream type come from the cast-specific getters, unlike
                // buildMediaQueueItem, which derives them from the playback URL.
                String castUrl = realTimeWorkout.getCastVideoUrl();
                String castMimeType = realTimeWorkout.getCastMimeType();
                int streamType = realTimeWorkout.getCastStreamType();

                MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                movieMetadata.putString(MediaMetadata.KEY_TITLE, realTimeWorkout.getName());
                movieMetadata.addImage(new WebImage(Uri.parse(realTimeWorkout.getImageBanner())));

                MediaInfo mediaInfo = new MediaInfo.Builder(castUrl).setMetadata(movieMetadata).setStreamType(streamType).setContentUrl(castUrl).setContentType(castMimeType).build();
                MediaQueueItem queueItem = new MediaQueueItem.Builder(mediaInfo).build();

                castPlayer.clearMediaItems();

                // The Cast queue item is carried as the MediaItem tag, with the same URL and MIME
                // type on both.
                MediaItem mediaItemExoPlayer = new MediaItem.Builder().setUri(castUrl).setTag(queueItem).setMimeType(castMimeType).build();
                castPlayer.setMediaItem(mediaItemExoPlayer);

                // Control moves to the expanded-controls screen once the cast item is set.
                Intent playIntent = new Intent(RealTimeWorkoutChallengeExoActivity.this, RealTimeWorkoutExpandedControlsActivity.class);
                startActivity(playIntent);
            }

            @Override
            public void onCastSessionUnavailable() {
            }
        });

        // Uploads a view entry for this workout id on every create.
        HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe25585202_view_real_time_workout", "view_real_time_workout", "view_real_time_workout_id", realTimeWorkout.getId());
    }

    /**
     * Builds a buffered-stream queue item from the local playback URL. The MIME type follows the
     * HLS URL: a non-blank one gives application/x-mpegURL and a blank one gives application/mp4.
     */
    protected MediaQueueItem buildMediaQueueItem() {
        String castUrl = realTimeWorkout.getVideoUrlToUse();
        String mimeType = (UserInterfaceUtils.isNotBlank(realTimeWorkout.getVideoHlsUrl())) ? "application/x-mpegURL" : "application/mp4";

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, realTimeWorkout.getName());
        movieMetadata.addImage(new WebImage(Uri.parse(realTimeWorkout.getImageBanner())));

        MediaInfo mediaInfo = new MediaInfo.Builder(Uri.parse(castUrl).toString()).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType(mimeType).setMetadata(movieMetadata).build();
        return new MediaQueueItem.Builder(mediaInfo).build();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read so the workout matches the current intent. Completion is recorded on every
        // resume, not only the first.
        realTimeWorkout = (RealTimeWorkout) (getIntent().getSerializableExtra("realTimeWorkout"));

        DataManager.getSharedInstance(this).completeRealtimeWorkout(this, this.realTimeWorkout.getId());

        myTitleLabel.setText(realTimeWorkout.getName());

        hideSystemUi();

        // Below SDK 24 onPause releases the player, so each resume rebuilds it. From 24 on,
        // onStart has already built it, and this call runs only if player is still null.
        if ((Util.SDK_INT < 24 || player == null)) {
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

        // From SDK 24 the player lives between onStart and onStop, so it persists while the
        // activity is visible but paused.
        if (Util.SDK_INT >= 24) {
            realTimeWorkout = (RealTimeWorkout) (getIntent().getSerializableExtra("realTimeWorkout"));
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

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (castListenerOwner == this) {
            castPlayer.setSessionAvailabilityListener(null);
            castListenerOwner = null;
        }
    }

    /**
     * The state is read before release() so the next initializePlayer can restore it. Setting the
     * field to null is what lets onResume detect that the player is missing.
     */
    protected void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            player.release();
            player = null;
            // The audio focus asked for with the player is given back with it.
            ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(null);
        }
    }

    private void hideSystemUi() {
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav2Button;
    }

}
