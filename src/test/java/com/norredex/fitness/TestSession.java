package com.norredex.fitness;

import android.content.Context;
import android.net.Uri;

import com.norredex.fitness.model.User;
import com.norredex.fitness.utils.AchievementManager;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.StorageUtils;
import com.norredex.fitness.utils.WebService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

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

    /**
     * Ends the app's process: the writes it has under way finish, its statics go (the application,
     * the user, the shared DataManager, WebService, HubSpot and AchievementManager), its files stay.
     */
    public static void end() {
        try {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith(StorageUtils.class.getName())) {
                        thread.getKey().join(5000);
                        break;
                    }
                }
            }
            for (Class<?> type : new Class<?>[]{DataManager.class, WebService.class, HubSpot.class, AchievementManager.class}) {
                Field shared = type.getDeclaredField("sharedInstance");
                shared.setAccessible(true);
                shared.set(null, null);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        MyApplication.THIS = null;
        MyApplication.user = null;
    }

    /** Starts the app again on what it stored, as after its process ended. */
    public static void restart() {
        end();
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
    }
}
