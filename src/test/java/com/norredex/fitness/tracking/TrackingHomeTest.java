/*
 * Robolectric tests of the tracking home: its row of weeks, the step counts read from the fitness
 * history once the user signs in, and the mood face for the four weeks of a chosen week. Google
 * sign-in is completed by hand in signInToGoogleFit: the account is stored where
 * play-services-auth keeps its last signed-in account, and the result is delivered to the screen
 * that asked. Steps are recorded into HistoryClient before the screen opens, and tearDown clears
 * the stored account. The edit and text helpers are shared with TrackingEditTest.
 */
package com.norredex.fitness.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.fitness.HistoryClient;
import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.tracking.JournalsActivity;
import com.norredex.fitness.activities.tracking.TrackingHomeActivity;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TrackingHomeTest {

    /**
     * One day in milliseconds, 86,400,000; the L makes the product a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private final Context app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSession.startBackend();
        TestSession.restart();
        TrackingHomeActivity.NEEDS_TO_SET_SELECTED_WEEK_INDEX = true; // as in a new process
        TestSession.signUp("tracker@example.com");
    }

    @After
    public void tearDown() {
        zzp.zzd(app).clear(); // signs out: play-services-auth keeps its account in a static
        backend.stop();
    }

    @Test
    public void showsNineWeeksAndTheStepsOfTodayAndTheWeekOnceSignedInToGoogleFit() throws Exception {
        long now = System.currentTimeMillis();
        // Steps are recorded today (1200), three days back (3000) and nine days back (500).
        HistoryClient.recordSteps(app, now, 1200);
        HistoryClient.recordSteps(app, now - 3 * DAY, 3000);
        HistoryClient.recordSteps(app, now - 9 * DAY, 500);
        // ACTIVITY_RECOGNITION is granted up front, so reading steps needs no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        Activity journals = Screens.open(JournalsActivity.class);
        // The home is reached from the journal's fifth navigation button.
        Screens.click(journals, R.id.Nav5Button);
        Activity tracking = Screens.follow(journals, 5000);

        ViewGroup weeks = tracking.findViewById(R.id.WeeksScrollViewLinearLayout);
        // Nine weeks at indices 0 to 8; the middle one, index 4, is the current week, labelled
        // with its Monday.
        assertEquals(9, weeks.getChildCount());
        assertEquals("Week commencing: " + DataManager.WEEK_FORMATTER.format(UserInterfaceUtils.getMondayOfWeek(new Date())),
                ((TextView) weeks.getChildAt(4)).getText().toString());
        // The tap asks for sign-in with a request for a result, which signInToGoogleFit then
        // answers.
        Screens.click(tracking, R.id.RequestStepsView);
        signInToGoogleFit(tracking);

        Screens.waitFor(() -> "1200".equals(text(tracking, R.id.TrackingHomeStepsToday)), 5000);
        // 4200 is 1200 + 3000: the 500 steps from nine days back are not counted in this week.
        assertEquals("4200", text(tracking, R.id.TrackingHomeStepsAverageThisWeek));
    }

    @Test
    public void aWeekWithNoMoodInItsFourWeeksShowsNoFourWeekFace() throws Exception {
        TrackingHomeActivity tracking = Screens.open(TrackingHomeActivity.class);
        edit(tracking, R.id.MoodGoalGraph);
        Activity gratitude = Screens.follow(tracking, 5000);
        Screens.clickText(gratitude, "Skip");
        Activity mood = Screens.follow(gratitude, 5000);
        ((ViewGroup) mood.findViewById(R.id.Mood1)).getChildAt(3).performClick();
        Screens.clickText(mood, "Save");
        // Resuming the home shows the saved mood as the four-week face.
        Screens.resume(tracking);
        ImageView monthFace = tracking.findViewById(R.id.TrackingHomeMoodAverageMonth);
        assertEquals(R.drawable.img_4_small, shadowOf(monthFace.getDrawable()).getCreatedFromResId());

        ((ViewGroup) tracking.findViewById(R.id.WeeksScrollViewLinearLayout)).getChildAt(0).performClick();

        // Week 0 lies four rows before the current week at index 4, so today's mood falls outside
        // its four weeks and the month face holds no bitmap.
        assertNull(((BitmapDrawable) monthFace.getDrawable()).getBitmap());
    }

    @Test
    public void onAndroid9TheStepsAreReadWithNoRuntimePermissionToAskFor() throws Exception {
        // There is no ACTIVITY_RECOGNITION grant here, because before Android 10 it is not a
        // runtime permission; the steps must still be read.
        HistoryClient.recordSteps(app, System.currentTimeMillis(), 800);
        TrackingHomeActivity tracking = Screens.open(TrackingHomeActivity.class);
        Screens.click(tracking, R.id.RequestStepsView);

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to Android 9 only while the sign-in result is handled, and the finally
        // puts the real value back so that later tests see it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            signInToGoogleFit(tracking);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        Screens.waitFor(() -> "800".equals(text(tracking, R.id.TrackingHomeStepsToday)), 5000);
    }

    /** Taps the Edit button in the title row above a graph of the tracking home. */
    static void edit(Activity tracking, int graphId) {
        // Relies on the layout: the title row is the graph's previous sibling, and the Edit button
        // is that row's second child.
        View graph = tracking.findViewById(graphId);
        ViewGroup content = (ViewGroup) graph.getParent();
        ((ViewGroup) content.getChildAt(content.indexOfChild(graph) - 1)).getChildAt(1).performClick();
        Screens.idle();
    }

    /**
     * Google Play services, absent here, would show its sign-in: the user picks an account and
     * grants the scopes asked; play-services-auth then keeps it as the last signed-in account (as
     * its SignInHubActivity does) and the screen gets RESULT_OK.
     */
    private static void signInToGoogleFit(Activity from) throws Exception {
        // This is the intent the screen started for a result, so the result below is matched to
        // that request.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        // An account built from JSON, with the fitness activity read scope granted and an
        // expiration time of 0.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "1")
                .put("email", "tracker@example.com").put("obfuscatedIdentifier", "1").put("expirationTime", 0)
                .put("grantedScopes", new JSONArray().put("https://www.googleapis.com/auth/fitness.activity.read")).toString());
        // Stored as the last signed-in account under the default sign-in options; tearDown clears
        // it.
        zzp.zzd(from).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        // Delivers RESULT_OK with the account under the googleSignInAccount extra.
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        Screens.idle();
    }

    /**
     * Reads a TextView's text as a String; it is package-private and static so that
     * TrackingEditTest can import it.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
