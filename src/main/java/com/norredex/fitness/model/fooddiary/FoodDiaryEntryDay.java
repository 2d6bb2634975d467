/*
 * Records one day of a food diary in four meal slots, breakfast, lunch, dinner and snacks, which
 * are addressed by index 0 to 3. Each slot has its own list of logged FoodDiaryItem entries and
 * its own list of Recipe objects taken from a meal plan day. The nutrition totals add scaled item
 * values to recipe values over all slots. setNewMealPlanDay replaces only the recipe lists, so
 * items a user logged survive a plan change.
 */
package com.norredex.fitness.model.fooddiary;

import com.norredex.fitness.model.MealPlanDay;
import com.norredex.fitness.model.Recipe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FoodDiaryEntryDay implements Serializable {
    private List<FoodDiaryItem> breakfast = new ArrayList<>();
    private List<FoodDiaryItem> lunch = new ArrayList<>();
    private List<FoodDiaryItem> dinner = new ArrayList<>();
    private List<FoodDiaryItem> snacks = new ArrayList<>();
    /**
     * The recipe lists are filled from a meal plan day, and they are the only lists that
     * setNewMealPlanDay clears.
     */
    private List<Recipe> breakfastRecipes = new ArrayList<>();
    private List<Recipe> lunchRecipes = new ArrayList<>();
    private List<Recipe> dinnerRecipes = new ArrayList<>();
    private List<Recipe> snacksRecipes = new ArrayList<>();

    public FoodDiaryEntryDay(MealPlanDay mealPlanDay) {
        addMealPlanDay(mealPlanDay);
    }

    public FoodDiaryEntryDay() {
    }

    /**
     * Appends rather than replaces. Each non-null meal goes to its slot, and both the snack and
     * the post-workout snack go to snacksRecipes, so that slot can hold two recipes from one plan
     * day.
     */
    private void addMealPlanDay(MealPlanDay mealPlanDay) {
        if (mealPlanDay.getBreakfast() != null) {
            breakfastRecipes.add(mealPlanDay.getBreakfast());
        }
        if (mealPlanDay.getLunch() != null) {
            lunchRecipes.add(mealPlanDay.getLunch());
        }
        if (mealPlanDay.getDinner() != null) {
            dinnerRecipes.add(mealPlanDay.getDinner());
        }
        if (mealPlanDay.getSnack() != null) {
            snacksRecipes.add(mealPlanDay.getSnack());
        }
        if (mealPlanDay.getPostWorkoutSnack() != null) {
            snacksRecipes.add(mealPlanDay.getPostWorkoutSnack());
        }
    }

    /**
     * Returns a fresh list in slot order that the totals iterate over; the stored lists are not
     * touched.
     */
    private List<FoodDiaryItem> getItems() {
        List<FoodDiaryItem> items = new ArrayList<>();

        items.addAll(breakfast);
        items.addAll(lunch);
        items.addAll(dinner);
        items.addAll(snacks);

        return items;
    }

    private List<Recipe> getRecipes() {
        List<Recipe> recipes = new ArrayList<>();

        recipes.addAll(breakfastRecipes);
        recipes.addAll(lunchRecipes);
        recipes.addAll(dinnerRecipes);
        recipes.addAll(snacksRecipes);

        return recipes;
    }

    /**
     * Gives lower-case identifiers for the slots, with the singular "snack" unlike the display
     * name "Snacks" below. Any index outside 0 to 3 gives an empty string.
     */
    public static String getTypeIdStringForIndex(int index) {
        switch(index) {
            case 0:
                return "breakfast";
            case 1:
                return "lunch";
            case 2:
                return "dinner";
            case 3:
                return "snack";
            default:
                return "";
        }
    }

    public static String getTypeStringForIndex(int index) {
        switch(index) {
            case 0:
                return "Breakfast";
            case 1:
                return "Lunch";
            case 2:
                return "Dinner";
            case 3:
                return "Snacks";
            default:
                return "";
        }
    }

    /**
     * An index outside 0 to 3 matches no case, and the item is not stored.
     */
    public void addItemForIndex(int index, FoodDiaryItem item) {
        switch(index) {
            case 0:
                breakfast.add(item);
                break;
            case 1:
                lunch.add(item);
                break;
            case 2:
                dinner.add(item);
                break;
            case 3:
                snacks.add(item);
                break;
        }
    }

    public void addRecipeForIndex(int index, Recipe recipe) {
        switch(index) {
            case 0:
                breakfastRecipes.add(recipe);
                break;
            case 1:
                lunchRecipes.add(recipe);
                break;
            case 2:
                dinnerRecipes.add(recipe);
                break;
            case 3:
                snacksRecipes.add(recipe);
                break;
        }
    }

    public List<FoodDiaryItem> getBreakfast() {
        return breakfast;
    }

    /**
     * Each item adds its value scaled to the logged amount, and each recipe adds its whole
     * getCaloriesInt value. For example, one item scaling to 150.5 plus one 400 recipe gives
     * 550.5.
     */
    public double getCalories() {
        double calories = 0;

        for (FoodDiaryItem item : getItems()) {
            calories += item.scaledCalories();
        }

        for (Recipe recipe : getRecipes()) {
            calories += recipe.getCaloriesInt();
        }

        return calories;
    }

    public double getCarbs() {
        double carbs = 0;

        for (FoodDiaryItem item : getItems()) {
            carbs += item.scaledCarbs();
        }

        for (Recipe recipe : getRecipes()) {
            carbs += recipe.getGramsCarbs();
        }

        return carbs;
    }

    public List<FoodDiaryItem> getDinner() {
        return dinner;
    }

    public double getFat() {
        double fat = 0;

        for (FoodDiaryItem item : getItems()) {
            fat += item.scaledFat();
        }

        for (Recipe recipe : getRecipes()) {
            fat += recipe.getGramsFat();
        }

        return fat;
    }

    /**
     * For an index outside 0 to 3 a new empty list is returned, so anything added to it is not
     * kept in this day.
     */
    public List<FoodDiaryItem> getItemsForIndex(int index) {
        switch(index) {
            case 0:
                return breakfast;
            case 1:
                return lunch;
            case 2:
                return dinner;
            case 3:
                return snacks;
            default:
                return new ArrayList<>();
        }
    }

    public List<FoodDiaryItem> getLunch() {
        return lunch;
    }

    public double getProtein() {
        double protein = 0;

        for (FoodDiaryItem item : getItems()) {
            protein += item.scaledProtein();
        }

        for (Recipe recipe : getRecipes()) {
            protein += recipe.getGramsProtein();
        }

        return protein;
    }

    /**
     * Returns the live slot list, so a caller adding to it changes this day. As with items, an
     * out-of-range index yields a detached empty list.
     */
    public List<Recipe> getRecipesForIndex(int index) {
        switch(index) {
            case 0:
                return breakfastRecipes;
            case 1:
                return lunchRecipes;
            case 2:
                return dinnerRecipes;
            case 3:
                return snacksRecipes;
            default:
                return new ArrayList<>();
        }
    }

    public List<FoodDiaryItem> getSnacks() {
        return snacks;
    }

    public void setBreakfast(List<FoodDiaryItem> breakfast) {
        this.breakfast = breakfast;
    }

    public void setDinner(List<FoodDiaryItem> dinner) {
        this.dinner = dinner;
    }

    public void setLunch(List<FoodDiaryItem> lunch) {
        this.lunch = lunch;
    }

    /**
     * Clears all four recipe lists before adding, so recipes from the old plan do not pile up,
     * while logged items stay.
     */
    public void setNewMealPlanDay(MealPlanDay mealPlanDay) {
        breakfastRecipes.clear();
        lunchRecipes.clear();
        dinnerRecipes.clear();
        snacksRecipes.clear();
        addMealPlanDay(mealPlanDay);
    }

    public void setSnacks(List<FoodDiaryItem> snacks) {
        this.snacks = snacks;
    }
}
