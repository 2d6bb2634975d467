/*
 * Covers the workout planner: adding workouts to a weekday from Your Plan, All Workouts and Real
 * Time, opening and deleting them, and filtering All Workouts. A backend is started and a user
 * signed up around each test. The tall screen configuration lets the lists lay out more rows at
 * once. Navigation uses Taps to open rows by their text. planner() reaches the planner through the
 * workout dashboard, and add() taps an add control and follows the screens back to the planner.
 */
package com.norredex.fitness.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.fitness.ExerciseDayActivity;
import com.norredex.fitness.activities.fitness.WorkoutDashboardActivity;
import com.norredex.fitness.activities.fitness.WorkoutPlannerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.Backend;

/** The workout planner, All Workouts and Your Plan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PlannerTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSession.startBackend();
        TestSession.restart();
        TestSession.signUp("sam@example.com");
    }

    @After
    public void tearDown() {
        // Open screens are closed before the backend stops.
        Screens.closeAll();
        backend.stop();
    }

    private static Activity planner() throws InterruptedException {
        Activity dashboard = Screens.open(WorkoutDashboardActivity.class);
        // The dashboard is given time to show "BURN" before the planner row is tapped.
        Taps.waitForText(dashboard, "BURN");
        return Taps.open(dashboard, "WORKOUT PLANNER");
    }

    /** Taps the screen's add-to-planner control and follows the cleared stack back to the planner. */
    private static Activity add(Activity from, View addButton) throws InterruptedException {
        addButton.performClick();
        // Adding starts a screen that then starts the planner, so follow is called twice before
        // the planner is checked.
        Activity planned = Screens.follow(Screens.follow(from, Taps.WAIT), Taps.WAIT);
        assertEquals(WorkoutPlannerActivity.class, planned.getClass());
        return planned;
    }

    @Test
    public void aWorkoutAddedFromYourPlanIsListedUnderItsDayOpensAndIsDeleted() throws Exception {
        Activity planner = planner();
        // The weekday is chosen before browsing, so the added workout is filed under Wednesday.
        Screens.click(planner, R.id.WorkoutPlannerDayWed);
        Activity day = Taps.open(Taps.open(Taps.open(Taps.open(Taps.open(planner, "Your plan"), "BURN"), "Phase 1"), "Week 1"), "Day 1: Lower Body");

        Activity planned = add(day, day.findViewById(R.id.ExerciseDayAddToWorkout));

        // A planned entry shows its title along with its path, "Burn / Phase 1 / Week 1".
        assertTrue(Screens.texts(planned).containsAll(List.of("Day 1: Lower Body", "Burn / Phase 1 / Week 1")));
        Activity opened = Taps.open(planned, "Day 1: Lower Body");
        assertEquals(ExerciseDayActivity.class, opened.getClass());
        Taps.waitForText(opened, "SQUAT");
        // Switching to Thursday hides the Wednesday entry. This shows the list follows the chosen
        // day.
        Screens.click(planned, R.id.WorkoutPlannerDayThu);
        assertFalse(Screens.texts(planned).contains("Day 1: Lower Body"));
        Screens.click(planned, R.id.WorkoutPlannerDayWed);
        // Wednesday is selected again so the entry's row exists before its delete button is
        // pressed.
        Taps.row(planned, "Day 1: Lower Body").findViewById(R.id.WorkoutPlannerDeleteButton).performClick();
        Screens.idle();
        assertFalse(Screens.texts(planned).contains("Day 1: Lower Body"));
    }

    @Test
    public void workoutsAreAddedFromAllWorkoutsAndFromRealTimeWorkouts() throws Exception {
        Activity planner = planner();
        Screens.click(planner, R.id.WorkoutPlannerDayFri);
        Activity all = Taps.open(planner, "All workouts");
        // When reached from the planner, All Workouts hides its search button.
        assertEquals(View.GONE, all.findViewById(R.id.SearchButton).getVisibility());
        Activity day = Taps.open(all, "STRETCH & MOBILITY");
        Activity planned = add(day, day.findViewById(R.id.ExerciseDayAddToWorkout));

        Activity realTime = Taps.open(planned, "Real time");
        // On Real Time, the add button sits inside the workout's own row, not on a separate day
        // screen.
        planned = add(realTime, Taps.row(realTime, "20 Minute HIIT Blast").findViewById(R.id.RealTimeWorkoutAddToPlannerButton));

        assertTrue(Screens.texts(planned).containsAll(List.of("Stretch & Mobility", "20 Minute HIIT Blast")));
    }

    @Test
    public void aTapOnThePlannerListHeaderDoesNothing() throws Exception {
        Activity planner = planner();
        ListView list = planner.findViewById(R.id.WorkoutPlannerList);

        // Position 0 of the planner list is its header. Clicking it must start no activity.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

        assertNull(shadowOf(planner).getNextStartedActivity());
    }

    @Test
    public void allWorkoutsFiltersHomeAndGymAndYourPlanFollowsTheGoal() throws Exception {
        Activity planner = planner();
        Activity all = Taps.open(planner, "All workouts");
        List<String> everything = Screens.texts(all);
        // Texts are captured after each filter tap, so one screen gives the unfiltered, HOME and
        // GYM lists in turn.
        Taps.tap(all, "HOME");
        List<String> home = Screens.texts(all);
        Taps.tap(all, "GYM");

        assertTrue(everything.containsAll(List.of("STRETCH & MOBILITY", "STRENGTH BASICS")));
        assertFalse(everything.contains("BURN"));
        assertTrue(home.contains("STRETCH & MOBILITY"));
        assertFalse(home.contains("STRENGTH BASICS"));
        assertTrue(Screens.texts(all).contains("STRENGTH BASICS"));
        // Your Plan shows the plans for the user's goal, BURN and BUILD, and not the general
        // STRETCH & MOBILITY workout.
        List<String> plan = Screens.texts(Taps.open(planner, "Your plan"));
        assertTrue(plan.containsAll(List.of("BURN", "BUILD")));
        assertFalse(plan.contains("STRETCH & MOBILITY"));
    }
}
