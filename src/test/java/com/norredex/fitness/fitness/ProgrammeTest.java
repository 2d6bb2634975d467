/*
 * Robolectric tests that drive the workout programme screens as a user would, tapping views by the
 * text they show through Taps and Screens. Before each test a local backend starts, the app
 * session restarts and a new member signs up. The tests check which categories the dashboard
 * lists, that a phase unlocks once the phase before has a record for every exercise, how a
 * location switch reloads the programme or leaves it when the server fails, how a category parses
 * from JSON, and the exercise search. Teardown closes every screen before it stops the backend.
 */
package com.norredex.fitness.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.fitness.ExerciseDayActivity;
import com.norredex.fitness.activities.fitness.ExerciseViewActivity;
import com.norredex.fitness.activities.fitness.SelectDayActivity;
import com.norredex.fitness.activities.fitness.WorkoutDashboardActivity;
import com.norredex.fitness.activities.fitness.WorkoutSearchActivity;
import com.norredex.fitness.model.SearchOptions;
import com.norredex.fitness.model.WorkoutCategory;
import com.norredex.fitness.model.WorkoutDay;
import com.norredex.fitness.model.WorkoutExercise;
import com.norredex.fitness.model.WorkoutPhase;
import com.norredex.fitness.model.WorkoutRecord;
import com.norredex.fitness.model.WorkoutWeek;
import com.norredex.fitness.utils.DataManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

/**
 * The 2000dp tall screen lets a ListView lay out more of its rows as child views, and Taps can
 * find a row by its text only among views that exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProgrammeTest {

    /**
     * Started fresh for each test and stopped in tearDown; one test also stops it part-way to make
     * the server fail.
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
     * Returns only once BURN shows, so the programme has loaded, within Taps.WAIT or the wait
     * fails.
     */
    private static Activity dashboard() throws InterruptedException {
        Activity dashboard = Screens.open(WorkoutDashboardActivity.class);
        Taps.waitForText(dashboard, "BURN");
        return dashboard;
    }

    @Test
    public void browsesTheCategoriesOfTheGoalDownToTheExercisesOfADay() throws Exception {
        Activity dashboard = dashboard();
        // Read before any navigation, so the category checks below see the dashboard's own list.
        List<String> categories = Screens.texts(dashboard);

        // Each Taps.open taps a text and follows the screen it started: dashboard, phases of BURN,
        // weeks of Phase 1, days of Week 1, then that day's exercises.
        Activity day = Taps.open(Taps.open(Taps.open(Taps.open(dashboard, "BURN"), "Phase 1"), "Week 1"), "Day 1: Lower Body");
        // Waiting for PLANK makes sure the exercise list has loaded before its texts are read.
        Taps.waitForText(day, "PLANK");

        assertTrue(categories.contains("BUILD"));
        assertFalse(categories.contains("STRETCH & MOBILITY"));
        assertEquals(ExerciseDayActivity.class, day.getClass());
        assertTrue(Screens.texts(day).containsAll(List.of("SQUAT", "REVERSE LUNGE", "PUSH-UP", "Exercise Mat")));
    }

    @Test
    public void aLockedPhaseOpensOnceThePhaseBeforeIsComplete() throws Exception {
        Activity phases = Taps.open(dashboard(), "BURN");
        // Phase 2 is still locked here, so the tap must start no screen at all.
        Taps.tap(phases, "Phase 2");
        assertNull(shadowOf(phases).getNextStartedActivity());

        // The category at index 0 is taken as BURN; a record is added for every exercise of every
        // day of every week of its first phase.
        WorkoutCategory burn = DataManager.getSharedInstance(phases).getWorkouts().get(0);
        WorkoutPhase first = burn.getPhases().get(0);
        for (WorkoutWeek week : first.getWeeks()) {
            for (WorkoutDay day : week.getDays()) {
                for (WorkoutExercise exercise : day.getExercises()) {
                    // Each record holds the exercise's sets and is stored under the static id
                    // built from the full path, category through exercise.
                    DataManager.getSharedInstance(phases).addWorkoutRecord(phases, new WorkoutRecord(exercise.getSets()),
                            SearchOptions.getStaticWorkoutRecordId(burn, first, week, day, exercise));
                }
            }
        }

        // The same phases screen, not reopened, now lets Phase 2 open its day selection.
        assertEquals(SelectDayActivity.class, Taps.open(phases, "Phase 2").getClass());
    }

    @Test
    public void switchingToHomeReloadsTheProgrammeWithoutGymWorkouts() throws Exception {
        Activity dashboard = dashboard();

        Taps.tap(dashboard, "Switch to Home?");
        // Waiting for BUILD to disappear as well as BURN to show proves the list was reloaded;
        // BURN alone would match the old list.
        Screens.waitFor(() -> Screens.texts(dashboard).contains("BURN") && !Screens.texts(dashboard).contains("BUILD"), Taps.WAIT);

        assertEquals("home", MyApplication.user.getWorkoutLocation());
        assertTrue(Screens.texts(dashboard).contains("Home Workouts"));
        // At home, the phases under BURN leave out the gym phase.
        assertFalse(Screens.texts(Taps.open(dashboard, "BURN")).contains("Phase 3: Gym"));
    }

    @Test
    public void aSwitchThatTheServerNeverStoredKeepsTheLocation() throws Exception {
        Activity dashboard = dashboard();
        // Stopping the backend first makes the switch request fail; the toast that follows marks
        // that the failure was handled.
        backend.stop();

        Taps.tap(dashboard, "Switch to Home?");
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, Taps.WAIT);

        assertEquals("gym", MyApplication.user.getWorkoutLocation());
    }

    @Test
    public void aProgrammeWithoutBannersKeepsItsPhasesWeeksDaysAndExercises() throws Exception {
        // The JSON has no banner fields at all; requires_gym_equipment is set at each of the four
        // levels and the day's exercises come from exercises_partial.
        WorkoutCategory category = new WorkoutCategory(new JSONObject("{\"id\":\"c9\",\"goal_ids\":[\"g1\"],\"requires_gym_equipment\":true,"
                + "\"phases\":[{\"id\":\"p1\",\"requires_gym_equipment\":true,\"weeks\":[{\"id\":\"w1\",\"requires_gym_equipment\":true,"
                + "\"days\":[{\"id\":\"d1\",\"requires_gym_equipment\":true,\"exercises_partial\":[{\"id\":\"e1\"}]}]}]}]}"));

        WorkoutPhase phase = category.getPhases().get(0);
        WorkoutWeek week = phase.getWeeks().get(0);
        WorkoutDay day = week.getDays().get(0);
        assertEquals(List.of("g1"), category.getGoalIds());
        assertTrue(category.isRequiresGymEquipment() && phase.isRequiresGymEquipment() && week.isRequiresGymEquipment() && day.isRequiresGymEquipment());
        assertEquals("e1", day.getExercises().get(0).getId());
    }

    @Test
    public void aPhaseWithItsOwnExercisesIsFetchedWithoutTheWeekOfAOneWeekPhaseOpenedBefore() throws Exception {
        // Foundations is opened first and its screen left behind; Heavy Lifts is then opened from
        // the same phases screen and must list its own exercises.
        Activity phases = Taps.open(Taps.open(dashboard(), "ALL WORKOUTS"), "STRENGTH BASICS");
        Taps.open(phases, "Foundations");

        Activity exercises = Taps.open(phases, "Heavy Lifts");

        Taps.waitForText(exercises, "BARBELL DEADLIFT");
        assertTrue(Screens.texts(exercises).contains("BENCH PRESS"));
    }

    @Test
    public void aTapOnTheExerciseListHeaderDoesNothing() throws Exception {
        Activity day = Taps.open(Taps.open(Taps.open(Taps.open(dashboard(), "BURN"), "Phase 1"), "Week 1"), "Day 1: Lower Body");
        Taps.waitForText(day, "PLANK");
        // Position 0 of the exercise list holds the header, not an exercise.
        ListView list = day.findViewById(R.id.ExerciseDayList);

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

        assertNull(shadowOf(day).getNextStartedActivity());
    }

    @Test
    public void searchesExercisesAndOpensAResult() throws Exception {
        Activity search = Screens.open(WorkoutSearchActivity.class);
        EditText field = search.findViewById(R.id.WorkoutSearchEditText);
        field.setText("squat");
        // Sends the keyboard's search action, which is what starts the search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Taps.waitForText(search, "GOBLET SQUAT");
        // Both GOBLET SQUAT and SQUAT match the query "squat".
        assertTrue(Screens.texts(search).contains("SQUAT"));
        Activity exercise = Taps.open(search, "GOBLET SQUAT");

        assertEquals(ExerciseViewActivity.class, exercise.getClass());
        assertEquals("GOBLET SQUAT", ((TextView) exercise.findViewById(R.id.ExerciseViewTitle)).getText().toString());
    }
}
