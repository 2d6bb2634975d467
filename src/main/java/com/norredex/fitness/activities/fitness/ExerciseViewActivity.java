/*
 * Plays one exercise of a workout group with its name, sets text, method note, a looping video and
 * an optional timer, then moves through the group's exercises and sets as each is completed.
 * onResume reads the exercise, group and options from the launching Intent and starts a 3-second
 * countdown. At zero the exercise timer starts and the video plays if it is already prepared;
 * otherwise the prepared callback plays it. completeExercise runs from a view click or from
 * timerFinished, and it shows a rest screen, advances currentExercise and currentSet on the shared
 * WorkoutGroup, or opens ExerciseCompleteActivity or RecordWorkoutActivity.
 */
package com.norredex.fitness.activities.fitness;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseActivity;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.SearchOptions;
import com.norredex.fitness.model.WorkoutExercise;
import com.norredex.fitness.model.WorkoutGroup;
import com.norredex.fitness.model.WorkoutRecord;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.views.TextureVideoView;
import com.norredex.fitness.views.TimerView;
import com.norredex.fitness.views.TimerViewDelegate;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ExerciseViewActivity extends BaseNavBarActivity implements TimerViewDelegate {
    private Button playButton;
    private TextureVideoView videoView;
    private ImageView videoViewThumbnail;
    private WorkoutGroup exerciseGroup;
    private WorkoutExercise exercise;
    /**
     * URL of the video now loaded; playVideo returns early when the next exercise has the same
     * URL, so the video keeps playing.
     */
    private String playingVideo;
    private SearchOptions options;
    private View countdownContainer;
    /**
     * Seconds left before the exercise starts; setupExerciseVideo resets it to 3 each time a
     * countdown begins.
     */
    private int countdown = 3;
    private TextView countdownLabel;
    /**
     * False from the moment a new source is set until onVideoPrepared, and read by countdown() to
     * decide whether it can start playback itself.
     */
    private boolean videoReady = false;
    private TextView myTitleLabel;
    private TextView restTitleLabel;
    /**
     * The pending one-shot countdown tick, kept so it can be replaced or cancelled.
     */
    private Timer timer;
    private TimerView timerView;
    private TextView timerTextView;
    private View timerContainer;
    private View methodView;
    private View methodInfoButton;
    private TextView methodTextView;
    private TextView mySetsLabel;
    private View restView;
    private TimerView restTimerView;

    /**
     * When set, the next onResume clears it and closes this screen instead of reloading the
     * exercise.
     */
    public static boolean FINISH_ON_RESUME;

    /**
     * Runs on the UI thread once per tick: from 3 the label shows 2, then 1, and at 0 the
     * countdown view is hidden and the exercise begins.
     */
    private void countdown(){
        countdown--;
        countdownLabel.setText("" + countdown);
        if(countdown == 0){
            countdownContainer.setVisibility(View.GONE);
            setupExerciseTimer();
            // The method info button appears only here, at the end of a countdown, and only when
            // the exercise has a method text; INVISIBLE keeps its layout space.
            methodInfoButton.setVisibility(UserInterfaceUtils.isNotBlank(exercise.getMethod())?View.VISIBLE:View.INVISIBLE);
            // If the video is not prepared yet, onVideoPrepared starts it later, because by then
            // the countdown view is no longer visible.
            if(videoReady){
                videoViewThumbnail.setVisibility(View.INVISIBLE);
                videoView.play();
            }
        } else {
            scheduleCountdown();
        }
    }

    /**
     * Each call cancels the previous Timer and creates a new one-shot Timer that fires after
     * 1000 ms, so only one countdown runs. The tick is posted back to the UI thread because it
     * changes views.
     */
    private void scheduleCountdown(){
        if(timer != null){
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdown();
                    }
                });
            }
        }, 1000);
    }

    private void setupExerciseDetails(){
        myTitleLabel.setText(exercise.getName());
        restTitleLabel.setText(exercise.getName());
        // A null name keeps the text set above, so toUpperCase is never called on null.
        if(exercise.getName() != null){
            myTitleLabel.setText(exercise.getName().toUpperCase());
            restTitleLabel.setText(exercise.getName().toUpperCase());
        }

        mySetsLabel.setText(exerciseGroup.getSetsRepsString(exercise));
        // Each exercise starts with the method panel closed and the info button hidden; only
        // countdown() shows the button again.
        methodView.setVisibility(View.GONE);
        methodInfoButton.setVisibility(View.INVISIBLE);
        methodTextView.setText(exercise.getMethod());
    }

    /**
     * A timer runs only for exercises with a non-blank time, for getTimeInSeconds seconds; when it
     * ends, timerFinished calls completeExercise.
     */
    private void setupExerciseTimer(){
        timerContainer.setVisibility(View.GONE);
        if(UserInterfaceUtils.isNotBlank(exercise.getTime())) {
            int length = exercise.getTimeInSeconds();
            timerView.startTimerForLength(length);
            timerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels both timers and hides the rest screen first, so a timer left from the previous
     * exercise cannot complete the new one. countDown is passed on as isFromResume, which keeps
     * the thumbnail showing during the countdown.
     */
    private void setupExerciseVideo(boolean countDown){
        timerView.cancel();
        restTimerView.cancel();
        restView.setVisibility(View.GONE);

        playVideo(countDown);

        if(countDown) {
            countdownContainer.setVisibility(View.VISIBLE);
            countdown = 3;
            countdownLabel.setText("" + countdown);
            scheduleCountdown();
        } else {
            countdownContainer.setVisibility(View.GONE);
            setupExerciseTimer();
        }
    }

    /**
     * Each call either starts a rest, moves to the next exercise or set, or leaves for a summary
     * screen. A rest timer finishing calls it again with the rest screen visible, which then takes
     * the advancing branch.
     */
    public void completeExercise(View view){
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_exercise", exercise.getId());
        eventValue.put("af_exercise_name", exercise.getName());

        UserInterfaceUtils.logAppsFlyer(this, "af_exercise_complete", eventValue);
        HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe25585202_complete_exercise", "complete_exercise", "add_exercise_id", exercise.getId(), "exercise_name", exercise.getName());
        // The group's currentExercise and currentSet on exerciseGroup are the only position state,
        // and this method mutates them.
        boolean lastInGroup = true;

        // isStackedOnly needs no superset or circuit group and rest above 0; isSupersetCircuitOnly
        // needs either group.
        boolean isStackedOnly = UserInterfaceUtils.isBlank(exercise.getSupersetGroup()) && UserInterfaceUtils.isBlank(exercise.getCircuitGroup()) && exercise.getRestInt() > 0;
        boolean isSupersetCircuitOnly = !UserInterfaceUtils.isBlank(exercise.getSupersetGroup()) || !UserInterfaceUtils.isBlank(exercise.getCircuitGroup());

        if(exerciseGroup.currentExercise < exerciseGroup.exercises.size() - 1){
            lastInGroup = false;
        }

        if(lastInGroup){
            // Example: sets 3 gives more sets while currentSet is 0 or 1 and none at 2. A sets
            // value of 0 or less never has more sets.
            boolean hasMoreSets = exercise.getSetsInt() > 0 && exerciseGroup.currentSet < exercise.getSetsInt() - 1;
            // With rest above 0, one of the first two flags always holds, so at the end of a group
            // rest is shown whenever it is not already showing. Example: rest 30 and currentSet 0
            // first shows the rest; when it ends, this runs again, takes the next branch and sets
            // currentSet to 1.
            if(restView.getVisibility() != View.VISIBLE && exercise.getRestInt() > 0 && (isStackedOnly || isSupersetCircuitOnly || !hasMoreSets)){
                restView.setVisibility(View.VISIBLE);
                restTimerView.startTimerForLength(exercise.getRestInt());
            } else if(hasMoreSets){
                exerciseGroup.currentExercise = 0;
                exerciseGroup.currentSet++;
                exercise = exerciseGroup.exercises.get(exerciseGroup.currentExercise);
                setupExerciseDetails();
                setupExerciseVideo(false);
            } else {
                // The day is logged only when the workout came from a day rather than from the
                // all-exercises list.
                if(!fromAllExercises && options.getDay() != null) {
                    UserInterfaceUtils.logAppsFlyer(this, "af_day_complete", "af_day", options.getDay().getId());
                    HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe25585202_complete_day", "complete_day", "add_day_id", options.getDay().getId());
                }

                // With no sets to record, a record is added for each exercise in the group before
                // the complete screen opens; otherwise the group goes to RecordWorkoutActivity for
                // recording.
                if (exercise.getSetsInt() <= 0) {

                    for (WorkoutExercise workoutExercise : exerciseGroup.exercises) {
                        DataManager.getSharedInstance(this).addWorkoutRecord(this, new WorkoutRecord(workoutExercise.getSets()), options.getWorkoutRecordId(workoutExercise));
                    }
                    Intent intent = new Intent(this, ExerciseCompleteActivity.class);
                    intent.putExtra(BaseActivity.FROM_ALL_EXERCISES_KEY, fromAllExercises);
                    intent.putExtra("options", options);
                    intent.putExtra("exercise", exercise);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, RecordWorkoutActivity.class);
                    intent.putExtra(BaseActivity.FROM_ALL_EXERCISES_KEY, fromAllExercises);
                    intent.putExtra("options", options);
                    intent.putExtra("exercise", exercise);
                    intent.putExtra("exerciseGroup", exerciseGroup);
                    startActivity(intent);
                }
            }
        } else {
            // Between exercises, a rest is taken only by stacked exercises; superset and circuit
            // exercises move straight on.
            if(restView.getVisibility() != View.VISIBLE && exercise.getRestInt() > 0 && isStackedOnly){
                restView.setVisibility(View.VISIBLE);
                restTimerView.startTimerForLength(exercise.getRestInt());
            } else {
                exerciseGroup.currentExercise++;
                exercise = exerciseGroup.exercises.get(exerciseGroup.currentExercise);
                setupExerciseDetails();
                setupExerciseVideo(false);
            }
        }
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav2Button;
    }

    public void hideMethod(View view){
        methodView.setVisibility(View.GONE);
    }


    /**
     * Both TimerViews report to this activity as delegate, and timerFinished tells them apart by
     * identity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exercise_view);

        restView = findViewById(R.id.RestView);
        restTimerView = (TimerView) findViewById(R.id.RestTimerView);
        restTimerView.setDelegate(this);

        final TextView restTimerLabel = (TextView) findViewById(R.id.RestTimerTextView);
        restTimerView.setTimerLabel(restTimerLabel);

        timerContainer = findViewById(R.id.TimerContainerView);
        timerView = (TimerView) findViewById(R.id.TimerView);
        timerView.setBackgroundResource(R.drawable.rounded_timer_light_grey_5);
        timerView.setDelegate(this);

        timerTextView = (TextView) findViewById(R.id.TimerTextView);
        timerView.setTimerLabel(timerTextView);

        methodView = findViewById(R.id.ExerciseViewMethodView);
        methodInfoButton = findViewById(R.id.ExerciseViewInfoButton);
        methodTextView = (TextView) findViewById(R.id.ExerciseViewTextView);

        videoViewThumbnail = (ImageView) findViewById(R.id.VideoViewThumbnail);

        videoView = (TextureVideoView) findViewById(R.id.VideoView);
        videoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);

        countdownContainer = findViewById(R.id.ExerciseViewCountdownContainer);
        countdownLabel = (TextView) findViewById(R.id.ExerciseViewCountdownLabel);

        myTitleLabel = (TextView) findViewById(R.id.ExerciseViewTitle);
        restTitleLabel = (TextView) findViewById(R.id.RestExerciseViewTitle);
        mySetsLabel = (TextView) findViewById(R.id.ExerciseViewSets);

        playButton = (Button) findViewById(R.id.ExerciseViewPlayButton);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(FINISH_ON_RESUME){
            FINISH_ON_RESUME = false;
            finish();
        } else {
            // Reloaded from the Intent on every resume, and setupExerciseVideo(true) then runs a
            // new countdown.
            exercise = (WorkoutExercise) getIntent().getSerializableExtra("exercise");
            exerciseGroup = (WorkoutGroup) getIntent().getSerializableExtra("exerciseGroup");
            options = (SearchOptions) getIntent().getSerializableExtra("options");

            setupExerciseDetails();
            setupExerciseVideo(true);
        }
    }

    /**
     * The countdown stops here; onResume starts it again from 3.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(timer != null){
            timer.cancel();
        }
    }

    /**
     * Toggles the video first; when the timer is visible it is toggled too, and its state sets the
     * final button icon. pausedAt of 0 or more is taken as paused, so the timer is resumed.
     */
    public void pausePlayVideo(View view){
        if(videoView.getmState() == TextureVideoView.State.PLAY){
            videoView.pause();
            playButton.setBackgroundResource(R.drawable.play_video);
        } else {
            videoView.play();
            playButton.setBackgroundResource(R.drawable.pause_video);
        }

        if(timerView.getVisibility() == View.VISIBLE) {
            if (timerView.pausedAt >= 0) {
                timerView.unpause();
                playButton.setBackgroundResource(R.drawable.pause_video);
            } else {
                timerView.pause();
                playButton.setBackgroundResource(R.drawable.play_video);
            }
        }
    }

    public void playVideo(boolean isFromResume){
        // A null URL never matches, so an exercise without video always reaches the code below.
        if(exercise.getVideoUrl() != null && exercise.getVideoUrl().equalsIgnoreCase(playingVideo)){
            return;
        }

        // The content-view event is sent only when a new video is loaded, not when the same one
        // carries on.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_id", exercise.getId());
        eventValue.put("af_content_type", "workout");
        eventValue.put("af_workout_name", exercise.getName());
        if(options != null){
            eventValue.put("af_category_id", options.getCombinedId());
        }
        UserInterfaceUtils.logAppsFlyer(ExerciseViewActivity.this, "af_content_view", eventValue);

        videoViewThumbnail.setVisibility(View.VISIBLE);
        Picasso.with(this).load(exercise.getImageUrl()).into(videoViewThumbnail);
        playingVideo = exercise.getVideoUrl();
        videoReady = false;
        videoView.setDataSource(exercise.getVideoUrl());
        videoView.setLooping(true);

        // Without a countdown and with a video URL, the thumbnail is hidden at once instead of
        // waiting for the video to be prepared.
        if(!isFromResume && UserInterfaceUtils.isNotBlank(exercise.getVideoUrl())){
            videoViewThumbnail.setVisibility(View.INVISIBLE);
        }

        videoView.setListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared() {
                videoReady = true;
                try {
                    videoView.requestFocus();
                    // During a countdown, playback is left to countdown() so the video does not
                    // start early; errors are printed and not rethrown.
                    if(countdownContainer.getVisibility() != View.VISIBLE) {
                        videoViewThumbnail.setVisibility(View.INVISIBLE);
                        videoView.play();
                    }
                } catch (Exception e){
                    System.out.printf("Error playing video %s\n", e);
                }
            }

            @Override
            public void onVideoEnd() {

            }
        });
    }

    public void showMethod(View view){
        methodView.setVisibility(View.VISIBLE);
    }

    @Override
    public void timerUpdated(TimerView timerView) {

    }

    @Override
    public void timerFinished(TimerView timerView) {
        // Only a visible screen advances, so a timer finishing in the background does not move the
        // workout on. While the rest runs, only the rest timer ends it.
        if(isVisible && (timerView == restTimerView || restView.getVisibility() != View.VISIBLE)) {
            completeExercise(null);
        }
    }
}
