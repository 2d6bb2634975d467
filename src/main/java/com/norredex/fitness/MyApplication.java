package com.norredex.fitness;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.norredex.fitness.model.User;
import com.norredex.fitness.utils.StorageUtils;

/**
 * Holds the application instance and the logged-in user. The user is kept in app storage, so it
 * is restored when the process starts again; null means nobody is logged in.
 */
public class MyApplication extends Application {

    private static final String USER_KEY = "loggedInUser";

    public static MyApplication THIS;
    public static User user;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        checkApplicationState(this);
    }

    /**
     * Runs at start and from every activity, so THIS and the saved user are in place even when the
     * process was restarted straight into a later screen.
     */
    public static void checkApplicationState(Application application) {
        if (THIS == null) {
            THIS = (MyApplication) application;
            user = (User) StorageUtils.retrieveObject(application, USER_KEY);
        }
    }

    public static void loginUser(User newUser, Context context) {
        user = newUser;
        StorageUtils.storeObjectOnThisThread(context, newUser, USER_KEY);
    }

    public static void logoutUser(Context context) {
        user = null;
        context.deleteFile(USER_KEY);
    }
}
