package com.norredex.fitness.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.cast.framework.CastContext;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.fitness.RealTimeWorkoutChallengeExoActivity;
import com.norredex.fitness.activities.fitness.RealTimeWorkoutExpandedControlsActivity;
import com.norredex.fitness.activities.fitness.TrainerFullListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** Playing a workout, casting it, and the live class (a tall screen: every row laid out). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class PlaybackTest {

    private static final String NOT_STARTED = "The live class has not started yet.";
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSession.startBackend();
        TestSession.restart();
        TestSession.signUp("playback@example.com");
    }

    @After
    public void tearDown() {
        backend.stop();
        TestSession.end();
    }

    @Test
    public void aWorkoutPlaysItsStreamAndCastsToTheExpandedControls() throws Exception {
        Activity live = open("Tabata Burn");
        Activity player = Screens.follow(live, 5000);
        assertEquals(RealTimeWorkoutChallengeExoActivity.class, player.getClass());
        assertEquals(RealTime.media("workouts/rw4/clip.m3u8"), RealTime.playing(player));

        CastContext.getSharedInstance(player).getSessionManager().startSession(new Intent());
        Activity controls = Screens.follow(player, 5000);
        assertEquals(RealTimeWorkoutExpandedControlsActivity.class, controls.getClass());
        assertTrue(Screens.texts(controls).contains("Tabata Burn"));
    }

    @Test
    public void theLiveClassWaitsUntilItIsLiveThenPlays() throws Exception {
        Activity live = open("Live: Saturday HIIT");
        Screens.waitFor(() -> Screens.texts(live).contains(NOT_STARTED), 5000);
        backend.setLiveClassStatus("live");
        // The screen asks again every 10 s.
        Screens.waitFor(() -> !Screens.texts(live).contains(NOT_STARTED), 15000);
        assertEquals(RealTime.media("clip.m3u8"), RealTime.playing(live));
    }

    @Test
    public void anEndedLiveClassSaysSo() throws Exception {
        backend.setLiveClassStatus("ended");
        open("Live: Saturday HIIT");
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        assertEquals("Live Stream Ended", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** Taps the workout on its trainer's list, which opens the live screen. */
    private static Activity open(String workout) throws InterruptedException {
        Activity maya = Screens.open(TrainerFullListActivity.class, RealTime.trainerList("t1", "Maya Lind"));
        Screens.waitFor(() -> Screens.texts(maya).contains(workout), 5000);
        RealTime.tapRow(maya, workout);
        return Screens.follow(maya, 5000);
    }
}
