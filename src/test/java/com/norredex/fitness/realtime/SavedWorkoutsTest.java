/*
 * Robolectric tests of favourite, completed and downloaded workouts on one trainer's workout list,
 * each against a fresh backend and a new signed-up session. One test checks that favourites and
 * completion survive a session restart and feed the Favourites category. Another follows a
 * download into the Downloaded category until it is deleted. The last checks that a download still
 * updates a list that was left for a trainer screen and then returned to.
 */
package com.norredex.fitness.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.fitness.TrainerFullListActivity;
import com.norredex.fitness.utils.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.Backend;

/** Favourite, completed and downloaded workouts, on a trainer's list (a tall screen: every row laid out). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class SavedWorkoutsTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSession.startBackend();
        TestSession.restart();
        TestSession.signUp("saved@example.com");
    }

    @After
    public void tearDown() {
        backend.stop();
        TestSession.end();
    }

    @Test
    public void favouriteAndCompletedWorkoutsAreKeptAcrossARestart() throws Exception {
        Activity maya = openMaya();
        // Both marks go on the same row, so the checks after the restart can look for that one
        // workout alone.
        RealTime.inRow(maya, "Tabata Burn", R.id.RealTimeWorkoutFavouriteButton).performClick();
        RealTime.inRow(maya, "Tabata Burn", R.id.RealTimeWorkoutCompletedView).performClick();
        // The app stores them from background threads: the restart comes once they are stored.
        Screens.waitFor(() -> {
            TestSession.restart();
            DataManager data = DataManager.getSharedInstance(RuntimeEnvironment.getApplication());
            return data.isRealtimeWorkoutComplete("rw4") && !data.getFavouriteRealTimeWorkouts().isEmpty();
        }, 5000);

        Activity again = openMaya();
        // After the restart, the row still shows the completed image.
        assertEquals(View.VISIBLE, RealTime.inRow(again, "Tabata Burn", R.id.RealTimeWorkoutCompletedViewImage).getVisibility());
        Screens.click(again, R.id.TrainerCategory);
        RealTime.choose("Favourites");
        // Only the favourite stays under the Favourites category; Sprint Intervals, never marked,
        // is left out.
        assertTrue(Screens.texts(again).contains("Tabata Burn"));
        assertFalse(Screens.texts(again).contains("Sprint Intervals"));
    }

    @Test
    public void aDownloadedWorkoutIsListedUntilItsDownloadIsDeleted() throws Exception {
        Activity maya = openMaya();
        RealTime.inRow(maya, "Tabata Burn", R.id.RealTimeWorkoutDownloadButton).performClick();
        // The download gets a wait of 10000, twice the 5000 used elsewhere, and counts as done
        // once the row shows its delete button.
        Screens.waitFor(() -> RealTime.inRow(maya, "Tabata Burn", R.id.RealTimeWorkoutDeleteDownloadButton).getVisibility() == View.VISIBLE, 10000);
        // The other row keeps its download button: only the tapped workout was downloaded.
        assertEquals(View.VISIBLE, RealTime.inRow(maya, "Sprint Intervals", R.id.RealTimeWorkoutDownloadButton).getVisibility());

        Screens.click(maya, R.id.TrainerCategory);
        RealTime.choose("Downloaded");
        assertTrue(Screens.texts(maya).contains("Tabata Burn"));
        assertFalse(Screens.texts(maya).contains("Sprint Intervals"));
        RealTime.inRow(maya, "Tabata Burn", R.id.RealTimeWorkoutDeleteDownloadButton).performClick();
        Screens.idle();
        // The deleted workout must leave the Downloaded category without the list being reopened.
        assertFalse(Screens.texts(maya).contains("Tabata Burn"));
        // opened without the Workouts tab, the list still offers the workout categories
        Screens.click(maya, R.id.TrainerCategory);
        RealTime.choose("Strength");
    }

    @Test
    public void aDownloadAfterVisitingATrainerFromARowShowsOnTheListReturnedTo() throws Exception {
        // The list is driven through an ActivityController, so the test can pause, resume, stop
        // and destroy screens in the order Android uses.
        ActivityController<Activity> maya = RealTime.start(RealTime.trainerList("t1", "Maya Lind"));
        Screens.waitFor(() -> Screens.texts(maya.get()).contains("Tabata Burn"), 5000);
        RealTime.inRow(maya.get(), "Tabata Burn", R.id.RealTimeWorkoutTrainer).performClick();
        // The trainer screen is created from the intent that the row's tap asked for.
        ActivityController<Activity> trainer = RealTime.start(shadowOf(maya.get()).getNextStartedActivity());
        // The trainer is paused, the list brought back, and only then is the trainer stopped and
        // destroyed, as on going back; the download that follows must still show on the list.
        trainer.pause();
        RealTime.comeBack(maya);
        trainer.stop().destroy();

        Screens.waitFor(() -> Screens.texts(maya.get()).contains("Tabata Burn"), 5000);
        RealTime.inRow(maya.get(), "Tabata Burn", R.id.RealTimeWorkoutDownloadButton).performClick();
        Screens.waitFor(() -> RealTime.inRow(maya.get(), "Tabata Burn", R.id.RealTimeWorkoutDeleteDownloadButton).getVisibility() == View.VISIBLE, 10000);
    }

    /**
     * Opens the full workout list of trainer t1 and waits until its first rows are shown.
     */
    private static Activity openMaya() throws InterruptedException {
        Activity maya = Screens.open(TrainerFullListActivity.class, RealTime.trainerList("t1", "Maya Lind"));
        Screens.waitFor(() -> Screens.texts(maya).contains("Tabata Burn"), 5000);
        return maya;
    }
}
