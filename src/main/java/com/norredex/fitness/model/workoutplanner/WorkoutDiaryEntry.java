package com.norredex.fitness.model.workoutplanner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The workout plan of one week, keyed by its week date string.
 */
public class WorkoutDiaryEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<WorkoutEntryDay> days = new ArrayList<>();
    private String date;

    /**
     * Always creates seven empty days, Monday at index 0 to Sunday at 6.
     */
    public WorkoutDiaryEntry(String date) {
        this.date = date;

        for (int dayIndex = 0; dayIndex < 7; ++dayIndex) {
            days.add(new WorkoutEntryDay());
        }
    }

    public String getDate() {
        return date;
    }

    public List<WorkoutEntryDay> getDays() {
        return days;
    }
}
