/*
 * Checks that, with no saved user, the splash goes on to the landing screen and that it offers Log
 * in.
 */
package com.norredex.fitness.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norredex.fitness.Screens;
import com.norredex.fitness.activities.account.LoginHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withNoSavedUserTheSplashOpensTheLandingScreen() throws Exception {
        // No backend is started and no user is signed up, so the splash has nothing to restore.
        Activity shown = Screens.follow(Screens.open(SplashActivity.class), 5000);

        assertEquals(LoginHomeActivity.class, shown.getClass());
        assertTrue(Screens.texts(shown).contains("Log in"));
    }
}
