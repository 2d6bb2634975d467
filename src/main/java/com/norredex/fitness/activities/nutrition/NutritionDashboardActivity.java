/*
 * Shows today's calorie and macro totals from the current week's food diary next to the user's
 * daily goals. It routes to the all-meals list, the plan screen and the shopping list. On each
 * resume the labels are refreshed, and when a category or recipe selection is waiting in
 * RecipesAndFoodActivity it goes straight to the plan screen.
 */
package com.norredex.fitness.activities.nutrition;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.activities.fooddiary.ShoppingListActivity;
import com.norredex.fitness.model.fooddiary.FoodDiaryEntry;
import com.norredex.fitness.model.fooddiary.FoodDiaryEntryDay;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;

import java.util.Date;

public class NutritionDashboardActivity extends BaseNavBarActivity {


    private TextView totalProtein;
    private TextView totalFat;
    private TextView totalCarbs;
    private TextView totalCalories;
    private TextView dailyCalories;
    private TextView dailyFat;
    private TextView dailyCarbs;
    private TextView dailyProtein;

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav3Button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutrition_dashboard);

        dailyCalories = (TextView) findViewById(R.id.RecipesDailyCalorieLabel);
        dailyFat = (TextView) findViewById(R.id.RecipesDailyFatLabel);
        dailyCarbs = (TextView) findViewById(R.id.RecipesDailyCarbsLabel);
        dailyProtein = (TextView) findViewById(R.id.RecipesDailyProteinLabel);

        totalCalories = (TextView) findViewById(R.id.RecipesCalorieLabel);
        totalFat = (TextView) findViewById(R.id.RecipesFatLabel);
        totalProtein = (TextView) findViewById(R.id.RecipesProteinLabel);
        totalCarbs = (TextView) findViewById(R.id.RecipesCarbsLabel);

    }


    @Override
    protected void onResume() {
        super.onResume();
        setupCaloriesLabel();

        // A pending selection made elsewhere is shown by opening the plan screen at once.
        if (RecipesAndFoodActivity.SELECTED_CATEGORY_TO_SHOW != null || RecipesAndFoodActivity.SELECTED_RECIPE_TO_LOAD != null){
            showYourPlan(null);
        }

    }

    public void setupCaloriesLabel() {

        // The week is keyed by the Monday of the current week, formatted with WEEK_FORMATTER.
        // getCurrentDay then indexes into that week's days.
        String weekDate = DataManager.WEEK_FORMATTER.format(UserInterfaceUtils.getMondayOfWeek(new Date()));

        FoodDiaryEntry entry = DataManager.getSharedInstance(this).getOrCreateFoodDiary(this, weekDate);

        FoodDiaryEntryDay day = entry.getDays().get(UserInterfaceUtils.getCurrentDay());

        int totalCals = (int) day.getCalories();

        // The goal falls back to the amount eaten when there is no user or the goal is not
        // positive. With 1500 kcal eaten and no goal, both labels read 1500.
        int goalKcal = totalCals;

        if (MyApplication.user != null && MyApplication.user.getTotalKcal() > 0) {
            goalKcal = MyApplication.user.getTotalKcal();
        }

        dailyCalories.setText(goalKcal + "");
        // With no user loaded the macro goals stay blank.
        if (MyApplication.user != null) {
            dailyFat.setText((int) MyApplication.user.getTotalFat() + "g");
            dailyCarbs.setText((int) MyApplication.user.getTotalCarbs() + "g");
            dailyProtein.setText((int) MyApplication.user.getTotalProtein() + "g");
        }

        // The int casts truncate, so 12.9 g of fat shows as "12g".
        totalCalories.setText((int) day.getCalories() + "");
        totalFat.setText((int) day.getFat() + "g");
        totalProtein.setText((int) day.getProtein() + "g");
        totalCarbs.setText((int) day.getCarbs() + "g");
    }

    public void showAllMeals(View v) {
        Intent intent = new Intent(this, ChooseRecipeActivity.class);
        // ChooseRecipeActivity checks only whether this extra is present. The extra also makes
        // getExtras() non-null there.
        intent.putExtra("showingAToZ", true);
        startActivity(intent);
    }

    public void showSearch(View v) {
        showAllMeals(v);
    }

    public void showYourPlan(View v) {
        Intent intent = new Intent(this, RecipesAndFoodActivity.class);
        startActivity(intent);
    }

    public void showShoppingList(View v) {

        String weekDate = DataManager.WEEK_FORMATTER.format(UserInterfaceUtils.getMondayOfWeek(new Date()));

        FoodDiaryEntry foodDiary = DataManager.getSharedInstance(this).getOrCreateFoodDiary(this, weekDate);
        Intent intent = new Intent(this, ShoppingListActivity.class);
        // Passes the diary's own date rather than the computed week key.
        intent.putExtra("weekDate", foodDiary.getDate());
        startActivity(intent);
    }


}
