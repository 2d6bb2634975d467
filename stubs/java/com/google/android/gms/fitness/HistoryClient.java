// Stand-in for Google Fit's HistoryClient (play-services-fitness is served by no Maven registry).
// It reads step counts from a local store in the app's SharedPreferences, filled by
// recordSteps(context, timeMillis, steps), and sums them over the requested range and buckets.
// Only aggregated, time-bucketed reads of step deltas are answered; other reads fail.
package com.google.android.gms.fitness;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HistoryClient {
    private static final String STORE = "google_fit_standin_steps";

    private final SharedPreferences store;

    HistoryClient(Context context) {
        store = open(context);
    }

    private static SharedPreferences open(Context context) {
        return context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** Records steps taken at timeMillis; steps recorded at the same moment add up. */
    public static void recordSteps(Context context, long timeMillis, int steps) {
        SharedPreferences prefs = open(context);
        String key = Long.toString(timeMillis);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + steps).apply();
    }

    /** Today's steps, from local midnight; the data set is empty when none were recorded. */
    public Task<DataSet> readDailyTotal(DataType dataType) {
        if (dataType != DataType.TYPE_STEP_COUNT_DELTA) {
            return Tasks.forException(new UnsupportedOperationException("Cannot read " + dataType.getName()));
        }
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_YEAR, 1);
        return Tasks.forResult(stepsBetween(dataType, start, day.getTimeInMillis()));
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        if (request.getReadType() != null || request.getAggregateInput() != DataType.TYPE_STEP_COUNT_DELTA
                || request.getBucketMillis() <= 0) {
            return Tasks.forException(new UnsupportedOperationException(
                    "Only time-bucketed aggregates of " + DataType.TYPE_STEP_COUNT_DELTA.getName() + " can be read"));
        }
        List<Bucket> buckets = new ArrayList<>();
        for (long start = request.getStartMillis(); start < request.getEndMillis(); start += request.getBucketMillis()) {
            long end = Math.min(start + request.getBucketMillis(), request.getEndMillis());
            buckets.add(new Bucket(stepsBetween(request.getAggregateOutput(), start, end)));
        }
        return Tasks.forResult(new DataReadResponse(buckets));
    }

    /** The steps recorded in [start, end) as one data point, or no point when there are none. */
    private DataSet stepsBetween(DataType dataType, long start, long end) {
        int total = 0;
        boolean found = false;
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            long time = Long.parseLong(entry.getKey());
            if (time >= start && time < end) {
                total += (Integer) entry.getValue();
                found = true;
            }
        }
        List<DataPoint> points = found ? Collections.singletonList(new DataPoint(total)) : Collections.<DataPoint>emptyList();
        return new DataSet(dataType, points);
    }
}
