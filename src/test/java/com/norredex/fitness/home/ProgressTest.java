/*
 * Tests progress photos and video-message achievements against a backend and account set up for
 * each test. The photo tests add, edit and delete an entry, reopening the grid after a session
 * restart at every step so each step reads what was stored. awaitKept polls the stored list
 * because the app writes it on a separate thread. A separate test checks that a grid row reused
 * for the first position shows no photo in the update cell. The workout tests collect the shown
 * achievement dialogs with videoMessages().
 */
package com.norredex.fitness.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.account.AchievementDialog;
import com.norredex.fitness.activities.account.AchievementsActivity;
import com.norredex.fitness.activities.fitness.ExerciseCompleteActivity;
import com.norredex.fitness.activities.fitness.ExerciseDayActivity;
import com.norredex.fitness.activities.fitness.PhotoProgressActivity;
import com.norredex.fitness.activities.fitness.PhotoProgressItemActivity;
import com.norredex.fitness.activities.fitness.RealTimeWorkoutsActivity;
import com.norredex.fitness.activities.fitness.RecordWorkoutActivity;
import com.norredex.fitness.activities.fitness.WorkoutDashboardActivity;
import com.norredex.fitness.model.CachedBitmap;
import com.norredex.fitness.model.PhotoProgress;
import com.norredex.fitness.model.SearchOptions;
import com.norredex.fitness.model.WorkoutCategory;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = TestSession.startBackend();
        TestSession.restart();
        TestSession.signUp("progress@example.com");
    }

    @After
    public void stop() {
        Screens.closeAll();
        backend.stop();
    }

    @Test
    public void aProgressPhotoIsAddedEditedAndDeletedAndKeptAcrossRestarts() throws Exception {
        // Grants camera and storage permission and sets the public storage directory before the
        // take-photo path runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // -1 opens the UPDATE PROGRESS cell, which creates a new entry.
        Activity item = openCell(-1);
        Screens.clickText(item, "Take photo");
        // Picks the first entry of the chooser dialog, which must lead to the camera intent
        // checked below.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(item).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Hands back a 40 by 30 bitmap as the camera's "data" extra in a successful result.
        shadowOf(item).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        save(item, "60");

        // After the restart, the saved photo is cell 0.
        item = openCell(0);
        assertEquals("60", ((EditText) item.findViewById(R.id.ProgressWeight)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) item.findViewById(R.id.PhotoProgressItemImage)).getDrawable()).getBitmap());
        save(item, "59");

        item = openCell(0);
        assertEquals("59", ((EditText) item.findViewById(R.id.ProgressWeight)).getText().toString());
        Screens.clickText(item, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the stored list to be empty before the restart, which could otherwise cut the
        // write short.
        awaitKept(0, null);
        TestSession.restart();
        assertTrue(DataManager.getSharedInstance(item).getPhotoProgress().isEmpty());
    }

    @Test
    public void theUpdateProgressCellShowsNoPhotoOfTheRowItReuses() throws Exception {
        DataManager data = DataManager.getSharedInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            PhotoProgress photo = new PhotoProgress();
            photo.setImage(new CachedBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
            data.addPhotoProgress(RuntimeEnvironment.getApplication(), photo);
        }
        ListView grid = Screens.open(PhotoProgressActivity.class).findViewById(R.id.PhotoProgressList);

        View first = grid.getAdapter().getView(0, grid.getChildAt(1), grid);

        assertNull(((ImageView) first.findViewById(R.id.PhotoProgressImage1)).getDrawable());
    }

    /** Taps a cell of the photo grid after a restart: -1 is "UPDATE PROGRESS", then the photos. */
    private static Activity openCell(int index) throws Exception {
        TestSession.restart();
        PhotoProgressActivity list = Screens.open(PhotoProgressActivity.class);
        ListView grid = list.findViewById(R.id.PhotoProgressList);
        // The row is (index + 1) / 2. An even index uses image 2; any other index, including -1,
        // since -1 % 2 is -1 in Java, uses image 1. So -1 maps to row 0 image 1, 0 to row 0 image
        // 2, 1 to row 1 image 1, and 2 to row 1 image 2.
        grid.getChildAt((index + 1) / 2).findViewById(index % 2 == 0 ? R.id.PhotoProgressImage2 : R.id.PhotoProgressImage1).performClick();
        Activity item = Screens.follow(list, 2000);
        assertEquals(PhotoProgressItemActivity.class, item.getClass());
        return item;
    }

    private static void save(Activity item, String weight) throws InterruptedException {
        Screens.type(item, R.id.ProgressWeight, weight);
        Screens.clickText(item, "Save");
        // Save finishes the item screen at once. awaitKept(1, weight) then expects exactly one
        // stored photo, so save is only valid while a single photo exists.
        assertTrue(item.isFinishing());
        awaitKept(1, weight);
    }

    /** Waits for the photo list that the app writes on a thread of its own, which a restart could cut short. */
    @SuppressWarnings("unchecked")
    private static void awaitKept(int count, String lastWeight) throws InterruptedException {
        Screens.waitFor(() -> {
            List<PhotoProgress> kept = (List<PhotoProgress>) StorageUtils.retrieveObject(RuntimeEnvironment.getApplication(), "photoProgress");
            // kept is null until something has been stored. With count 0, an empty list passes and
            // lastWeight is never read, so null is fine there.
            return kept != null && kept.size() == count && (count == 0 || lastWeight.equals(kept.get(count - 1).weight));
        }, 3000);
    }

    @Test
    public void aFirstCompletedRealTimeWorkoutShowsItsVideoMessageOnceThenListsIt() throws Exception {
        RealTimeWorkoutsActivity workouts = Screens.open(RealTimeWorkoutsActivity.class);
        ListView list = workouts.findViewById(R.id.RealTimeWorkoutList);
        // Waits for the list to show a completed marker.
        Screens.waitFor(() -> list.findViewById(R.id.RealTimeWorkoutCompletedView) != null, 5000);

        list.findViewById(R.id.RealTimeWorkoutCompletedView).performClick();
        Screens.idle();

        // Exactly one video message appears, titled "First real time workout".
        assertEquals(Arrays.asList("First real time workout"), videoMessages());
        Screens.open(RealTimeWorkoutsActivity.class);
        // Reopening the list adds no second message; the count over the whole test stays at 1.
        assertEquals(1, videoMessages().size());
        assertTrue(Screens.texts(Screens.open(AchievementsActivity.class)).contains("First real time workout"));
    }

    @Test
    public void completingAWholeProgrammeShowsOnlyItsHighestVideoMessageAndAttainsTheLowerOnes() throws Exception {
        Screens.open(WorkoutDashboardActivity.class);
        DataManager data = DataManager.getSharedInstance(RuntimeEnvironment.getApplication());
        // Waits for the dashboard to load the workouts into the shared DataManager, then picks
        // category c3 from it.
        Screens.waitFor(() -> !data.getWorkouts().isEmpty(), 5000);
        WorkoutCategory stretch = data.getWorkouts().stream().filter(c -> "c3".equals(c.getId())).findFirst().get();
        ExerciseDayActivity day = Screens.open(ExerciseDayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ExerciseDayActivity.class).putExtra("options", new SearchOptions(stretch)));
        ListView exercises = day.findViewById(R.id.ExerciseDayList);
        Screens.waitFor(() -> exercises.getCount() > 1, 5000);
        exercises.performItemClick(null, 1, 1);
        // Copies the intent the day screen started, points it at RecordWorkoutActivity, and opens
        // it directly.
        Intent intent = new Intent(Screens.nextStarted(day, 1000)).setClass(day, RecordWorkoutActivity.class);
        RecordWorkoutActivity record = Screens.open(RecordWorkoutActivity.class, intent);
        // Taps Done once per exercise in the category. The check before each tap means no message
        // may appear before the last Done.
        for (int i = 0; i < stretch.getExercises().size(); i++) {
            assertTrue(videoMessages().isEmpty());
            Screens.clickText(record, "Done");
        }

        assertEquals(ExerciseCompleteActivity.class, Screens.follow(record, 1000).getClass());
        assertEquals(Arrays.asList("Programme complete"), videoMessages());
        // Although only one dialog appeared, the achievements list expects three entries.
        assertEquals(3, ((ListView) Screens.open(AchievementsActivity.class).findViewById(R.id.ListView)).getAdapter().getCount());
    }

    /** The titles of the video messages shown so far. */
    private static List<String> videoMessages() {
        // Collects titles in the order shown, taking only the dialogs that are AchievementDialog.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AchievementDialog)
                .map(d -> ((TextView) d.findViewById(R.id.AchievementTitle)).getText().toString()).collect(Collectors.toList());
    }
}
