/*
 * Holds one week of tracking data as seven TrackingDiaryDay slots, each mapping a metric name to a
 * value, plus three gratitude texts. The averaging methods skip negative values and return null
 * when nothing counted, while getValuesForAllDays returns every slot and substitutes a
 * caller-chosen value for missing ones.
 */
package com.norredex.fitness.model.tracking;

import android.content.Context;
import android.text.format.DateUtils;

import com.norredex.fitness.utils.DataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrackingDiaryEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TRACKING_SLEEP = "sleep";
    public static final String TRACKING_HYDRATION = "hydration";
    public static final String TRACKING_MOOD = "mood";

    public String date;
    public List<TrackingDiaryDay> days = new ArrayList<>();
    public String gratitude1;
    public String gratitude2;
    public String gratitude3;

    /**
     * Always creates exactly seven empty days, so getItemForDay accepts 0 through 6.
     */
    public TrackingDiaryEntry(String date) {
        this.date = date;
        days.add(new TrackingDiaryDay());
        days.add(new TrackingDiaryDay());
        days.add(new TrackingDiaryDay());
        days.add(new TrackingDiaryDay());
        days.add(new TrackingDiaryDay());
        days.add(new TrackingDiaryDay());
        days.add(new TrackingDiaryDay());
    }

    /**
     * Fetches the stored entry for the week of date and for each of the three weeks before it,
     * pooling every non-negative value of metric across all their days. Example: values 4, 2 and
     * -1 give (4 + 2) / 2 = 3.0. Weeks with no stored entry add nothing; the caller's Date is not
     * changed because date is reassigned to new objects.
     */
    public static Double getAverageForPrevious4Weeks(Context context, String metric, Date date) {
        double sum = 0;
        int count = 0;
        for(int i = 0; i < 4; i++){
            TrackingDiaryEntry entry = DataManager.getSharedInstance(context).getTrackingDiary(DataManager.WEEK_FORMATTER.format(date));
            if(entry != null){
                for(TrackingDiaryDay day : entry.days){
                    TrackingDiaryItem item = day.entries.get(metric);
                    if(item != null){
                        double value = item.value;
                        if(value >= 0 || (value == 0 && TrackingDiaryEntry.TRACKING_MOOD.equals(metric))){
                            sum += value;
                            count++;
                        }
                    }
                }
            }
            // Steps back one week: 7 * DAY_IN_MILLIS = 604800000 ms.
            date = new Date(date.getTime() - (7 * DateUtils.DAY_IN_MILLIS));
        }
        if(count > 0){
            return sum / count;
        }else{
            return null;
        }
    }

    /**
     * Same filtering as the four-week average but over this week's days only; null when no day has
     * a non-negative value.
     */
    public Double getAverageForAllDays(String metric){
        double sum = 0;
        int count = 0;
        for(TrackingDiaryDay day : days){
            TrackingDiaryItem item = day.entries.get(metric);
            if(item != null){
                double value = item.value;
                if(value >= 0 || (value == 0 && TrackingDiaryEntry.TRACKING_MOOD.equals(metric))){
                    sum += value;
                    count++;
                }
            }
        }
        if(count > 0) {
            return sum / count;
        }else{
            return null;
        }
    }

    /**
     * Returns null when that day has no value for metric; a day outside the list range throws
     * IndexOutOfBoundsException.
     */
    public TrackingDiaryItem getItemForDay(int day, String metric){
        return days.get(day).entries.get(metric);
    }

    /**
     * Unlike the averages, negative stored values are returned as they are; noDataFloat fills days
     * with no item.
     */
    public double[] getValuesForAllDays(String metric, double noDataFloat) {
        double[] values = new double[days.size()];
        int i = 0;
        for(TrackingDiaryDay day : days){
            if(day.entries.get(metric) != null){
                values[i] = day.entries.get(metric).value;
            }else{
                values[i] = noDataFloat;
            }
            i++;
        }
        return values;
    }

}
