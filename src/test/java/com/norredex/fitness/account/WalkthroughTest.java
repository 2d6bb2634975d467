/*
 * Walks through the intro video pages and the older feature tour and sign-up form, with a fresh
 * backend around each test. The video pages are followed one Next at a time. assertClipReady waits
 * on each page's ExoPlayer until its clip can play. The sign-up test fills in both form steps and
 * checks the user that registration stores.
 */
package com.norredex.fitness.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.account.LoginHomeActivity;
import com.norredex.fitness.activities.account.PromoCodeInstructionsActivity;
import com.norredex.fitness.activities.account.RegisterIntroActivity;
import com.norredex.fitness.activities.account.RegisterStep1Activity;
import com.norredex.fitness.activities.account.SettingsActivity;
import com.norredex.fitness.activities.account.SplashIntroVideoActivity;
import com.norredex.fitness.activities.account.TermsActivity;
import com.norredex.fitness.activities.fitness.HomeDashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The walkthrough videos and the older sign-up screens. */
@RunWith(RobolectricTestRunner.class)
public class WalkthroughTest {

    /**
     * Started and stopped around each test. Only the older form's registration and the signUp call
     * in the settings test need it.
     */
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = TestSession.startBackend();
        TestSession.restart();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Waits for the screen's clip to be prepared and ready to play. */
    private static void assertClipReady(Activity screen) throws InterruptedException {
        // The player is taken from the screen's PlayerView, so the wait is on the clip this page
        // actually set up.
        Player player = ((PlayerView) screen.findViewById(R.id.video_view)).getPlayer();
        Screens.waitFor(() -> player.getPlaybackState() == Player.STATE_READY, 10000);
    }

    @Test
    public void theSplashReelsEndAtTheLandingScreen() throws Exception {
        Activity reel = Screens.open(SplashIntroVideoActivity.class);
        assertClipReady(reel);
        // The same check is made on three splash reel pages, each followed with Next, before the
        // landing screen is expected.
        for (int page = 0; page < 3; page++) {
            assertEquals(SplashIntroVideoActivity.class, reel.getClass());
            Screens.clickText(reel, "Next");
            reel = Screens.follow(reel, 0);
        }
        assertEquals(LoginHomeActivity.class, reel.getClass());
        // The landing screen has a clip of its own that must also become ready.
        assertClipReady(reel);
    }

    @Test
    public void theWalkthroughFromSettingsEndsBackInSettings() throws Exception {
        // A signed-up user is needed here, because the walkthrough is started from settings.
        TestSession.signUp("sam@example.com");
        Activity screen = Screens.open(SettingsActivity.class);
        Screens.clickText(screen, "Walkthrough videos");
        for (int page = 0; page < 3; page++) {
            screen = Screens.follow(screen, 0);
            // Page 0 must show "Sign Up\nWalkthrough", page 1 "Workouts\nWalkthrough" and page 2
            // "Nutrition\nWalkthrough".
            assertTrue(Screens.texts(screen).contains(new String[]{"Sign Up\nWalkthrough", "Workouts\nWalkthrough", "Nutrition\nWalkthrough"}[page]));
            assertClipReady(screen);
            Screens.clickText(screen, "Next");
        }
        Activity home = Screens.follow(screen, 0);
        assertEquals(HomeDashboardActivity.class, home.getClass());
        // The home dashboard then starts settings, which closes the loop back to where the
        // walkthrough began.
        assertEquals(SettingsActivity.class, Screens.follow(home, 0).getClass());
    }

    @Test
    public void theFeatureTourEndsAtThePurchaseGate() throws Exception {
        Activity page = Screens.open(RegisterIntroActivity.class);
        // Four Next taps step through the tour pages and end on the terms screen.
        for (int i = 0; i < 4; i++) {
            Screens.clickText(page, "Next");
            page = Screens.follow(page, 0);
        }
        assertEquals(TermsActivity.class, page.getClass());
    }

    @Test
    public void theOlderSignUpFormRegisters() throws Exception {
        Activity step1 = Screens.open(RegisterStep1Activity.class);
        Screens.type(step1, R.id.RegisterStep1Email, "old@example.com");
        Screens.type(step1, R.id.RegisterStep1Password, "secret123");
        Screens.type(step1, R.id.RegisterStep1FirstName, "Jo");
        Screens.type(step1, R.id.RegisterStep1LastName, "Day");
        Screens.type(step1, R.id.RegisterStep1DOBDay, "01");
        Screens.type(step1, R.id.RegisterStep1DOBMonth, "02");
        Screens.type(step1, R.id.RegisterStep1DOBYear, "1985");
        Screens.type(step1, R.id.RegisterStep1Height, "180");
        Screens.type(step1, R.id.RegisterStep1Weight, "80");
        Screens.click(step1, R.id.RegisterStep1GenderMale);
        Screens.click(step1, R.id.RegisterStep1DietVegan);
        Screens.clickText(step1, "Next");
        Activity step2 = Screens.follow(step1, 0);
        Screens.click(step2, R.id.RegisterStep2GoalToneUp);
        Screens.click(step2, R.id.RegisterStep2ActiveActive);
        Screens.click(step2, R.id.RegisterStep2WorkoutLocationGym);
        // Registering sends both steps' fields. The next screen comes after the server answers,
        // hence the longer wait below.
        Screens.clickText(step2, "Register");

        assertEquals(TermsActivity.class, Screens.follow(step2, 10000).getClass());
        assertEquals("Jo", MyApplication.user.getFirstName());
        assertTrue(MyApplication.user.isDietVegan());
        // The "180" typed as height is read back as a double with zero tolerance, so it must be
        // stored exactly.
        assertEquals(180, MyApplication.user.getHeightDouble(), 0);
    }

    @Test
    public void thePromoCodeInstructionsOpen() {
        assertTrue(Screens.texts(Screens.open(PromoCodeInstructionsActivity.class)).contains("Promo code"));
    }
}
