/*
 * Checks where the splash leads a saved user and what the purchase, subscription and promo-code
 * screens show. Setup starts a backend, signs a user up and agrees to the latest terms, so the
 * start flow goes past the terms screen. Tests that change the stored expiry restart the session
 * before opening the splash, so the new value is read at start.
 */
package com.norredex.fitness.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.SplashActivity;
import com.norredex.fitness.activities.account.LoginHomeActivity;
import com.norredex.fitness.activities.account.Purchase2Activity;
import com.norredex.fitness.activities.account.PromoCodeInstructionsActivity;
import com.norredex.fitness.activities.account.RedeemCodeActivity;
import com.norredex.fitness.activities.account.SettingsActivity;
import com.norredex.fitness.activities.fitness.HomeDashboardActivity;
import com.norredex.fitness.utils.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import backend.Backend;

/** The start with a saved user, and the purchase gate behind it: subscription, promo code. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = TestSession.startBackend();
        TestSession.restart();
        TestSession.signUp("sam@example.com");
        // Without this agreement, a saved user would be stopped at the terms screen and never
        // reach the purchase or home screen.
        DataManager.getSharedInstance(MyApplication.THIS).agreeToLatestTerms(MyApplication.THIS);
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void aSavedUserWithNoSubscriptionStartsAtThePurchaseScreen() throws Exception {
        // After the restart, the user is loaded from storage. The email check confirms this before
        // the splash is opened.
        TestSession.restart();

        assertEquals("sam@example.com", MyApplication.user.getEmail());
        assertEquals(Purchase2Activity.class, Screens.follow(Screens.open(SplashActivity.class), 10000).getClass());
    }

    @Test
    public void aStoredSubscriptionOpensHome() throws Exception {
        // 86_400_000 ms is 24 hours, so the expiry is one day ahead and the splash opens home.
        DataManager.getSharedInstance(MyApplication.THIS).setExpiry(MyApplication.THIS, new Date(System.currentTimeMillis() + 86_400_000L));
        TestSession.restart();

        assertEquals(HomeDashboardActivity.class, Screens.follow(Screens.open(SplashActivity.class), 10000).getClass());
    }

    @Test
    public void aSubscriptionThatHasRunOutStartsAtThePurchaseScreen() throws Exception {
        // The same 24 hours subtracted puts the expiry one day in the past, which counts as run
        // out.
        DataManager.getSharedInstance(MyApplication.THIS).setExpiry(MyApplication.THIS, new Date(System.currentTimeMillis() - 86_400_000L));
        TestSession.restart();

        assertEquals(Purchase2Activity.class, Screens.follow(Screens.open(SplashActivity.class), 10000).getClass());
    }

    @Test
    public void thePurchaseScreenSaysPlayBillingIsUnavailable() throws Exception {
        Activity purchase = Screens.open(Purchase2Activity.class);
        TextView status = purchase.findViewById(R.id.PurchaseStatusLabel);
        // The label is first given time to settle on the not-available message, and only then is
        // Subscribe tapped.
        Screens.waitFor(() -> status.getText().toString().contains("not available"), 10000);

        Screens.clickText(purchase, "Subscribe");

        assertEquals("The subscription is not available at the moment.", status.getText().toString());
        assertFalse(purchase.isFinishing());
        // A refused subscribe leaves no expiry stored.
        assertNull(DataManager.getSharedInstance(purchase).getExpiry());
    }

    @Test
    public void settingsShowThereIsNoSubscription() throws Exception {
        Activity settings = Screens.open(SettingsActivity.class);
        Screens.clickText(settings, "Subscription");
        Activity management = Screens.follow(settings, 0);

        assertEquals("You have no active subscription.",
                ((TextView) management.findViewById(R.id.SubscriptionExpiryLabel)).getText().toString());
    }

    @Test
    public void thePromoCodeInstructionsTellTheRedeemSteps() {
        Activity instructions = Screens.open(PromoCodeInstructionsActivity.class);

        assertTrue(Screens.texts(instructions).stream().anyMatch(text -> text.contains("tap Redeem, enter your code")));
    }

    @Test
    public void aPromoCodeIsRefused() throws Exception {
        // Logging out brings back the landing screen, which offers Redeem.
        MyApplication.logoutUser(MyApplication.THIS);
        Activity home = Screens.open(LoginHomeActivity.class);
        Screens.clickText(home, "Redeem");
        Activity redeem = Screens.follow(home, 0);
        assertEquals(RedeemCodeActivity.class, redeem.getClass());

        Screens.type(redeem, R.id.RedeemCode, "FREEYEAR");
        Screens.clickText(redeem, "Redeem");

        // A refused code brings back the email-check toast, the screen stays open and no expiry is
        // stored.
        SignUpTest.waitForToast("Please check your email is correct.");
        assertFalse(redeem.isFinishing());
        assertNull(DataManager.getSharedInstance(redeem).getExpiry());
    }
}
