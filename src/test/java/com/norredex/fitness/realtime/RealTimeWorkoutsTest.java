/*
 * Robolectric tests for the real-time workouts screens, each run against a fresh backend and a
 * newly signed-up session. One test walks from the planner through the workout list and its search
 * to a trainer's screen. The others check that search text filters later pages and combines with
 * the Favourites category, that a failed download notifies the adapter's observers on the main
 * thread, that a tap on the footer row starts nothing, and that a page which failed to load is
 * asked for again. Tests that stop the backend to force a failure start a new one and store it in
 * the shared field.
 */
package com.norredex.fitness.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.fitness.RealTimeWorkoutsActivity;
import com.norredex.fitness.activities.fitness.RealTimeWorkoutsSearchActivity;
import com.norredex.fitness.activities.fitness.TrainerActivity;
import com.norredex.fitness.activities.fitness.WorkoutPlannerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

/** The planner's list of real-time workouts and its search (a tall screen: every row laid out). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class RealTimeWorkoutsTest {

    /**
     * Replaced by aPageThatFailedLoadsAtTheNextScrollToTheEnd after it stops the first backend, so
     * tearDown stops the one last started.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSession.startBackend();
        TestSession.restart();
        TestSession.signUp("realtime@example.com");
    }

    @After
    public void tearDown() {
        backend.stop();
        TestSession.end();
    }

    @Test
    public void thePlannersListSearchesAndOpensAWorkoutsTrainer() throws Exception {
        Activity planner = Screens.open(WorkoutPlannerActivity.class);
        RealTime.tap(planner, "Real time");
        Activity workouts = Screens.follow(planner, 5000);
        // Waiting for a known title shows the first page has arrived before the next tap.
        Screens.waitFor(() -> Screens.texts(workouts).contains("Tabata Burn"), 5000);
        RealTime.tap(workouts, "Search");
        Activity search = Screens.follow(workouts, 5000);
        Screens.waitFor(() -> Screens.texts(search).contains("Tabata Burn"), 5000);

        ((EditText) search.findViewById(R.id.ChooseFoodSearchText)).setText("Yoga");
        // Waiting for a non-matching title to leave proves the filter has run; asserting Core Yoga
        // at once could pass on the unfiltered list.
        Screens.waitFor(() -> !Screens.texts(search).contains("Tabata Burn"), 5000);
        assertTrue(Screens.texts(search).contains("Core Yoga"));
        // The tap is on the trainer view inside the Core Yoga row, not on the row itself, and it
        // must start TrainerActivity.
        RealTime.inRow(search, "Core Yoga", R.id.RealTimeWorkoutTrainer).performClick();
        Activity trainer = Screens.follow(search, 5000);
        assertEquals(TrainerActivity.class, trainer.getClass());
        // Sunrise Flow present and Tabata Burn absent show that the trainer screen lists that
        // trainer's own workouts, not every workout of the list.
        Screens.waitFor(() -> Screens.texts(trainer).contains("Sunrise Flow"), 5000);
        assertTrue(Screens.texts(trainer).contains("Jon Okafor"));
        assertFalse(Screens.texts(trainer).contains("Tabata Burn"));
        // reached from the planner alone, the list still offers the workout categories
        Screens.click(workouts, R.id.RealtimeWorkoutSearch);
        RealTime.choose("Yoga");
    }

    @Test
    public void laterPagesOfASearchAreFilteredToo() throws Exception {
        Activity search = Screens.open(RealTimeWorkoutsSearchActivity.class);
        Screens.waitFor(() -> Screens.texts(search).contains("Tabata Burn"), 5000);
        ((EditText) search.findViewById(R.id.ChooseFoodSearchText)).setText("HIIT");
        Screens.waitFor(() -> !Screens.texts(search).contains("Tabata Burn"), 5000);

        // Low-Impact HIIT appears only after this scroll, so it comes from a later page; Evening
        // Wind-Down must stay hidden, showing that rows of that page are matched against the
        // search text too.
        RealTime.scrollToEnd(search.findViewById(R.id.RealTimeWorkoutList));
        Screens.waitFor(() -> Screens.texts(search).contains("Low-Impact HIIT"), 5000);
        assertFalse(Screens.texts(search).contains("Evening Wind-Down"));
    }

    @Test
    public void favouritesChosenWhileSearchingAreFilteredByTheSearch() throws Exception {
        Activity search = Screens.open(RealTimeWorkoutsSearchActivity.class);
        Screens.waitFor(() -> Screens.texts(search).contains("Sunrise Flow"), 5000);
        // Both workouts become favourites before any text is typed, and the lower-case flow is
        // still expected to match Sunrise Flow.
        RealTime.inRow(search, "Sunrise Flow", R.id.RealTimeWorkoutFavouriteButton).performClick();
        RealTime.inRow(search, "Tabata Burn", R.id.RealTimeWorkoutFavouriteButton).performClick();
        ((EditText) search.findViewById(R.id.ChooseFoodSearchText)).setText("flow");
        Screens.waitFor(() -> !Screens.texts(search).contains("Tabata Burn"), 5000);

        // Choosing Favourites while the search text stands must keep the text applied: of the two
        // favourites, only the one matching flow remains.
        Screens.click(search, R.id.RealtimeWorkoutSearch);
        RealTime.choose("Favourites");

        assertTrue(Screens.texts(search).contains("Sunrise Flow"));
        assertFalse(Screens.texts(search).contains("Tabata Burn"));
    }

    @Test
    public void aFailedDownloadRedrawsTheListOnTheMainThread() throws Exception {
        Activity workouts = Screens.open(RealTimeWorkoutsActivity.class);
        Screens.waitFor(() -> Screens.texts(workouts).contains("Tabata Burn"), 5000);
        // A CopyOnWriteArrayList because onChanged may run on another thread while the test thread
        // polls its size and compares it.
        List<Thread> redraws = new CopyOnWriteArrayList<>();
        ((ListView) workouts.findViewById(R.id.RealTimeWorkoutList)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws.add(Thread.currentThread());
            }
        });
        // With the backend stopped before the tap, the download is sure to fail.
        backend.stop();
        RealTime.inRow(workouts, "Tabata Burn", R.id.RealTimeWorkoutDownloadButton).performClick();
        // Once as the download starts, once as it fails.
        Screens.waitFor(() -> redraws.size() == 2, 5000);
        Thread main = Looper.getMainLooper().getThread();
        // List.of(main, main) checks both the count of calls and that each ran on the main
        // looper's thread.
        assertEquals(List.of(main, main), redraws);
        // After the failure, the row shows its download button again.
        assertEquals(View.VISIBLE, RealTime.inRow(workouts, "Tabata Burn", R.id.RealTimeWorkoutDownloadButton).getVisibility());
    }

    @Test
    public void aTapOnTheLoadingFooterOpensNothing() throws Exception {
        Activity workouts = Screens.open(RealTimeWorkoutsActivity.class);
        Screens.waitFor(() -> Screens.texts(workouts).contains("Tabata Burn"), 5000);
        ListView list = workouts.findViewById(R.id.RealTimeWorkoutList);
        // The footer is the adapter's last position, count - 1: with 10 workouts on the first page
        // the count is 11, so the footer is position 10.
        int footer = list.getAdapter().getCount() - 1;

        // The footer's own view, taken from the adapter, is passed with its position as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);

        // No started activity means the footer click was ignored.
        assertNull(shadowOf(workouts).getNextStartedActivity());
    }

    @Test
    public void aPageThatFailedLoadsAtTheNextScrollToTheEnd() throws Exception {
        Activity workouts = Screens.open(RealTimeWorkoutsActivity.class);
        ListView list = workouts.findViewById(R.id.RealTimeWorkoutList);
        // 11 rows: the first page's 10 workouts plus the footer, as the 14 below is 13 workouts
        // plus the footer.
        Screens.waitFor(() -> list.getCount() == 11, 5000);
        // Stopping the backend makes the request for the second page fail.
        backend.stop();
        // The list comes to rest at its end twice while the second page is asked for.
        RealTime.scrollToEnd(list);
        RealTime.scrollToEnd(list);
        // A gone progress bar marks that the failed request has ended.
        Screens.waitFor(() -> workouts.findViewById(R.id.progressBar).getVisibility() == View.GONE, 5000);

        // Stored in the field so that tearDown stops this backend; the third scroll must then ask
        // for the failed page again, giving 10 + 3 workouts and the footer.
        backend = TestSession.startBackend();
        RealTime.scrollToEnd(list);
        Screens.waitFor(() -> workouts.findViewById(R.id.progressBar).getVisibility() == View.GONE, 5000);
        // 13 workouts and the footer
        assertEquals(14, list.getCount());
    }
}
