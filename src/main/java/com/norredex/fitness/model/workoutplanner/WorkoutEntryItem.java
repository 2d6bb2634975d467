package com.norredex.fitness.model.workoutplanner;

import com.norredex.fitness.model.RealTimeWorkout;
import com.norredex.fitness.model.SearchOptions;

import java.io.Serializable;

/**
 * One planned workout: either a real time workout or a path into the workout programmes. Callers
 * set one of the two.
 */
public class WorkoutEntryItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private RealTimeWorkout realTimeWorkout;
    private SearchOptions searchOptions;

    public RealTimeWorkout getRealTimeWorkout() {
        return realTimeWorkout;
    }

    public SearchOptions getSearchOptions() {
        return searchOptions;
    }

    public void setRealTimeWorkout(RealTimeWorkout realTimeWorkout) {
        this.realTimeWorkout = realTimeWorkout;
    }

    public void setSearchOptions(SearchOptions searchOptions) {
        this.searchOptions = searchOptions;
    }
}
