/*
 * Robolectric tests that tracking edits survive a session restart and reach the tracking home.
 * Sleep entered with two sliders gives the week and month averages, and gratitude text and mood
 * choices are read back. A mood screen opened from a captured intent after a restart still saves.
 * Each test starts a fresh backend and signed-up account and sets the home's week-selection flag
 * as a new process would have it.
 */
package com.norredex.fitness.tracking;

import static com.norredex.fitness.tracking.TrackingHomeTest.edit;
import static com.norredex.fitness.tracking.TrackingHomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.slider.Slider;
import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.tracking.MoodActivity;
import com.norredex.fitness.activities.tracking.TrackingHomeActivity;
import com.norredex.fitness.views.MoodSelector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TrackingEditTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSession.startBackend();
        TestSession.restart();
        TrackingHomeActivity.NEEDS_TO_SET_SELECTED_WEEK_INDEX = true; // as in a new process
        TestSession.signUp("tracker@example.com");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void sleepEditedForTheWeekIsKeptAcrossARestartAndAveraged() throws Exception {
        Activity tracking = Screens.open(TrackingHomeActivity.class);
        // Edit above the sleep graph opens the sleep screen.
        edit(tracking, R.id.SleepGoalGraph);
        Activity sleep = Screens.follow(tracking, 5000);
        ((Slider) sleep.findViewById(R.id.EditTrackingSlider1)).setValue(6);
        ((Slider) sleep.findViewById(R.id.EditTrackingSlider2)).setValue(8);
        // The second slider's value of 8 is shown in the value text beside it.
        assertEquals("8", text(sleep, R.id.EditTrackingValue2));
        Screens.clickText(sleep, "Save");

        // Reopening the home only after a restart shows the sleep was stored rather than just held
        // by the screen.
        TestSession.restart();
        tracking = Screens.open(TrackingHomeActivity.class);

        // The single entry made with the slider values 6 and 8 gives 2.0, and the same for the
        // month, as no other sleep is stored.
        assertEquals("2.0", text(tracking, R.id.TrackingHomeSleepAverageWeek));
        assertEquals("2.0", text(tracking, R.id.TrackingHomeSleepAverageMonth));
    }

    @Test
    public void gratitudeAndMoodAreKeptAcrossARestartAndShown() throws Exception {
        Activity tracking = Screens.open(TrackingHomeActivity.class);
        edit(tracking, R.id.MoodGoalGraph);
        // Editing mood goes through the gratitude screen first; saving it opens the mood screen.
        Activity gratitude = Screens.follow(tracking, 5000);
        Screens.type(gratitude, R.id.Gratitude1, "Sunshine");
        Screens.clickText(gratitude, "Save");
        Activity mood = Screens.follow(gratitude, 5000);
        ((ViewGroup) mood.findViewById(R.id.Mood1)).getChildAt(4).performClick();
        ((ViewGroup) mood.findViewById(R.id.Mood3)).getChildAt(2).performClick();
        // Child 4 of the first selector is chosen; it is read back below as mood value 4.
        Screens.clickText(mood, "Save");

        TestSession.restart();
        tracking = Screens.open(TrackingHomeActivity.class);

        ImageView weekFace = tracking.findViewById(R.id.TrackingHomeMoodAverageWeek);
        // The face is checked by the drawable resource it was created from.
        assertEquals(R.drawable.img_4_small, shadowOf(weekFace.getDrawable()).getCreatedFromResId());
        edit(tracking, R.id.MoodGoalGraph);
        gratitude = Screens.follow(tracking, 5000);
        // The gratitude typed before the restart is shown again.
        assertEquals("Sunshine", text(gratitude, R.id.Gratitude1));
        // Skip goes on to the mood screen without saving the gratitude again.
        Screens.clickText(gratitude, "Skip");
        mood = Screens.follow(gratitude, 5000);
        assertEquals(Integer.valueOf(4), ((MoodSelector) mood.findViewById(R.id.Mood1)).getMoodValue());
    }

    @Test
    public void typedGratitudeOutlivesALeaveAndTheMoodScreenOutlivesItsProcess() throws Exception {
        Activity tracking = Screens.open(TrackingHomeActivity.class);
        edit(tracking, R.id.MoodGoalGraph);
        Activity gratitude = Screens.follow(tracking, 5000);
        Screens.type(gratitude, R.id.Gratitude1, "Sunshine");
        Screens.resume(gratitude); // back from another app before saving
        // The typed text must survive leaving and coming back before Save.
        assertEquals("Sunshine", text(gratitude, R.id.Gratitude1));
        Screens.clickText(gratitude, "Skip");
        // The intent is only captured, not opened, so the mood screen can be created from it after
        // the restart.
        Intent toMood = Screens.nextStarted(gratitude, 5000);

        TestSession.restart();
        MoodActivity.trackingDiary = null; // a static, gone with the process
        // With the static diary cleared, this screen has only what the intent carries.
        Activity mood = Screens.open(MoodActivity.class, toMood);
        ((ViewGroup) mood.findViewById(R.id.Mood1)).getChildAt(3).performClick();
        Screens.clickText(mood, "Save");

        // Opening the home after the save shows the mood stored by the recreated screen.
        tracking = Screens.open(TrackingHomeActivity.class);
        ImageView weekFace = tracking.findViewById(R.id.TrackingHomeMoodAverageWeek);
        assertEquals(R.drawable.img_4_small, shadowOf(weekFace.getDrawable()).getCreatedFromResId());
    }
}
