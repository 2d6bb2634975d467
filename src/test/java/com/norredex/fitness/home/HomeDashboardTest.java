/*
 * Tests the home dashboard and where it leads: the tiles the server sends, the bottom-bar tabs,
 * the settings rows, the walkthrough, and the challenge and newsletter pop-ups. Each test starts
 * its own backend and signs up a new account. Teardown closes every opened screen and then stops
 * the backend. Some tests switch static flags on activity classes (SHOW_POPUP, SHOW_FORUM, the
 * SELECTED_ fields) and set several of them back afterwards, so later tests run with the usual
 * values. Private helpers tap a row by its text and then either open the screen it starts or
 * return the intent it started.
 */
package com.norredex.fitness.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.SplashActivity;
import com.norredex.fitness.activities.account.AchievementsActivity;
import com.norredex.fitness.activities.account.ChallengeDialog;
import com.norredex.fitness.activities.account.EditProfileActivity;
import com.norredex.fitness.activities.account.IntroVideoActivity;
import com.norredex.fitness.activities.account.NewsletterPopupDialog;
import com.norredex.fitness.activities.account.SettingsActivity;
import com.norredex.fitness.activities.account.SubscriptionManagementActivity;
import com.norredex.fitness.activities.fitness.HomeActivity;
import com.norredex.fitness.activities.fitness.HomeDashboardActivity;
import com.norredex.fitness.activities.fitness.PhotoProgressActivity;
import com.norredex.fitness.activities.fitness.RealTimeWorkoutsActivity;
import com.norredex.fitness.activities.fitness.WorkoutDashboardActivity;
import com.norredex.fitness.activities.forum.ForumWelcomeActivity;
import com.norredex.fitness.activities.nutrition.NutritionDashboardActivity;
import com.norredex.fitness.activities.nutrition.RecipeActivity;
import com.norredex.fitness.activities.nutrition.RecipesAndFoodActivity;
import com.norredex.fitness.activities.tracking.TrackingHomeActivity;
import com.norredex.fitness.model.Challenge;
import com.norredex.fitness.model.Recipe;
import com.norredex.fitness.utils.UserInterfaceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {

    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = TestSession.startBackend();
        TestSession.restart();
        TestSession.signUp("home@example.com");
    }

    @After
    public void stop() {
        Screens.closeAll();
        backend.stop();
    }

    @Test
    public void theDashboardShowsTheServedTilesAndATileButtonOpensItsAction() throws Exception {
        HomeDashboardActivity home = Screens.open(HomeDashboardActivity.class);
        // "Coming Soon" is checked only after a served tile is visible, so the check cannot pass
        // on a screen that is still empty.
        Screens.waitFor(() -> Screens.texts(home).contains("Recipe of the Week"), 5000);
        assertFalse(Screens.texts(home).contains("Coming Soon"));

        Screens.clickText(home, "COOK");

        // The COOK tile leads through two screens. The inner follow opens what the dashboard
        // starts, and the outer one opens what that screen starts in turn. The recipe intent is
        // then read from the plan without being opened.
        Activity plan = Screens.follow(Screens.follow(home, 2000), 2000);
        Intent recipe = Screens.nextStarted(plan, 2000);
        assertEquals(RecipeActivity.class, Screens.activityClass(recipe));
        // The recipe travels as a Serializable "recipe" extra, and the test expects its id to be
        // r1.
        assertEquals("r1", ((Recipe) recipe.getSerializableExtra("recipe")).getId());
    }

    @Test
    public void eachTabOfTheBottomBarOpensItsScreenWithItsTabSelected() throws Exception {
        // Three parallel arrays: entry i of each describes the same tab. The order visits tabs 2
        // to 6 and ends on tab 1, which brings the user back to the dashboard.
        int[] tabs = {R.id.Nav2Button, R.id.Nav3Button, R.id.Nav4Button, R.id.Nav5Button, R.id.Nav6Button, R.id.Nav1Button};
        int[] selected = {R.drawable.nav2_selected, R.drawable.nav3_selected, R.drawable.nav4_selected,
                R.drawable.nav5_selected, R.drawable.nav6_selected, R.drawable.nav1_selected};
        Class<?>[] screens = {WorkoutDashboardActivity.class, NutritionDashboardActivity.class, PhotoProgressActivity.class,
                TrackingHomeActivity.class, ForumWelcomeActivity.class, HomeDashboardActivity.class};

        Activity screen = Screens.open(HomeDashboardActivity.class);
        // Each pass taps the tab on the screen the previous tab opened, not on the dashboard. So
        // this also proves the bar works from every screen it appears on.
        for (int i = 0; i < tabs.length; i++) {
            Screens.click(screen, tabs[i]);
            screen = Screens.follow(screen, 2000);
            assertEquals(screens[i], screen.getClass());
            ImageButton tab = screen.findViewById(tabs[i]);
            // getCreatedFromResId gives the drawable resource the button shows, which proves the
            // tab is drawn as selected.
            assertEquals(selected[i], shadowOf(tab.getDrawable()).getCreatedFromResId());
        }

        // SHOW_FORUM is static. The finally block restores true even if the assertion fails, so
        // later tests still have the forum tab.
        UserInterfaceUtils.SHOW_FORUM = false;
        try {
            assertEquals(View.GONE, Screens.open(HomeDashboardActivity.class).findViewById(R.id.Nav6Button).getVisibility());
        } finally {
            UserInterfaceUtils.SHOW_FORUM = true;
        }
    }

    @Test
    public void settingsOpensFromTheDashboardAndEachRowDoesWhatItSays() throws Exception {
        HomeDashboardActivity home = Screens.open(HomeDashboardActivity.class);
        Screens.clickText(home, "Settings");
        Activity settings = Screens.follow(home, 2000);
        assertEquals(SettingsActivity.class, settings.getClass());

        assertEquals(EditProfileActivity.class, opens(settings, "Edit profile").getClass());
        assertEquals(AchievementsActivity.class, opens(settings, "Video messages").getClass());
        assertEquals(SubscriptionManagementActivity.class, opens(settings, "Subscription").getClass());
        // The Terms row opens a screen that carries the showingFromSettings extra set to true.
        assertTrue(opens(settings, "Terms").getIntent().getBooleanExtra("showingFromSettings", false));
        // started() returns the intent without opening it. That suits rows that leave the app,
        // such as web URLs and the system notification settings.
        assertEquals("https://www.fitnessapp.example/shop", started(settings, "Shop").getDataString());
        assertEquals("https://app.fitnessapp.example/faq/103/", started(settings, "FAQ").getDataString());
        Intent notifications = started(settings, "Notifications");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals(settings.getPackageName(), notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals(TrackingHomeActivity.class, Screens.activityClass(started(settings, "Tracking")));

        // Logging out clears the static user and starts the splash screen.
        Screens.clickText(settings, "Log out");
        assertNull(MyApplication.user);
        assertEquals(SplashActivity.class, Screens.activityClass(Screens.nextStarted(settings, 2000)));
    }

    @Test
    public void afterTheWalkthroughFromSettingsTheDashboardReopensSettings() throws Exception {
        Activity settings = Screens.open(SettingsActivity.class);
        Activity video = opens(settings, "Walkthrough videos");
        // The loop checks that the first two pages are IntroVideoActivity while stepping forward.
        // The page after the second Next is not checked; tapping its Next reaches the dashboard.
        for (int page = 0; page < 2; page++) {
            assertEquals(IntroVideoActivity.class, video.getClass());
            video = opens(video, "Next");
        }
        Activity home = opens(video, "Next");

        assertEquals(HomeDashboardActivity.class, home.getClass());
        // A dashboard reached from a walkthrough that began in settings starts settings again
        // straight away.
        assertEquals(SettingsActivity.class, Screens.follow(home, 2000).getClass());
    }

    @Test
    public void afterLogInTheChallengeAndNewsletterPopUpsShowAndTheChallengeOpensItsWorkout() throws Exception {
        // Turns the pop-ups on for the next time the dashboard opens.
        HomeActivity.SHOW_POPUP = true;
        HomeDashboardActivity home = Screens.open(HomeDashboardActivity.class);
        // getShownDialogs keeps the order in which dialogs were shown, so the challenge comes
        // first and the newsletter second.
        Screens.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2, 5000);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertTrue(dialogs.get(0) instanceof ChallengeDialog);
        assertTrue(dialogs.get(1) instanceof NewsletterPopupDialog);

        dialogs.get(0).findViewById(R.id.ChallengeViewButton).performClick();

        // The challenge's view button starts the workouts tab and sets the static
        // SELECTED_WORKOUT_TO_SHOW to rw1. The test clears that field so it cannot steer later
        // tests.
        assertEquals(WorkoutDashboardActivity.class, Screens.activityClass(Screens.nextStarted(home, 5000)));
        assertEquals("rw1", RealTimeWorkoutsActivity.SELECTED_WORKOUT_TO_SHOW.getId());
        RealTimeWorkoutsActivity.SELECTED_WORKOUT_TO_SHOW = null;
    }

    @Test
    public void theDailyChallengeShowsOnlyOnceADay() throws Exception {
        HomeActivity.SHOW_POPUP = true;
        Screens.open(HomeDashboardActivity.class);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        // Counts the dialogs shown so far, so that only dialogs from the second opening are
        // checked below.
        int shown = ShadowDialog.getShownDialogs().size();

        // The flag is set again before the second opening, so that the once-a-day rule, not the
        // flag, is what has to keep the challenge away.
        HomeActivity.SHOW_POPUP = true;
        HomeDashboardActivity again = Screens.open(HomeDashboardActivity.class);
        // The served tile shows that the second dashboard has finished loading, which gives any
        // pop-up time to appear first.
        Screens.waitFor(() -> Screens.texts(again).contains("Recipe of the Week"), 5000);

        // The sublist covers only the dialogs shown after the first count.
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            assertFalse(dialog instanceof ChallengeDialog);
        }
    }

    @Test
    public void theChallengeActionsOpenTheTabsTheirItemsBelongTo() throws Exception {
        HomeDashboardActivity home = Screens.open(HomeDashboardActivity.class);

        // A meal action opens nutrition, a real-time category opens workouts, and a workout
        // category with an empty id also opens workouts.
        assertEquals(NutritionDashboardActivity.class, challengeOpens(home, "meal", "r1"));
        assertEquals(WorkoutDashboardActivity.class, challengeOpens(home, "realtime_workouts_category", "rc1"));
        assertEquals(WorkoutDashboardActivity.class, challengeOpens(home, "workout_category", ""));
        // The meal and real-time category actions leave static selections set. Clearing them keeps
        // later screens from loading those items.
        RecipesAndFoodActivity.SELECTED_RECIPE_TO_LOAD = null;
        RealTimeWorkoutsActivity.SELECTED_CATEGORY_TO_LOAD = null;
    }

    /**
     * Builds an enabled challenge from JSON with the given button action and id, shows its dialog
     * over the dashboard, and taps its view button. It then runs pending work and returns the
     * class of the activity started within the wait, or null if none was started.
     */
    private static Class<?> challengeOpens(HomeDashboardActivity home, String action, String id) throws Exception {
        ChallengeDialog dialog = new ChallengeDialog(home, new Challenge(new JSONObject()
                .put("enabled", true).put("button_action", action).put("button_action_id", id)));
        dialog.show();
        dialog.findViewById(R.id.ChallengeViewButton).performClick();
        Screens.idle();
        Intent next = Screens.nextStarted(home, 1000);
        return next == null ? null : Screens.activityClass(next);
    }

    /** Taps the row with the text and opens the screen it starts. */
    private static Activity opens(Activity from, String text) throws InterruptedException {
        Screens.clickText(from, text);
        return Screens.follow(from, 2000);
    }

    /**
     * Like opens(), but returns the started intent instead of opening it.
     */
    private static Intent started(Activity from, String text) throws InterruptedException {
        Screens.clickText(from, text);
        return Screens.nextStarted(from, 2000);
    }
}
