package com.norredex.fitness;

import android.content.Context;
import android.net.Uri;

import com.norredex.fitness.model.User;
import com.norredex.fitness.utils.AchievementManager;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.WebService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import backend.Backend;

/** The backend stand-in and a signed-up user, for tests that start behind the log-in. */
public final class TestSession {

    private TestSession() {
    }

    /** Starts the backend stand-in, fresh, at the address the app's setting names. */
    public static Backend startBackend() {
        Context context = RuntimeEnvironment.getApplication();
        return Backend.start(Uri.parse(context.getString(R.string.web_service_url)).getPort());
    }

    /** A profile as the sign-up screens fill it in. */
    public static User profile(String email) {
        User user = new User();
        user.setEmail(email);
        user.setPassword("secret123");
        user.setFirstName("Sam");
        user.setLastName("Lee");
        user.setGender("female");
        user.setHeightDouble(170);
        user.setWeightDouble(65);
        user.setFitnessGoal("tone_up");
        user.setWorkoutLocation("gym");
        return user;
    }

    /** Signs the profile up through the app's client and logs it in, as the registration does. */
    public static User signUp(String email) {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject answer = WebService.getInstance().register(context, profile(email));
        if (answer == null || answer.optInt("responseCode") != 1) {
            throw new AssertionError("sign-up refused: " + answer);
        }
        MyApplication.loginUser(new User(answer.optJSONObject("loginData")), context);
        return MyApplication.user;
    }

    /** A new start of the app's process: what it holds in memory is dropped and read back from its storage. */
    public static void restart() throws Exception {
        end();
        MyApplication.checkApplicationState(RuntimeEnvironment.getApplication());
    }

    /** The end of the app's process: what it holds in memory is dropped, so the next test's app starts afresh. */
    public static void end() throws Exception {
        MyApplication.THIS = null;
        MyApplication.user = null;
        for (Class<?> type : new Class<?>[]{DataManager.class, AchievementManager.class}) {
            Field shared = type.getDeclaredField("sharedInstance");
            shared.setAccessible(true);
            shared.set(null, null);
        }
    }
}
