/*
 * Shows a live-streamed workout with an optional chat panel, waiting and polling the server until
 * the stream can be played. onResume collapses the chat and calls loadWorkout, which fetches on a
 * background thread and hands the JSON to completeLoadItems on the UI thread. That takes the first
 * workout into the inherited realTimeWorkout and calls setupPlayer. setupPlayer either hands off
 * to RealTimeWorkoutChallengeExoActivity, closes, shows an ended dialog, schedules another
 * loadWorkout after 10 seconds, or builds the ExoPlayer. onPause cancels the pending poll, so
 * polling runs only while the screen is in front.
 */
package com.norredex.fitness.activities.fitness;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.norredex.fitness.R;
import com.norredex.fitness.model.RealTimeWorkout;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveWorkoutExoActivity extends RealTimeWorkoutChallengeExoActivity {

    protected int getLayoutFile(){
        return R.layout.activity_live_workout_exo;
    }

    private WebView chatWebView;
    private ImageButton chatOpenCloseButton;
    private View notYetStartedView;
    /**
     * The pending 10-second poll; a new Timer is made for each wait, and onPause cancels whichever
     * is current.
     */
    private Timer timer;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        chatWebView = (WebView) findViewById(R.id.ChatWebView);
        // JavaScript is enabled for the chat embed page, and a plain WebViewClient keeps its links
        // inside this WebView.
        chatWebView.getSettings().setJavaScriptEnabled(true);
        chatWebView.setWebViewClient(new WebViewClient());

        chatOpenCloseButton = (ImageButton) findViewById(R.id.ChatOpenCloseButton);

        notYetStartedView = findViewById(R.id.NotYetStartedView);
    }

    @Override
    public void onPause() {
        super.onPause();

        if(timer != null){
            try {
                timer.cancel();
            } catch (Exception e){}
        }
    }

    protected void onResume() {
        super.onResume();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatWebView.getLayoutParams();
        // Height 0 is the collapsed state that openCloseChat tests for.
        params.height = 0;
        chatOpenCloseButton.setVisibility(View.GONE);
        loadWorkout();
    }

    public void openCloseChat(View view){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatWebView.getLayoutParams();
        // Example: from 0 it animates to 300 dp converted to pixels and shows the close icon; from
        // any other height it animates back to 0 with the open icon.
        int height = params.height == 0?convertDiptoPix(300):0;
        ViewPropertyObjectAnimator.animate(chatWebView).height(height).setDuration(300).start();
        chatOpenCloseButton.setImageResource(height==0?R.drawable.chat_open:R.drawable.chat_close);
    }

    public void setupPlayer(){
        // The waiting view is hidden first; only the two not-started branches below show it again.
        notYetStartedView.setVisibility(View.GONE);

        if(realTimeWorkout == null) {
            return;
        }

        // A workout with an HLS video URL is handed to the challenge player screen, and this
        // screen closes.
        if(!UserInterfaceUtils.isBlank(realTimeWorkout.getVideoHlsUrl())){
            Intent intent = new Intent(this, RealTimeWorkoutChallengeExoActivity.class);
            intent.putExtra("realTimeWorkout", realTimeWorkout);
            startActivity(intent);
            finish();
            return;
        }

        if(RealTimeWorkout.VIMEO_STATUS_UNKNOWN.equals(realTimeWorkout.liveVimeoStatus)){
            UserInterfaceUtils.showToastMessage(this, "An error occurred streaming this video, please try again later.");
            finish();
            return;
        }

        if(RealTimeWorkout.VIMEO_STATUS_ENDED.equals(realTimeWorkout.liveVimeoStatus)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Live Stream Ended")
                    .setMessage("This live stream has now ended, check back soon for the on-demand video.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface prompt, int which) {
                            finish();
                        }
                    });

            // If creating or showing the dialog throws, the trace is printed and the screen stays
            // open.
            AlertDialog alert = null;
            try {
                alert = builder.create();
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        boolean hasChat = UserInterfaceUtils.isNotBlank(realTimeWorkout.liveVimeoChatEmbedUrl);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatWebView.getLayoutParams();
        params.height = 0;
        chatOpenCloseButton.setVisibility(View.GONE);

        // A workout that is not live and lacks a live HLS URL or status is treated as not started:
        // the waiting view shows and the workout is fetched again after 10000 ms, looping until
        // the state changes.
        if((UserInterfaceUtils.isBlank(realTimeWorkout.liveVimeoHlsUrl) || UserInterfaceUtils.isBlank(realTimeWorkout.liveVimeoStatus)) && !realTimeWorkout.live){
            notYetStartedView.setVisibility(View.VISIBLE);

            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadWorkout();
                        }
                    });
                }
            }, 10000);

            return;
        }

        if(RealTimeWorkout.VIMEO_STATUS_NOT_STARTED.equals(realTimeWorkout.liveVimeoStatus)){
            notYetStartedView.setVisibility(View.VISIBLE);

            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadWorkout();
                        }
                    });
                }
            }, 10000);

            return;
        }

        // A stream with a chat loads its chat page and shows the toggle; the chat starts collapsed.
        if (hasChat) {
            chatWebView.loadUrl(realTimeWorkout.liveVimeoChatEmbedUrl);
            chatOpenCloseButton.setVisibility(View.VISIBLE);
        }

        // A resume after a pause without a stop finds the last player still there; it is released
        // first, so only one plays.
        releasePlayer();

        // Gains audio focus on the music stream with no focus-change listener.
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Cleared for the new player before it is built.
        videoReady = false;

        try {
            player = new SimpleExoPlayer.Builder(this).build();
            playerView.setPlayer(player);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "exoplayer-codelab");
            Uri videoUrl = Uri.parse(realTimeWorkout.getVideoUrlToUse());

            BaseMediaSource progressiveSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(UserInterfaceUtils.getMediaItemFromUrl(videoUrl));

            BaseMediaSource hlsSource = UserInterfaceUtils.isNotBlank(realTimeWorkout.getVideoHlsUrl()) ? new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(UserInterfaceUtils.getMediaItemFromUrl(videoUrl)) : progressiveSource;

            // Source preference: the live HLS URL when set, else an HLS source from the video URL,
            // else the progressive source.
            BaseMediaSource liveSource = UserInterfaceUtils.isNotBlank(realTimeWorkout.liveVimeoHlsUrl) ? new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(UserInterfaceUtils.getMediaItemFromUrl(Uri.parse(realTimeWorkout.liveVimeoHlsUrl))) : hlsSource;


            // playWhenReady, currentWindow and playbackPosition are inherited playback state;
            // prepare with both reset flags false keeps this seek.
            player.setPlayWhenReady(playWhenReady);
            player.seekTo(currentWindow, playbackPosition);
            player.prepare(liveSource, false, false);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void initializePlayer(){

    }

    /**
     * Needs realTimeWorkout already set, since its id is read for the request; the network call
     * runs off the UI thread and its result may be null.
     */
    private void loadWorkout(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject results = WebService.getInstance().getLiveRealTimeWorkout(LiveWorkoutExoActivity.this, realTimeWorkout.getId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeLoadItems(results);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Only the first workout returned is used. A responseCode of 1 means success, and entries that
     * fail to parse are skipped. An empty or failed response shows a toast and schedules no retry.
     * Nothing is done while the screen is not shown.
     */
    private void completeLoadItems(JSONObject json){
        hideProgress();
        // A state that arrives after the screen was left is dropped; onResume asks again.
        if (!isVisible) {
            return;
        }
        List<RealTimeWorkout> workouts = new ArrayList<RealTimeWorkout>();

        if(json != null) {
            // Only a responseCode of 1 reads the realtime_workouts array; any other code leaves
            // the list empty.
            if (json.optInt("responseCode") == 1) {
                JSONArray array = json.optJSONArray("realtime_workouts");
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject result = array.getJSONObject(i);
                        RealTimeWorkout item = new RealTimeWorkout(result);
                        workouts.add(item);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        if(workouts.size() > 0) {
            realTimeWorkout = workouts.get(0);
            setupPlayer();
        } else {
            UserInterfaceUtils.showToastMessage(this, "Error loading video, please try again");
        }
    }
}
