/*
 * Records a position in a four-level workout hierarchy (category, phase, week, day) and turns it
 * into a hyphen-joined id, a title, a subtitle and a banner image. The id builders ignore any
 * level below the first missing one, while title and image pick the deepest non-null level. The
 * category is stored as a partial copy made by setCategory; phase, week and day are held by
 * reference.
 */
package com.norredex.fitness.model;

import com.norredex.fitness.utils.UserInterfaceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchOptions implements Serializable {

    private WorkoutCategory category;
    private WorkoutPhase phase;
    private WorkoutWeek week;
    private WorkoutDay day;

    public SearchOptions(WorkoutCategory workoutCategory) {
        setCategory(workoutCategory);
    }

    /**
     * Resolves the path list level by level: element 1 is matched against the category's phase
     * ids, element 2 against the found phase's week ids, and element 3 against that week's day
     * ids; element 0 is not read. Each step runs only if the previous one found a match, so a week
     * id with no match leaves category and phase only.
     */
    public SearchOptions(WorkoutCategory workoutCategory, List<String> phases) {
        setCategory(workoutCategory);
        // the stored category is a shallow copy, so phases are looked up on the argument
        if (phases.size() > 1) {
            for (WorkoutPhase workoutPhase : workoutCategory.getPhases()) {
                if (workoutPhase.getId().equals(phases.get(1))) {
                    setPhase(workoutPhase);
                    break;
                }
            }
        }
        if (this.phase != null && phases.size() > 2) {
            for (WorkoutWeek workoutWeek : this.phase.getWeeks()) {
                if (workoutWeek.getId().equals(phases.get(2))) {
                    setWeek(workoutWeek);
                    break;
                }
            }
        }
        if (this.week != null && phases.size() > 3) {
            for (WorkoutDay workoutDay : this.week.getDays()) {
                if (workoutDay.getId().equals(phases.get(3))) {
                    setDay(workoutDay);
                    break;
                }
            }
        }
    }

    /**
     * Passing the category through the constructor copies it again via setCategory, while phase,
     * week and day are shared with the original, not duplicated.
     */
    public SearchOptions copy() {
        final SearchOptions clone = new SearchOptions(this.category);
        clone.phase = this.phase;
        clone.week = this.week;
        clone.day = this.day;
        return clone;
    }

    public WorkoutCategory getCategory() {
        return this.category;
    }

    /**
     * Reads the category id without a null check, so a category must have been set. With ids c, p,
     * w and d the result is "c-p-w-d"; a null phase stops at "c" even when week and day are set.
     */
    public String getCombinedId() {
        String id = this.category.getId();
        if (this.phase != null) {
            id += ("-" + this.phase.getId());
            if (this.week != null) {
                id += ("-" + this.week.getId());
                if (this.day != null) {
                    id += ("-" + this.day.getId());
                }
            }
        }
        return id;
    }

    public WorkoutDay getDay() {
        return this.day;
    }

    public String getImage() {
        if (this.day != null) {
            return this.day.getImageBanner();
        }
        if (this.week != null) {
            return this.week.getImageBanner();
        }
        if (this.phase != null) {
            return this.phase.getImageBanner();
        }
        if (this.category != null) {
            return this.category.getImageBanner();
        }
        return "";
    }

    public WorkoutPhase getPhase() {
        return this.phase;
    }

    /**
     * Collects the non-blank names from category down to day, then drops the last one, which
     * getTitle shows; names "Core", "Phase 1" and "Week 2" give "Core / Phase 1". With one name or
     * none, an empty list is joined.
     */
    public String getSubTitle() {
        final List<String> subTitle = new ArrayList<>();
        if (this.category != null) {
            if (UserInterfaceUtils.isNotBlank(this.category.getName())) {
                subTitle.add(this.category.getName());
            }
        }
        if (this.phase != null) {
            if (UserInterfaceUtils.isNotBlank(this.phase.getName())) {
                subTitle.add(this.phase.getName());
            }
        }
        if (this.week != null) {
            if (UserInterfaceUtils.isNotBlank(this.week.getName())) {
                subTitle.add(this.week.getName());
            }
        }
        if (this.day != null) {
            if (UserInterfaceUtils.isNotBlank(this.day.getName())) {
                subTitle.add(this.day.getName());
            }
        }
        if (subTitle.size() > 0) {
            subTitle.remove(subTitle.size() - 1);
        }
        return UserInterfaceUtils.join(" / ", subTitle);
    }

    /**
     * Unlike getSubTitle, this does not skip blank names: a set day with an empty name yields that
     * empty name.
     */
    public String getTitle() {
        if (this.day != null) {
            return this.day.getName();
        }
        if (this.week != null) {
            return this.week.getName();
        }
        if (this.phase != null) {
            return this.phase.getName();
        }
        if (this.category != null) {
            return this.category.getName();
        }
        return "";
    }

    public WorkoutWeek getWeek() {
        return this.week;
    }

    public String getWorkoutRecordId(WorkoutExercise workoutExercise) {
        return getCombinedId() + "-" + workoutExercise.getId();
    }

    /**
     * Only id, name, banner, local image and gym-equipment flag are copied into a new
     * WorkoutCategory, so later changes to the argument don't reach the stored category.
     */
    public void setCategory(WorkoutCategory category) {
        if (category != null) {
            this.category = new WorkoutCategory();
            this.category.setId(category.getId());
            this.category.setName(category.getName());
            this.category.setImageBanner(category.getImageBanner());
            this.category.setLocalImage(category.getLocalImage());
            this.category.setRequiresGymEquipment(category.isRequiresGymEquipment());
        } else {
            this.category = null;
        }
    }

    public void setDay(WorkoutDay day) {
        this.day = day;
    }

    public void setPhase(WorkoutPhase phase) {
        this.phase = phase;
    }

    public void setWeek(WorkoutWeek week) {
        this.week = week;
    }

    /**
     * Builds the same format as getCombinedId from explicit levels without an instance; category
     * must be non-null.
     */
    public static String getStaticCombinedId(WorkoutCategory category, WorkoutPhase phase, WorkoutWeek week, WorkoutDay day) {
        String id = category.getId();
        if (phase != null) {
            id += ("-" + phase.getId());
            if (week != null) {
                id += ("-" + week.getId());
                if (day != null) {
                    id += ("-" + day.getId());
                }
            }
        }
        return id;
    }

    public static String getStaticWorkoutRecordId(WorkoutCategory category, WorkoutPhase phase, WorkoutWeek week, WorkoutDay day, WorkoutExercise exercise) {
        return getStaticCombinedId(category, phase, week, day) + "-" + exercise.getId();
    }

}
