/*
 * Builds a week of a workout plan from a JSON object, turning its "days" and "exercises_partial"
 * arrays into WorkoutDay and WorkoutExercise lists and reading its name, id, banner image and gym
 * flag. filter can then drop the days that need gym equipment. isComplete asks either the week's
 * exercises or, when there are none, its days, and passes this week along as context.
 */
package com.norredex.fitness.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkoutWeek implements Serializable {
    private List<WorkoutDay> days = new ArrayList<>();
    private List<WorkoutExercise> exercises = new ArrayList<>();
    private String id;
    private String imageBanner;
    private String name;

    private boolean requiresGymEquipment;

    /**
     * Uses the org.json opt getters, so a missing key gives an empty string, false or a null array
     * instead of an exception. Any exception that still occurs is printed and swallowed, which
     * keeps the fields set so far and leaves defaults for the rest.
     */
    public WorkoutWeek(JSONObject jsonObject) {

        try {
            this.name = jsonObject.optString("name");

            this.id = jsonObject.optString("id");

            // Only the "@2x" entry of the banner object is kept, and without a banner object
            // imageBanner stays null.
            if (jsonObject.optJSONObject("image_banner") != null) {
                this.imageBanner = jsonObject.optJSONObject("image_banner").optString("@2x");
            }

            this.days = new ArrayList<>();
            JSONArray daysJSONArray = jsonObject.optJSONArray("days");
            if (daysJSONArray != null) {
                for (int dayIndex = 0; dayIndex < daysJSONArray.length(); dayIndex++) {
                    WorkoutDay workoutDay = new WorkoutDay(daysJSONArray.optJSONObject(dayIndex));
                    this.days.add(workoutDay);
                }
            }

            this.exercises = new ArrayList<>();
            // When this array is absent the exercise list stays empty, so isComplete falls back to
            // the days.
            JSONArray exercisesJSONArray = jsonObject.optJSONArray("exercises_partial");
            if (exercisesJSONArray != null) {
                for (int exerciseIndex = 0; exerciseIndex < exercisesJSONArray.length(); exerciseIndex++) {
                    WorkoutExercise exercise = new WorkoutExercise(exercisesJSONArray.optJSONObject(exerciseIndex));
                    this.exercises.add(exercise);
                }
            }

            this.requiresGymEquipment = jsonObject.optBoolean("requires_gym_equipment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces days with a new list that keeps only the days whose own flag says no gym equipment.
     * A list obtained earlier from getDays still holds every day, and passing false leaves days
     * untouched.
     */
    public void filter(boolean shouldExcludeGymEquipment) {
        if (shouldExcludeGymEquipment) {
            List<WorkoutDay> daysFiltered = new ArrayList<>();
            for (WorkoutDay day : days) {
                if (!day.isRequiresGymEquipment()) {
                    daysFiltered.add(day);
                }
            }
            days = daysFiltered;
        }
    }

    public List<WorkoutDay> getDays() {
        return days;
    }

    public List<WorkoutExercise> getExercises() {
        return exercises;
    }

    public String getId() {
        return id;
    }

    public String getImageBanner() {
        return imageBanner;
    }

    public String getName() {
        return name;
    }

    /**
     * Starts at true and ANDs in each child's result, so a week with no exercises and no days
     * counts as complete. Because of &&, no child after the first incomplete one is asked. A
     * non-empty exercise list decides the result alone, and the days are then ignored.
     */
    public boolean isComplete(WorkoutCategory category, WorkoutPhase parentPhase) {
        boolean complete = true;

        if (exercises != null && !exercises.isEmpty()) {
            for (WorkoutExercise exercise : exercises) {
                complete = complete && exercise.isComplete(category, parentPhase, this, null);
            }
        } else if (days != null) {
            for (WorkoutDay day : days) {
                complete = complete && day.isComplete(category, parentPhase, this);
            }
        }

        return complete;
    }

    public boolean isRequiresGymEquipment() {
        return requiresGymEquipment;
    }

    public void setDays(List<WorkoutDay> days) {
        this.days = days;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageBanner(String imageBanner) {
        this.imageBanner = imageBanner;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequiresGymEquipment(boolean requiresGymEquipment) {
        this.requiresGymEquipment = requiresGymEquipment;
    }
}
