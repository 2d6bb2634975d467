/*
 * Holds a dated food diary made of per-day FoodDiaryEntryDay objects, seeded either from a meal
 * plan's days or as seven empty days. getRecipeIds gathers the ids of every recipe across all days
 * and meal slots. setNewMealPlan swaps in a new plan's recipes while keeping the items already
 * logged.
 */
package com.norredex.fitness.model.fooddiary;

import com.norredex.fitness.model.MealPlan;
import com.norredex.fitness.model.MealPlanDay;
import com.norredex.fitness.model.Recipe;
import com.norredex.fitness.utils.UserInterfaceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FoodDiaryEntry implements Serializable {
    private List<FoodDiaryEntryDay> days = new ArrayList<>();
    private String date;

    public FoodDiaryEntry(String date, MealPlan mealPlan) {
        this.date = date;

        days.clear();
        // Creates one diary day per meal plan day in plan order, so the diary has as many days as
        // the plan.
        for (MealPlanDay mealPlanDay : mealPlan.getDays()) {
            days.add(new FoodDiaryEntryDay(mealPlanDay));
        }
    }

    public FoodDiaryEntry(String date) {
        this.date = date;

        days.add(new FoodDiaryEntryDay());
        days.add(new FoodDiaryEntryDay());
        days.add(new FoodDiaryEntryDay());
        days.add(new FoodDiaryEntryDay());
        days.add(new FoodDiaryEntryDay());
        days.add(new FoodDiaryEntryDay());
        days.add(new FoodDiaryEntryDay());
    }

    public String getDate() {
        return date;
    }

    public List<FoodDiaryEntryDay> getDays() {
        return days;
    }

    public String getRecipeIds() {
        List<String> recipeIds = new ArrayList<>();

        for (FoodDiaryEntryDay day : days) {
            // Indices 0 to 3 are the breakfast, lunch, dinner and snacks slots of
            // FoodDiaryEntryDay. Ids are collected day by day and slot by slot with duplicates
            // kept, then joined with commas.
            for (int index = 0; index < 4; ++index) {
                List<Recipe> recipes = day.getRecipesForIndex(index);
                if (recipes != null) {
                    for (Recipe recipe : recipes) {
                        recipeIds.add(recipe.getId());
                    }
                }
            }
        }

        return UserInterfaceUtils.join(",", recipeIds);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDays(List<FoodDiaryEntryDay> days) {
        this.days = days;
    }

    public void setNewMealPlan(MealPlan mealPlan) {
        // Needs at least seven days both here and in the plan, or get throws
        // IndexOutOfBoundsException. Any day past the seventh is left as it is.
        for (int dayIndex = 0; dayIndex <= 6; ++dayIndex) {
            days.get(dayIndex).setNewMealPlanDay(mealPlan.getDays().get(dayIndex));
        }
    }
}
