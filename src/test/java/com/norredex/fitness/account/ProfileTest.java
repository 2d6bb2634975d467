/*
 * Drives the profile screens end to end against a backend that is started fresh for each test,
 * with a user signed up in setup. Each test opens a screen with Screens, types or taps as a user
 * would, and then checks what is shown or stored. Tests that check persistence call
 * TestSession.restart between acting and asserting. Two helpers, editProfile and
 * saveWithABirthday, hold the steps that open the profile form and then save it. The third helper,
 * photo, writes a tiny image tagged with an EXIF orientation, which is used by both the
 * photo-picker test and the rotation test.
 */
package com.norredex.fitness.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.SplashActivity;
import com.norredex.fitness.activities.account.LoginHomeActivity;
import com.norredex.fitness.activities.account.PromoCodeInstructionsActivity;
import com.norredex.fitness.activities.account.SettingsActivity;
import com.norredex.fitness.activities.account.TermsActivity;
import com.norredex.fitness.activities.fitness.HomeActivity;
import com.norredex.fitness.activities.fitness.HomeDashboardActivity;
import com.norredex.fitness.utils.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/** Terms, the profile, the newsletter, log-out and account deletion, for a signed-up user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Assigned in start and stopped in stop. JUnit runs those around every test, so no server
     * state carries from one test to the next.
     */
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = TestSession.startBackend();
        TestSession.restart();
        TestSession.signUp("sam@example.com");
    }

    @After
    public void stop() {
        // As an @After method, this runs even when the test fails, so a failed test does not leave
        // the server running.
        backend.stop();
    }

    @Test
    public void theTermsAreAgreedWithTheCheckboxAndKept() throws Exception {
        Activity terms = Screens.open(TermsActivity.class);
        Screens.clickText(terms, "Next");
        // Pressing Next without the checkbox only shows a toast, and the agreement stays unset.
        assertEquals("Please agree to the terms.", ShadowToast.getTextOfLatestToast());
        assertFalse(DataManager.getSharedInstance(terms).hasAgreedToLatestTerms());

        Screens.click(terms, R.id.TermsCheckbox);
        Screens.clickText(terms, "Next");
        // The restart comes before the check, so the assertion shows that the agreement outlasts a
        // fresh start and is not just held by the open screen.
        TestSession.restart();

        // This reads through MyApplication.THIS because the terms activity belongs to the session
        // that came before the restart.
        assertTrue(DataManager.getSharedInstance(MyApplication.THIS).hasAgreedToLatestTerms());
    }

    @Test
    public void settingsShowTheTermsToReadOnly() throws Exception {
        Activity settings = Screens.open(SettingsActivity.class);
        Screens.clickText(settings, "Terms");
        // The 0 passed to follow picks up the screen that the Terms tap started, with no extra
        // wait.
        Activity terms = Screens.follow(settings, 0);

        assertTrue(Screens.texts(terms).contains("Terms & Conditions"));
        // When the terms are reached from settings, the footer bar must be hidden.
        assertEquals(View.GONE, terms.findViewById(R.id.FooterBar2).getVisibility());
    }

    @Test
    public void anEditedProfileIsShownAgainAfterARestart() throws Exception {
        Activity edit = editProfile();
        Screens.type(edit, R.id.RegisterStep1FirstName, "Samantha");
        // The form asks for a birthday and an activity level before it will save, so the helper
        // fills these in along with the name.
        saveWithABirthday(edit);

        TestSession.restart();

        edit = editProfile();
        assertEquals("Samantha", ((TextView) edit.findViewById(R.id.RegisterStep1FirstName)).getText().toString());
        // "1992" is the year that saveWithABirthday typed, which shows the birthday was stored
        // along with the name.
        assertEquals("1992", ((TextView) edit.findViewById(R.id.RegisterStep1DOBYear)).getText().toString());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aWeightWithADecimalIsShownAsItCanBeSavedWhereACommaIsTheDecimalSeparator() throws Exception {
        Activity edit = editProfile();
        Screens.type(edit, R.id.RegisterStep1Weight, "65.5");
        saveWithABirthday(edit);

        edit = editProfile();
        assertEquals("65.5", ((TextView) edit.findViewById(R.id.RegisterStep1Weight)).getText().toString());
    }

    @Test
    public void aPhotoAddedWhileEditingKeepsWhatWasTyped() throws Exception {
        // the storage permission is granted on no recent Android
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity edit = editProfile();
        Screens.type(edit, R.id.RegisterStep1FirstName, "Samantha");
        Screens.clickText(edit, "Photo");
        // This picks the second entry of the photo source dialog. The activity then starts a
        // picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        // The picker's result is answered with a normally oriented photo, just as a chosen image
        // would come back.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo(edit, ExifInterface.ORIENTATION_NORMAL)));
        // Resuming the activity, as happens on return from the picker, is what could reset the
        // form. The name is checked after this step.
        Screens.resume(edit);

        assertEquals("Samantha", ((TextView) edit.findViewById(R.id.RegisterStep1FirstName)).getText().toString());
    }

    @Test
    public void deletingTheAccountLogsOutAndOpensTheDeletionPage() throws Exception {
        Activity edit = editProfile();
        Screens.clickText(edit, "Delete account");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the queued work from the confirmation run before the user is checked.
        Screens.idle();

        assertNull(MyApplication.user);
        // follow is called twice: first for the screen that the edit screen starts, then with a
        // longer wait until the landing screen appears.
        Activity landing = Screens.follow(Screens.follow(edit, 0), 10000);
        assertEquals(LoginHomeActivity.class, landing.getClass());
        // The landing screen then starts an intent whose data is the account-deletion web page.
        assertEquals(Uri.parse("https://app.fitnessapp.example/delete-account"), Screens.nextStarted(landing, 0).getData());
    }

    @Test
    public void logOutStartsAFreshTaskAtTheLandingScreen() throws Exception {
        Activity settings = Screens.open(SettingsActivity.class);
        Screens.clickText(settings, "Log out");

        Intent splash = Screens.nextStarted(settings, 0);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // the platform clears the task (so Back can't return to a screen with no user) only with both
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                splash.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The restart shows that the log-out was stored and did not only clear memory.
        TestSession.restart();
        assertNull(MyApplication.user);
        // Replaying the same intent into the splash ends at the landing screen, because no user is
        // saved.
        assertEquals(LoginHomeActivity.class, Screens.follow(Screens.open(SplashActivity.class, splash), 10000).getClass());
    }

    @Test
    public void theNewsletterSignUpIsSentAndKept() throws Exception {
        // The flag is set before the dashboard opens so that the newsletter pop-up is shown.
        HomeActivity.SHOW_POPUP = true;
        Screens.open(HomeDashboardActivity.class);
        // The pop-up waits for the home feed.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.NewsletterPopupCheckbox) != null, 10000);
        // The pop-up is kept in a local so the later wait checks this dialog and not a newer one.
        Dialog popup = ShadowDialog.getLatestDialog();

        ((CheckBox) popup.findViewById(R.id.NewsletterPopupCheckbox)).setChecked(true);
        popup.findViewById(R.id.NewsletterPopupContinueButton).performClick();
        // The test waits for the pop-up to close before restarting, so the sign-up step has
        // finished first.
        Screens.waitFor(() -> !popup.isShowing(), 10000);
        TestSession.restart();

        // After the restart, the user's newsletter field reads 1, meaning the choice was kept.
        assertEquals(1, MyApplication.user.getNewsletterSignedUp());
    }

    @Test
    public void photosTakenUpsideDownOrOnTheirSideAreTurnedTheRightWay() throws Exception {
        PromoCodeInstructionsActivity screen = Screens.open(PromoCodeInstructionsActivity.class);

        // An image tagged ROTATE_180 gives 180 degrees, and one tagged ROTATE_270 gives 270.
        assertEquals(180, screen.determineOrientation(photo(screen, ExifInterface.ORIENTATION_ROTATE_180)));
        assertEquals(270, screen.determineOrientation(photo(screen, ExifInterface.ORIENTATION_ROTATE_270)));
    }

    /** Settings, Edit profile, once the server has answered the user. */
    private static Activity editProfile() throws Exception {
        Activity settings = Screens.open(SettingsActivity.class);
        Screens.clickText(settings, "Edit profile");
        Activity edit = Screens.follow(settings, 0);
        // The latest dialog just after the edit screen opens is its loading dialog. It is captured
        // first so that any later dialog does not replace it in the wait.
        Dialog loading = ShadowDialog.getLatestDialog();
        Screens.waitFor(() -> !loading.isShowing(), 10000);
        return edit;
    }

    /** Fills in the birthday and activity that saving asks for, saves, and lands on home. */
    private static void saveWithABirthday(Activity edit) throws Exception {
        // The day, month and year are typed as "07", "04" and "1992", with leading zeros kept as a
        // user would enter them.
        Screens.type(edit, R.id.RegisterStep1DOBDay, "07");
        Screens.type(edit, R.id.RegisterStep1DOBMonth, "04");
        Screens.type(edit, R.id.RegisterStep1DOBYear, "1992");
        Screens.click(edit, R.id.RegisterStep2ActiveActive);
        Screens.clickText(edit, "Save");
        // A successful save moves to the home dashboard. Landing there is the sign that the save
        // went through.
        assertEquals(HomeDashboardActivity.class, Screens.follow(edit, 10000).getClass());
    }

    /** An empty JPEG whose EXIF says how the camera was held. */
    private static Uri photo(Activity activity, int orientation) throws Exception {
        // The orientation is part of the file name, so each orientation in a test gets its own
        // file in the activity's cache directory.
        File file = new File(activity.getCacheDir(), "photo" + orientation + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file must already hold image bytes before ExifInterface can open it and add a
            // tag.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        // saveAttributes writes the orientation tag back into the file. determineOrientation and
        // the picker result read it from there.
        exif.saveAttributes();
        return Uri.fromFile(file);
    }
}
