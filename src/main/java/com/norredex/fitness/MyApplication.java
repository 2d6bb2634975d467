package com.norredex.fitness;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.norredex.fitness.activities.account.ReminderWorker;
import com.norredex.fitness.model.User;
import com.norredex.fitness.utils.StorageUtils;
import com.norredex.fitness.utils.UserInterfaceUtils;

import java.util.concurrent.TimeUnit;

/**
 * Holds the application instance and the logged-in user. The user is kept in app storage, so it
 * is restored when the process starts again; null means nobody is logged in.
 */
public class MyApplication extends Application implements Configuration.Provider {

    private static final String USER_KEY = "loggedInUser";

    public static MyApplication THIS;
    public static User user;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        restoreState(this);
        scheduleReminder();
    }

    /**
     * The daily reminder notification (ReminderWorker); an existing schedule is kept.
     */
    private void scheduleReminder() {
        PeriodicWorkRequest reminder = new PeriodicWorkRequest.Builder(ReminderWorker.class,
                UserInterfaceUtils.TESTING_SHORT_REMINDERS ? 15 : 24 * 60, TimeUnit.MINUTES)
                .setInputData(new Data.Builder().putString("text", "Time for today's workout!").build())
                .build();
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("reminder", ExistingPeriodicWorkPolicy.KEEP, reminder);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        // the app's own process runs the work (the package's name, as the manifest gives no other)
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    /**
     * Runs from every activity, so THIS and the saved user are in place even when the
     * process was restarted straight into a later screen.
     */
    public static void checkApplicationState(Application application) {
        if (THIS == null) {
            restoreState(application);
        }
    }

    private static void restoreState(Application application) {
        THIS = (MyApplication) application;
        user = (User) StorageUtils.retrieveObject(application, USER_KEY);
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
