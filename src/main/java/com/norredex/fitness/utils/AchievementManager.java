package com.norredex.fitness.utils;

import android.app.Activity;
import android.content.Context;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.account.AchievementDialog;
import com.norredex.fitness.model.Achievement;
import com.norredex.fitness.model.WorkoutCategory;
import com.norredex.fitness.model.WorkoutExercise;
import com.norredex.fitness.model.WorkoutPhase;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the achievements (video messages) and the ids the user has attained. Ids 1 to 3 follow the
 * workout records of a category and phase, ids 4 and 5 the number of completed real time
 * workouts. Each achievement is shown once, when it is first found to hold, and stays attained.
 */
public class AchievementManager {

    private static AchievementManager sharedInstance;

    private static final String ACHIEVEMENTS_ATTAINED_KEY = "achievementsAttained";

    /**
     * Completed real time workouts needed for achievements 4 and 5.
     */
    private static final int FIRST_REALTIME_WORKOUTS = 1;
    private static final int MANY_REALTIME_WORKOUTS = 10;

    private Context context;
    private List<Achievement> achievements = new ArrayList<>();
    private List<String> attainedIds;

    private AchievementManager(Context context) {
        this.context = context.getApplicationContext();

        achievements.add(new Achievement("1", new int[]{R.raw.workoutsreel}, "Phase complete"));
        achievements.add(new Achievement("2", new int[]{R.raw.workoutsreel}, "Halfway through your programme"));
        achievements.add(new Achievement("3", new int[]{R.raw.workoutsreel}, "Programme complete"));
        achievements.add(new Achievement("4", new int[]{R.raw.realtimereel}, "First real time workout"));
        achievements.add(new Achievement("5", new int[]{R.raw.realtimereel}, MANY_REALTIME_WORKOUTS + " real time workouts"));

        attainedIds = (List<String>) StorageUtils.retrieveObject(context, ACHIEVEMENTS_ATTAINED_KEY);
        if (attainedIds == null) {
            attainedIds = new ArrayList<>();
        }
    }

    /**
     * The context is used only on the first call.
     */
    public static AchievementManager getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new AchievementManager(context);
        }
        return sharedInstance;
    }

    /**
     * Checks the given ids in order and records each one not yet attained whose rule now holds.
     * categoryId and phaseId scope ids 1 to 3 and are ignored by 4 and 5. With onlyFirst, only the
     * first newly attained id gets a dialog: callers list the highest achievement first, and the
     * lower ones it implies are recorded without one. Otherwise each gets a dialog, and the last
     * shown lies on top.
     */
    public void checkAndShow(Activity activity, String[] achievementIds, String categoryId, String phaseId, boolean onlyFirst) {
        boolean shown = false;

        for (String id : achievementIds) {
            Achievement achievement = getAchievement(id);
            if (achievement == null || attainedIds.contains(id) || !holds(id, categoryId, phaseId)) {
                continue;
            }

            attainedIds.add(id);
            StorageUtils.storeObject(context, new ArrayList<>(attainedIds), ACHIEVEMENTS_ATTAINED_KEY);

            if (!onlyFirst || !shown) {
                new AchievementDialog(activity, achievement).show();
                shown = true;
            }
        }
    }

    /**
     * A new list, in the order the achievements were attained.
     */
    public List<Achievement> getAchievementsAttained() {
        List<Achievement> attained = new ArrayList<>();

        for (String id : attainedIds) {
            Achievement achievement = getAchievement(id);
            if (achievement != null) {
                attained.add(achievement);
            }
        }

        return attained;
    }

    private Achievement getAchievement(String id) {
        for (Achievement achievement : achievements) {
            if (achievement.id.equals(id)) {
                return achievement;
            }
        }
        return null;
    }

    /**
     * 1: the phase is complete (the category when no phase is given); 2: the category is midway,
     * with at least one part done; 3: the category is complete; 4 and 5: enough real time
     * workouts are completed. The category is looked up among the stored workouts, which keep
     * their phases.
     */
    private boolean holds(String id, String categoryId, String phaseId) {
        DataManager dataManager = DataManager.getSharedInstance(context);

        if ("4".equals(id)) {
            return dataManager.realtimeWorkoutCount() >= FIRST_REALTIME_WORKOUTS;
        } else if ("5".equals(id)) {
            return dataManager.realtimeWorkoutCount() >= MANY_REALTIME_WORKOUTS;
        }

        WorkoutCategory category = findCategory(dataManager.getWorkouts(), categoryId);
        if (category == null) {
            return false;
        }

        if ("1".equals(id)) {
            WorkoutPhase phase = findPhase(category, phaseId);
            return (phase != null) ? phase.isComplete(category) : category.isComplete();
        } else if ("2".equals(id)) {
            return category.isMidway() && hasCompletedPart(category);
        } else if ("3".equals(id)) {
            return category.isComplete();
        }
        return false;
    }

    private WorkoutCategory findCategory(List<WorkoutCategory> workouts, String categoryId) {
        if (workouts != null && categoryId != null) {
            for (WorkoutCategory category : workouts) {
                if (categoryId.equals(category.getId())) {
                    return category;
                }
            }
        }
        return null;
    }

    private WorkoutPhase findPhase(WorkoutCategory category, String phaseId) {
        if (category.getPhases() != null && phaseId != null) {
            for (WorkoutPhase phase : category.getPhases()) {
                if (phaseId.equals(phase.getId())) {
                    return phase;
                }
            }
        }
        return null;
    }

    /**
     * Counts the same parts as WorkoutCategory.isMidway: its own exercises when it has any,
     * otherwise its phases. isMidway alone holds for a single part with nothing done.
     */
    private boolean hasCompletedPart(WorkoutCategory category) {
        if (category.getExercises() != null && !category.getExercises().isEmpty()) {
            for (WorkoutExercise exercise : category.getExercises()) {
                if (exercise.isComplete(category, null, null, null)) {
                    return true;
                }
            }
        } else if (category.getPhases() != null) {
            for (WorkoutPhase phase : category.getPhases()) {
                if (phase.isComplete(category)) {
                    return true;
                }
            }
        }
        return false;
    }
}
