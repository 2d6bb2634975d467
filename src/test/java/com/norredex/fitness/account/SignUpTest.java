/*
 * Covers sign-up, log-in and password reset, starting with no user and a fresh backend for each
 * test. Screens are driven through Screens. The onboarding questions are answered with the private
 * helpers tap, answer and next. Server refusals show up as toasts, which waitForToast polls for.
 * waitForToast is package-visible, and SubscriptionTest reuses it.
 */
package com.norredex.fitness.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.account.ForgottenPasswordActivity;
import com.norredex.fitness.activities.account.LoginActivity;
import com.norredex.fitness.activities.account.LoginHomeActivity;
import com.norredex.fitness.activities.account.Purchase2Activity;
import com.norredex.fitness.activities.account.TermsActivity;
import com.norredex.fitness.activities.onboarding.BaseOnboardingActivity;
import com.norredex.fitness.activities.onboarding.OnboardingRegister1Activity;
import com.norredex.fitness.activities.onboarding.OnboardingRegisterQuestionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

/** Sign-up, log-in and the forgotten password, from the landing screen on. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Started before and stopped after every test, so accounts made in one test are not seen by
     * the next.
     */
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = TestSession.startBackend();
        // Unlike the other account tests, no user is signed up here. Tests that need one call
        // TestSession.signUp themselves.
        TestSession.restart();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void signUpOnTheLandingScreenMeetsTheTermsThenThePurchaseScreen() throws Exception {
        Activity home = Screens.open(LoginHomeActivity.class);
        Screens.clickText(home, "Sign up");
        Activity terms = Screens.follow(home, 0);
        assertEquals(TermsActivity.class, terms.getClass());

        Screens.click(terms, R.id.TermsCheckbox);
        Screens.clickText(terms, "Next");

        // Once the terms are agreed, sign-up leads on to the purchase screen.
        assertEquals(Purchase2Activity.class, Screens.follow(terms, 0).getClass());
    }

    @Test
    public void theOnboardingScreensRegisterTheUser() throws Exception {
        Activity screen = Screens.open(OnboardingRegister1Activity.class);
        Screens.type(screen, R.id.RegisterStep1Email, "new@example.com");
        Screens.type(screen, R.id.RegisterStep1Password, "secret123");
        // next returns the screen that Next started, so screen always points at the current step.
        screen = next(screen);
        Screens.type(screen, R.id.RegisterStep1FirstName, "Ann");
        Screens.type(screen, R.id.RegisterStep1LastName, "Bell");
        Screens.type(screen, R.id.RegisterStep1DOBDay, "05");
        Screens.type(screen, R.id.RegisterStep1DOBMonth, "03");
        Screens.type(screen, R.id.RegisterStep1DOBYear, "1990");
        screen = next(screen);
        screen = answer(screen, 0); // at home
        screen = answer(screen, 1); // male
        screen = next(screen); // height and weight as they stand
        screen = answer(screen, 2); // no dairy
        screen = answer(screen, 0); // lose weight
        // The last question is only tapped, not followed with next, because its Next starts
        // registration and not another question.
        tap(screen, 3); // very active
        Screens.clickText(screen, "Next"); // registers

        // Registration succeeded once the terms screen is reached. It comes after a server call,
        // so the wait is longer.
        assertEquals(TermsActivity.class, Screens.follow(screen, 10000).getClass());
        assertEquals("new@example.com", MyApplication.user.getEmail());
        assertEquals("Ann", MyApplication.user.getFirstName());
        // Answer item 0 on the location question is stored as "home", item 2 on diet leaves dairy
        // false, and item 3 on activity is stored as "very_active".
        assertEquals("home", MyApplication.user.getWorkoutLocation());
        assertFalse(MyApplication.user.isDietDairy());
        assertEquals("very_active", MyApplication.user.getFitnessActivity());
    }

    @Test
    public void theServerRefusesAUsedEmailAndAWeakPassword() throws Exception {
        TestSession.signUp("taken@example.com");
        // The static profile that the onboarding screens share is filled in ahead of time, so the
        // test can start at a late question.
        BaseOnboardingActivity.profile = TestSession.profile("taken@example.com");
        Activity last = Screens.open(OnboardingRegisterQuestionActivity.class,
                new Intent(MyApplication.THIS, OnboardingRegisterQuestionActivity.class).putExtra("questionIndex", 4));
        tap(last, 0);

        Screens.clickText(last, "Next");
        waitForToast("This email address is already in use.");

        // The shared profile is changed in place, so the second Next passes the email check with a
        // new address. It then fails on "onlyletters", which has letters only.
        BaseOnboardingActivity.profile.setEmail("other@example.com");
        BaseOnboardingActivity.profile.setPassword("onlyletters");
        Screens.clickText(last, "Next");
        waitForToast("Password too weak.");
    }

    @Test
    public void anEmptyEmailGetsItsMessage() {
        Activity first = Screens.open(OnboardingRegister1Activity.class);
        Screens.type(first, R.id.RegisterStep1Password, "secret123");

        Screens.clickText(first, "Next");

        // This is asserted with no wait, so the empty-email message appears as soon as Next is
        // clicked, before anything is sent.
        assertEquals("Please fill in your email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStoredUserLogsIn() throws Exception {
        TestSession.signUp("sam@example.com");
        // Logging out leaves the account on the server but clears the user in the app, so the
        // landing screen offers Log in.
        MyApplication.logoutUser(MyApplication.THIS);
        Activity home = Screens.open(LoginHomeActivity.class);
        Screens.clickText(home, "Log in");
        Activity login = Screens.follow(home, 0);

        Screens.type(login, R.id.LoginEmail, "sam@example.com");
        // "secret123" is the password that signUp gives the account. The first name checked below,
        // "Sam", also comes from signUp.
        Screens.type(login, R.id.LoginPassword, "secret123");
        Screens.clickText(login, "Log in");

        assertEquals(TermsActivity.class, Screens.follow(login, 10000).getClass());
        assertEquals("Sam", MyApplication.user.getFirstName());
    }

    @Test
    public void aWrongPasswordGetsItsMessage() throws Exception {
        TestSession.signUp("sam@example.com");
        MyApplication.logoutUser(MyApplication.THIS);
        Activity login = Screens.open(LoginActivity.class);

        Screens.type(login, R.id.LoginEmail, "sam@example.com");
        Screens.type(login, R.id.LoginPassword, "wrong1234");
        Screens.clickText(login, "Log in");

        waitForToast("Please check your email and password.");
        // A refused log-in leaves no user set.
        assertEquals(null, MyApplication.user);
    }

    @Test
    public void aForgottenPasswordIsResetForAKnownEmailOnly() throws Exception {
        TestSession.signUp("sam@example.com");
        Activity login = Screens.open(LoginActivity.class);
        Screens.clickText(login, "Forgotten password?");
        Activity reset = Screens.follow(login, 0);
        assertEquals(ForgottenPasswordActivity.class, reset.getClass());

        Screens.type(reset, R.id.LoginEmail, "nobody@example.com");
        Screens.clickText(reset, "Reset password");
        waitForToast("Please check your email is correct.");
        // An unknown email keeps the reset screen open, while a known one finishes it.
        assertFalse(reset.isFinishing());

        Screens.type(reset, R.id.LoginEmail, "sam@example.com");
        Screens.clickText(reset, "Reset password");
        waitForToast("Success, please check your email for instructions.");
        assertTrue(reset.isFinishing());
    }

    /** Taps the answer (its item number) of a question screen and goes on to the next screen. */
    private static Activity answer(Activity question, int item) throws Exception {
        tap(question, item);
        return next(question);
    }

    private static Activity next(Activity screen) throws Exception {
        Screens.clickText(screen, "Next");
        return Screens.follow(screen, 0);
    }

    /** Taps an answer (its item number), scrolling the list down to it as a user would. */
    private static void tap(Activity question, int item) {
        ListView list = question.findViewById(R.id.RegisterQuestionList);
        for (int row = 0; row < list.getCount(); row++) {
            list.setSelection(row);
            // Running the main looper for 50 ms lets the list lay out the newly selected row
            // before it is searched.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View answer = withTag(list, item);
            if (answer != null) {
                answer.performClick();
                Screens.idle();
                return;
            }
        }
        // Reached only when no row, even after scrolling, holds a clickable view tagged with item.
        throw new AssertionError("no answer " + item);
    }

    /**
     * Depth-first search for the first view that has a click listener and whose tag equals the
     * boxed item. A null or non-Integer tag does not match.
     */
    private static View withTag(View view, int tag) {
        if (view.hasOnClickListeners() && Integer.valueOf(tag).equals(view.getTag())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withTag(((ViewGroup) view).getChildAt(i), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void waitForToast(String text) throws InterruptedException {
        // Matches only when the latest toast's text is exactly equal to text. An earlier toast
        // that a later one replaced is not seen.
        Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }
}
