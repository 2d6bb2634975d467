/*
 * WorkManager job that posts one reminder notification. The text comes from the "text" input-data
 * key, and tapping the notification opens SplashActivity on top of its parent stack.
 * createNotificationChannel sets up the "reminders" channel, which is needed on Android 8+, and
 * doWork calls it before each post.
 */
package com.norredex.fitness.activities.account;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.SplashActivity;

public class ReminderWorker extends Worker
{
    private WorkerParameters params;

    public ReminderWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);
        this.params = workerParams;
    }

    /**
     * Only API 26 and above have notification channels. Creating a channel that already exists
     * with the same id does not add a second one, so calling this on every run has no extra
     * effect.
     */
    public static void createNotificationChannel(Context context)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("reminders", "CB reminders", importance);
            channel.setDescription("CB Reminders");
            channel.enableVibration(true);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @NonNull
    @Override
    public Result doWork()
    {
        Context context = getApplicationContext();
        final Intent intent = new Intent(context, SplashActivity.class);
        // The TaskStackBuilder adds SplashActivity's declared parent activities, so that pressing
        // back after tapping the notification follows that hierarchy.
        TaskStackBuilder builder = TaskStackBuilder.create(context);
        builder.addParentStack(SplashActivity.class);
        builder.addNextIntent(intent);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE is added only on API 23 and above, where it exists. Request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent across runs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            pendingIntent = builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            pendingIntent = builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String text = null;

        createNotificationChannel(context);
        // If no "text" was supplied, the notification is posted with null body text.
        text = params.getInputData().getString("text");
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "reminders")
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setSmallIcon(R.drawable.ic_stat_onesignal_default)
            .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(text))
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentIntent(pendingIntent);

        // The notification id is fixed at 0, so each new reminder replaces the previous one in the
        // shade instead of stacking.
        NotificationManagerCompat.from(context).notify(0, notificationBuilder.build());

        // The job reports success every time a post is made; there is no retry path.
        return Result.success();
    }
}
