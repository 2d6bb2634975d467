/*
 * Robolectric tests that drive the exercise screens while a member works through a day, from the
 * clip and countdown to recording sets and completing. Each test starts a local backend, restarts
 * the session and signs up a new member. day() walks the dashboard down to a named day of BURN,
 * Phase 1, Week 1. recordScreen() opens Hamstring Stretch under Stretch & Mobility and taps Done
 * three times, which leads to its record screen. The tests cover countdowns and timers across
 * pauses, superset order and rest, sets stored by Done, completion surviving a restart, and the
 * equipment strip's contrast.
 */
package com.norredex.fitness.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.test.platform.app.InstrumentationRegistry;

import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.fitness.AllExercisesActivity;
import com.norredex.fitness.activities.fitness.ExerciseCompleteActivity;
import com.norredex.fitness.activities.fitness.ExerciseViewActivity;
import com.norredex.fitness.activities.fitness.RecordWorkoutActivity;
import com.norredex.fitness.activities.fitness.WorkoutDashboardActivity;
import com.norredex.fitness.model.SearchOptions;
import com.norredex.fitness.model.WorkoutGroup;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.StorageUtils;
import com.norredex.fitness.views.TextureVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

import backend.Backend;

/** Doing the exercises of a day: the exercise screen, recording the sets and completing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class WorkoutTest {

    /**
     * Started fresh for each test and stopped in tearDown.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSession.startBackend();
        TestSession.restart();
        TestSession.signUp("sam@example.com");
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        backend.stop();
    }

    /**
     * Four taps in a row, each followed to the screen it starts: BURN, Phase 1, Week 1, then the
     * named day.
     */
    private static Activity day(String name) throws InterruptedException {
        Activity dashboard = Screens.open(WorkoutDashboardActivity.class);
        return Taps.open(Taps.open(Taps.open(Taps.open(dashboard, "BURN"), "Phase 1"), "Week 1"), name);
    }

    /** The first exercise of Stretch & Mobility done, which opens its record screen. */
    private static Activity recordScreen() throws InterruptedException {
        // The category is reached under ALL WORKOUTS and not from the dashboard's own list.
        Activity all = Taps.open(Screens.open(WorkoutDashboardActivity.class), "ALL WORKOUTS");
        Activity exercise = Taps.open(Taps.open(all, "STRETCH & MOBILITY"), "HAMSTRING STRETCH");
        // Three taps on Done are taken to work through the exercise's sets; the screen the last
        // tap starts is followed as the record screen.
        Taps.tap(exercise, "Done");
        Taps.tap(exercise, "Done");
        Taps.tap(exercise, "Done");
        return Screens.follow(exercise, Taps.WAIT);
    }

    /**
     * The view with that id must be a TextView, or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aTimedExercisePlaysItsClipAndRunsItsTimerAfterTheCountdown() throws Exception {
        // ShadowMediaPlayer prepares only sources registered beforehand; here the clip lasts 1000
        // ms and prepares with no delay.
        String clip = RuntimeEnvironment.getApplication().getString(R.string.web_service_url) + "media/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity exercise = Taps.open(day("Day 1: Lower Body"), "PLANK");
        TextureVideoView video = exercise.findViewById(R.id.VideoView);
        // Robolectric never creates a surface for the TextureView, so its listener is called by
        // hand with a 320 by 240 surface to let playback start.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 240);
        assertEquals("3", text(exercise, R.id.ExerciseViewCountdownLabel));

        // Playing and a non-empty timer together mean the countdown ended and the timed part
        // began.
        Screens.waitFor(() -> video.getmState() == TextureVideoView.State.PLAY && !text(exercise, R.id.TimerTextView).isEmpty(), Taps.WAIT);

        assertEquals(View.GONE, exercise.findViewById(R.id.ExerciseViewCountdownContainer).getVisibility());
        assertEquals(View.VISIBLE, exercise.findViewById(R.id.TimerContainerView).getVisibility());
        // Accepts 20s through 30s: the timer reads at most 30, with up to ten seconds gone during
        // the wait.
        assertTrue(text(exercise, R.id.TimerTextView).matches("(2\\d|30)s"));
    }

    @Test
    public void aSupersetRunsItsExercisesBackToBackAndRestsAfterEachRound() throws Exception {
        Activity exercise = Taps.open(day("Day 1: Lower Body"), "REVERSE LUNGE");

        // In a superset, Done on REVERSE LUNGE goes straight to PUSH-UP with no rest in between.
        Taps.tap(exercise, "Done");
        assertEquals("PUSH-UP", text(exercise, R.id.ExerciseViewTitle));
        Taps.tap(exercise, "Done");
        assertEquals(View.VISIBLE, exercise.findViewById(R.id.RestView).getVisibility());
        // The rest timer must read between 40s and 49s.
        Screens.waitFor(() -> text(exercise, R.id.RestTimerTextView).matches("4\\ds"), Taps.WAIT);
        // Done during the rest ends it early and starts the next round from the first exercise.
        Taps.tap(exercise, "Done");

        assertEquals(View.GONE, exercise.findViewById(R.id.RestView).getVisibility());
        assertEquals("REVERSE LUNGE", text(exercise, R.id.ExerciseViewTitle));
        assertTrue(text(exercise, R.id.ExerciseViewSets).startsWith("Set 2"));
    }

    @Test
    public void aPauseDuringTheCountdownLeavesOneCountdownThatStopsAtZero() throws Exception {
        Activity exercise = Taps.open(day("Day 1: Lower Body"), "SQUAT");
        // Pausing and resuming while the countdown runs must not leave a second countdown running
        // next to the first.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(exercise);
        Screens.resume(exercise);

        Screens.waitFor(() -> exercise.findViewById(R.id.ExerciseViewCountdownContainer).getVisibility() == View.GONE, Taps.WAIT);
        // Real time passes after the countdown hides and the main thread then runs whatever came
        // due; a second countdown would have moved the label past 0.
        Thread.sleep(1500);
        Screens.idle();

        assertEquals("0", text(exercise, R.id.ExerciseViewCountdownLabel));
    }

    @Test
    public void setsTypedBeforeAPauseAreStoredByDone() throws Exception {
        // 12 is typed into the first reps row before the pause, so only state kept across pause
        // and resume reaches Done.
        Activity record = recordScreen();
        ((TextView) record.findViewById(R.id.RecordWorkoutRowReps)).setText("12");

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(record);
        Screens.resume(record);
        Taps.tap(record, "Done");

        // The record id is built from the options and the first exercise of the group in the
        // screen's own intent.
        SearchOptions options = (SearchOptions) record.getIntent().getSerializableExtra("options");
        WorkoutGroup group = (WorkoutGroup) record.getIntent().getSerializableExtra("exerciseGroup");
        String id = options.getWorkoutRecordId(group.exercises.get(0));
        assertEquals("12", DataManager.getSharedInstance(record).getWorkoutRecord(id).getRecords().get(0).getReps());
    }

    @Test
    public void recordedExercisesStayCompleteAcrossARestart() throws Exception {
        Activity record = recordScreen();
        assertEquals(RecordWorkoutActivity.class, record.getClass());
        // Done stores this exercise and moves to the group's next one, Cat-Cow.
        Taps.tap(record, "Done");
        assertEquals("Cat-Cow", text(record, R.id.RecordWorkoutSubTitle));
        // Skip on Cat-Cow leads to the completion screen.
        Taps.tap(record, "Skip");
        Activity complete = Screens.follow(record, Taps.WAIT);
        assertEquals(ExerciseCompleteActivity.class, complete.getClass());
        assertEquals("CAT-COW COMPLETED!", text(complete, R.id.ExerciseCompleteTextView));

        Context app = RuntimeEnvironment.getApplication();
        // the records are written on a thread of their own; the restart reads what is stored
        Map<String, ?> records = DataManager.getSharedInstance(app).getWorkoutRecords();
        Screens.waitFor(() -> {
            Object stored = StorageUtils.retrieveObject(app, "workoutRecords");
            return stored != null && ((Map<?, ?>) stored).keySet().equals(records.keySet());
        }, Taps.WAIT);
        // The restart drops the in-memory state, so the check below sees only what was stored.
        TestSession.restart();

        View row = Taps.row(Screens.open(AllExercisesActivity.class), "STRETCH & MOBILITY");
        // The completion mark on the category's row comes from the records read back after the
        // restart.
        assertEquals(View.VISIBLE, row.findViewById(R.id.HomeRowCompletedView).getVisibility());
    }

    @Test
    public void theExercisesOwnTimerEndingDoesNotCutTheRestShort() throws Exception {
        // The cast lets the test call timerFinished directly, as each timer view would when it
        // ends.
        ExerciseViewActivity exercise = (ExerciseViewActivity) Taps.open(day("Day 2: Conditioning"), "BURPEE");
        Taps.tap(exercise, "Done");
        Taps.tap(exercise, "Done");
        assertEquals("PLANK", text(exercise, R.id.ExerciseViewTitle));
        // Done on PLANK ends the round and shows the rest.
        Taps.tap(exercise, "Done");
        assertEquals(View.VISIBLE, exercise.findViewById(R.id.RestView).getVisibility());

        // The exercise timer ending during the rest must leave the rest showing; only the rest
        // timer ending hides it.
        exercise.timerFinished(exercise.findViewById(R.id.TimerView));

        assertEquals(View.VISIBLE, exercise.findViewById(R.id.RestView).getVisibility());
        exercise.timerFinished(exercise.findViewById(R.id.RestTimerView));
        assertEquals(View.GONE, exercise.findViewById(R.id.RestView).getVisibility());
    }

    @Test
    public void theEquipmentStripIsReadableOnTheScreensDarkBackground() throws Exception {
        TextView mat = (TextView) Taps.waitForText(day("Day 1: Lower Body"), "Exercise Mat");
        int background = ContextCompat.getColor(mat.getContext(), R.color.color_background);

        // Luminance runs from 0 to 1, so the text and the background must differ by more than half
        // that range.
        assertTrue(Math.abs(Color.luminance(mat.getCurrentTextColor()) - Color.luminance(background)) > 0.5f);
    }

    @Test
    public void afterAPauseTheNextTimedExerciseRunsItsTimer() throws Exception {
        Activity exercise = Taps.open(day("Day 2: Conditioning"), "BURPEE");
        // Clicking the play button pauses the running exercise.
        Screens.click(exercise, R.id.ExerciseViewPlayButton);

        Taps.tap(exercise, "Done");
        // The wait also stops if the title leaves MOUNTAIN CLIMBER, so the title check below fails
        // at once instead of timing out.
        Screens.waitFor(() -> !text(exercise, R.id.TimerTextView).isEmpty() || !text(exercise, R.id.ExerciseViewTitle).equals("MOUNTAIN CLIMBER"), Taps.WAIT);

        assertEquals("MOUNTAIN CLIMBER", text(exercise, R.id.ExerciseViewTitle));
        // The new exercise's timer must be running and read between 40s and 49s.
        assertTrue(text(exercise, R.id.TimerTextView).matches("4\\ds"));
    }
}
