package com.norredex.fitness.model.workoutplanner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The workouts planned for one day, in the order they were added.
 */
public class WorkoutEntryDay implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<WorkoutEntryItem> entries = new ArrayList<>();

    /**
     * The live list is returned, so adding or removing through it changes this day.
     */
    public List<WorkoutEntryItem> getEntries() {
        return entries;
    }
}
