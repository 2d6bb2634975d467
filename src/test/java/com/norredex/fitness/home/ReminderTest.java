/*
 * Checks that app start schedules one unique "reminder" work item and that it posts a notification
 * with the reminder text.
 */
package com.norredex.fitness.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.norredex.fitness.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void theAppSchedulesTheDailyReminderWhichPostsItsNotification() throws Exception {
        // WorkManager is one per JVM here, left bound to the first test's application: start afresh, as a new process does
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        // With the static instance and delegate cleared, calling onCreate again lets the app's
        // start-up code schedule on a fresh WorkManager.
        instance.set(null, null);
        WorkManagerImpl.setDelegate(null);
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        // Exactly one work item must exist under the unique name.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("reminder").get().size());

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Waits for the work to run and post; the first notification must carry the reminder text.
        Screens.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 5000);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Time for today's workout!", reminder.extras.getString(Notification.EXTRA_TEXT));
    }
}
