/*
 * Robolectric tests of workout playback, casting and the live class. Each test runs against its
 * own backend, restarts the session and signs up a new user before it opens a screen. Each test
 * reaches a player by opening a trainer's list and tapping a workout row, then follows the
 * activity that the tap starts. The backend's live-class status decides what the live screen
 * shows, and ActivityControllers pause, resume or destroy screens so tests can check how players
 * and cast sessions behave across the lifecycle.
 */
package com.norredex.fitness.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.framework.CastContext;
import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.fitness.LiveWorkoutExoActivity;
import com.norredex.fitness.activities.fitness.RealTimeWorkoutChallengeExoActivity;
import com.norredex.fitness.activities.fitness.RealTimeWorkoutExpandedControlsActivity;
import com.norredex.fitness.activities.fitness.TrainerFullListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** Playing a workout, casting it, and the live class (a tall screen: every row laid out). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class PlaybackTest {

    /**
     * The text the live screen shows while the class is not yet live.
     */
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
        // Ends the session after the backend stops.
        TestSession.end();
    }

    @Test
    public void aWorkoutPlaysItsStreamAndCastsToTheExpandedControls() throws Exception {
        Activity live = open("Tabata Burn");
        // The tap opens the live screen, which in turn starts the challenge player; follow waits
        // up to 5 s for it.
        Activity player = Screens.follow(live, 5000);
        assertEquals(RealTimeWorkoutChallengeExoActivity.class, player.getClass());
        assertEquals(RealTime.media("workouts/rw4/clip.m3u8"), RealTime.playing(player));

        // Starting a cast session moves the player to the expanded controls.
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
        // Once live, the chat button shows and the chat view loads the class's chat page.
        assertEquals(View.VISIBLE, live.findViewById(R.id.ChatOpenCloseButton).getVisibility());
        assertEquals("https://chat.example/saturday-hiit", shadowOf((WebView) live.findViewById(R.id.ChatWebView)).getLastLoadedUrl());
    }

    @Test
    public void aLiveClassLeftBeforeItsStateArrivesAsksAgainOnlyOnReturn() throws Exception {
        Intent intent = Screens.nextStarted(tapOnMaya("Live: Saturday HIIT"), 5000);
        // Builds the screen and pauses it at once, so the status arrives while it is paused.
        ActivityController<LiveWorkoutExoActivity> live = Robolectric.buildActivity(LiveWorkoutExoActivity.class, intent).create().start().resume().pause();
        PlayerView video = live.get().findViewById(R.id.video_view);
        backend.setLiveClassStatus("live");
        // Longer than the 10 s between asks of a class that has not started.
        long end = System.currentTimeMillis() + 12000;
        // Used as a sleep of at least 12 s.
        Screens.waitFor(() -> System.currentTimeMillis() > end, 15000);
        // While the screen is paused it sets up no player even though the class is live.
        assertNull(video.getPlayer());

        // Resuming makes the screen ask again, and then it plays.
        live.resume();
        Screens.waitFor(() -> video.getPlayer() != null, 5000);
        assertEquals(RealTime.media("clip.m3u8"), RealTime.playing(live.get()));
    }

    @Test
    public void aLiveClassPausedAndResumedWhilePlayingReleasesItsFirstPlayer() throws Exception {
        backend.setLiveClassStatus("live");
        Intent intent = Screens.nextStarted(tapOnMaya("Live: Saturday HIIT"), 5000);
        // setup() creates, starts and resumes the screen.
        ActivityController<LiveWorkoutExoActivity> live = Robolectric.buildActivity(LiveWorkoutExoActivity.class, intent).setup();
        PlayerView video = live.get().findViewById(R.id.video_view);
        Screens.waitFor(() -> video.getPlayer() != null, 5000);
        Player first = video.getPlayer();

        live.pause().resume();
        Screens.waitFor(() -> video.getPlayer() != first, 5000);
        // The player held before the pause and resume is left in the idle state once a new player
        // has replaced it.
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
    }

    @Test
    public void aCastSessionAfterThePlayerIsClosedOpensNothing() throws Exception {
        ActivityController<Activity> player = RealTime.start(Screens.nextStarted(open("Tabata Burn"), 5000));
        // The player is closed all the way to destroy before the cast session starts.
        player.pause().stop().destroy();

        CastContext.getSharedInstance(player.get()).getSessionManager().startSession(new Intent());
        // A cast session that starts now must not open the expanded controls.
        assertNull(shadowOf(player.get()).getNextStartedActivity());
    }

    @Test
    public void anEndedLiveClassSaysSo() throws Exception {
        backend.setLiveClassStatus("ended");
        open("Live: Saturday HIIT");
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        // An ended class raises an alert with this title.
        assertEquals("Live Stream Ended", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** Taps the workout on its trainer's list, which opens the live screen. */
    private static Activity open(String workout) throws InterruptedException {
        // Gives the activity that the tap started.
        return Screens.follow(tapOnMaya(workout), 5000);
    }

    /** Taps the workout on its trainer's list and gives the list. */
    private static Activity tapOnMaya(String workout) throws InterruptedException {
        // Opens the list of trainer t1, as the trainer's name on a workout does.
        Activity maya = Screens.open(TrainerFullListActivity.class, RealTime.trainerList("t1", "Maya Lind"));
        Screens.waitFor(() -> Screens.texts(maya).contains(workout), 5000);
        RealTime.tapRow(maya, workout);
        // The list is returned so that callers can follow or inspect the activity the tap started.
        return maya;
    }
}
