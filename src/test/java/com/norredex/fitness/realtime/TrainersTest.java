/*
 * Robolectric tests of the trainers list and a single trainer's screen, each against a fresh
 * backend and a signed-up session. One test walks from the workout dashboard to a trainer and
 * checks the workouts listed, the biography in a WebView, the intents each link tap starts, and
 * filtering by category. The two paging tests run the same scenario on two screens, a trainer list
 * intent and TrainerActivity given trainer t0, and compare row counts of header, workouts and
 * footer.
 */
package com.norredex.fitness.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.fitness.TrainerActivity;
import com.norredex.fitness.activities.fitness.WorkoutDashboardActivity;
import com.norredex.fitness.model.IDNameObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.Backend;

/** Trainers and a trainer's workouts (a tall screen, so that every row of a page is laid out). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class TrainersTest {

    /**
     * Replaced in rowsAfterAFailedSecondPage after it stops the backend, which is why that helper
     * is not static, and why tearDown stops the one last started.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSession.startBackend();
        TestSession.restart();
        TestSession.signUp("trainers@example.com");
    }

    @After
    public void tearDown() {
        backend.stop();
        TestSession.end();
    }

    @Test
    public void aTrainerShowsTheirWorkoutsBioLinksAndCategories() throws Exception {
        Activity dashboard = Screens.open(WorkoutDashboardActivity.class);
        RealTime.tap(dashboard, "REAL TIME");
        Activity trainers = Screens.follow(dashboard, 5000);
        // Trainer names are looked for in capitals, as the list shows them.
        Screens.waitFor(() -> Screens.texts(trainers).contains("MAYA LIND"), 5000);
        RealTime.tap(trainers, "MAYA LIND");
        Activity maya = Screens.follow(trainers, 5000);
        Screens.waitFor(() -> Screens.texts(maya).contains("Tabata Burn"), 5000);

        // A workout from another trainer is absent, so only this trainer's workouts are listed.
        assertFalse(Screens.texts(maya).contains("Sunrise Flow"));
        WebView bio = maya.findViewById(R.id.RecipeText);
        // The biography goes to the WebView through loadDataWithBaseURL, which the shadow records,
        // so its HTML can be checked without rendering.
        assertTrue(shadowOf(bio).getLastLoadDataWithBaseURL().data.contains("Maya has coached"));
        RealTime.tap(maya, "Instagram");
        // A link tap starts an activity whose data is the link's address; nothing handles it under
        // Robolectric, so the test reads the recorded intent.
        assertEquals("https://instagram.example/maya_lind", shadowOf(maya).getNextStartedActivity().getDataString());
        RealTime.tap(maya, "Schedule");
        // Compared with the address RealTime.media gives for picture.png.
        assertEquals(RealTime.media("picture.png"), shadowOf(maya).getNextStartedActivity().getDataString());
        Screens.click(maya, R.id.TrainerCategory);
        RealTime.choose("Strength");
        // Waiting for Tabata Burn to go shows that the Strength list has arrived before the next
        // check.
        Screens.waitFor(() -> !Screens.texts(maya).contains("Tabata Burn"), 5000);
        assertTrue(Screens.texts(maya).contains("Lower Body Strength"));
    }

    @Test
    public void comingBackToAPagedListDoesNotAddItsLastPageAgain() throws Exception {
        Intent all = RealTime.trainerList("t0", "All Trainers");
        // 12 rows: the header, the first page of 10 workouts and the footer, which is also the
        // count after coming back; 18 would mean the last page's 3 workouts were added again to
        // the 15.
        assertEquals(12, rowsAfterPagingAndComingBack(all));
        assertEquals(12, rowsAfterPagingAndComingBack(new Intent(RuntimeEnvironment.getApplication(), TrainerActivity.class)
                .putExtra("trainerToLoad", new IDNameObject("t0", "All Trainers"))));
    }

    @Test
    public void aPageThatFailedLoadsAtTheNextScrollToTheEnd() throws Exception {
        // 15 rows: the header, all 13 workouts and the footer, once the second page has loaded at
        // the third scroll.
        assertEquals(15, rowsAfterAFailedSecondPage(RealTime.trainerList("t0", "All Trainers")));
        assertEquals(15, rowsAfterAFailedSecondPage(new Intent(RuntimeEnvironment.getApplication(), TrainerActivity.class)
                .putExtra("trainerToLoad", new IDNameObject("t0", "All Trainers"))));
    }

    /** The second page fails while the list comes to rest at its end twice; then the stand-in is back. */
    private int rowsAfterAFailedSecondPage(Intent intent) throws InterruptedException {
        // The activity class comes from the intent, so one helper serves both screens.
        Activity screen = Screens.open(Screens.activityClass(intent), intent);
        ListView list = screen.findViewById(R.id.ListView);
        // 12 rows is header, 10 workouts and footer: the first page alone.
        Screens.waitFor(() -> list.getCount() == 12, 5000);
        backend.stop();
        RealTime.scrollToEnd(list);
        RealTime.scrollToEnd(list);
        // A gone progress bar shows that the failed request ended before a new backend is started.
        Screens.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE, 5000);

        // Put back in the field for tearDown; the next scroll must retry the page that failed.
        backend = TestSession.startBackend();
        RealTime.scrollToEnd(list);
        Screens.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE, 5000);
        return list.getCount();
    }

    /** 13 workouts: two pages; then the screen is left and come back to. Rows: header, workouts, footer. */
    private static int rowsAfterPagingAndComingBack(Intent intent) throws InterruptedException {
        ActivityController<Activity> screen = RealTime.start(intent);
        ListView list = screen.get().findViewById(R.id.ListView);
        // Waits for the first page (12 rows), then both pages (15 rows), before leaving the
        // screen.
        Screens.waitFor(() -> list.getCount() == 12, 5000);
        RealTime.scrollToEnd(list);
        Screens.waitFor(() -> list.getCount() == 15, 5000);
        RealTime.comeBack(screen);
        // The count is read once it has moved off 15, so the caller's check of 12 shows the list
        // was rebuilt from its first page rather than grown to 18.
        Screens.waitFor(() -> list.getCount() != 15, 5000);
        return list.getCount();
    }
}
