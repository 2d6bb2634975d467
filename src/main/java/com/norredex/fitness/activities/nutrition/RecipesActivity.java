/*
 * Shows the stored meal plan one day at a time, with seven day buttons mapped to indexes 0
 * (Monday) to 6 (Sunday). chooseDay is the single path for switching days. It points the list
 * adapter at the DataManager plan's day, restyles the buttons and refreshes the calorie and macro
 * labels. The adapter subclass opens ChooseRecipeActivity to fill a meal slot, or RecipeActivity
 * to view a recipe. createMealPlan fetches a new plan on a worker thread, stores and saves it
 * through DataManager, and re-selects the current day.
 */
package com.norredex.fitness.activities.nutrition;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.activities.adapters.RecipesAdapter;
import com.norredex.fitness.model.MealPlan;
import com.norredex.fitness.model.MealPlanDay;
import com.norredex.fitness.model.Recipe;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipesActivity extends BaseNavBarActivity {
    private TextView titleTextView;
    private ListView listView;
    private RecipesAdapter adapter;
    private Button mondayButton;
    private Button tuesdayButton;
    private Button wednesdayButton;
    private Button thursdayButton;
    private Button fridayButton;
    private Button saturdayButton;
    private Button sundayButton;
    private View calories1;
    private View calories1ExtraInfo;
    private TextView dailyCalories;
    private TextView dailyCalories2;

    private TextView dailyFat;
    private TextView dailyCarbs;
    private TextView dailyProtein;

    private TextView totalCalories;
    private TextView totalFat;
    private TextView totalProtein;
    private TextView totalCarbs;
    /**
     * Index of the selected day, 0 to 6. It is passed as "mealPlanDay" when adding a recipe and
     * restored after a new plan loads.
     */
    private int dayIndex;


    /**
     * The shared meal plan must contain a day at newDay. Exactly one button gets the filled
     * background and black text, and the rest get the bordered background and white text.
     */
    private void chooseDay(int newDay) {
        dayIndex = newDay;

        adapter.setDay(DataManager.getSharedInstance(this).getMealPlan().getDays().get(newDay));
        mondayButton.setBackgroundResource(newDay == 0 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        mondayButton.setTextColor(newDay == 0 ? Color.BLACK : Color.WHITE);
        tuesdayButton.setBackgroundResource(newDay == 1 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        tuesdayButton.setTextColor(newDay == 1 ? Color.BLACK : Color.WHITE);
        wednesdayButton.setBackgroundResource(newDay == 2 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        wednesdayButton.setTextColor(newDay == 2 ? Color.BLACK : Color.WHITE);
        thursdayButton.setBackgroundResource(newDay == 3 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        thursdayButton.setTextColor(newDay == 3 ? Color.BLACK : Color.WHITE);
        fridayButton.setBackgroundResource(newDay == 4 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        fridayButton.setTextColor(newDay == 4 ? Color.BLACK : Color.WHITE);
        saturdayButton.setBackgroundResource(newDay == 5 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        saturdayButton.setTextColor(newDay == 5 ? Color.BLACK : Color.WHITE);
        sundayButton.setBackgroundResource(newDay == 6 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        sundayButton.setTextColor(newDay == 6 ? Color.BLACK : Color.WHITE);

        setupCaloriesLabel();
    }

    public void chooseTuesday(View view) {
        chooseDay(1);
    }

    public void chooseWednesday(View view) {
        chooseDay(2);
    }

    public void chooseThursday(View view) {
        chooseDay(3);
    }

    public void chooseFriday(View view) {
        chooseDay(4);
    }

    public void chooseSaturday(View view) {
        chooseDay(5);
    }

    public void chooseSunday(View view) {
        chooseDay(6);
    }

    public void chooseMonday(View view) {
        chooseDay(0);
    }

    @Override
    public String[] getHelpDetails() {
        return new String[]{"Nutrition", "nutrition"};
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav3Button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipes);

        titleTextView=(TextView)findViewById(R.id.RecipesTitle);

        listView=(ListView)findViewById(R.id.RecipesList);
        // The adapter receives this activity twice, through its two constructor arguments. The
        // overrides read dayIndex and the adapter's day at click time, so they follow whichever
        // day is selected.
        adapter=new RecipesAdapter(this, this) {
            @Override
            protected void addRecipe(int index) {
                // Tells ChooseRecipeActivity which slot and which plan day to fill, and flags that
                // it was opened from this screen.
                Intent intent=new Intent(RecipesActivity.this, ChooseRecipeActivity.class);
                intent.putExtra("index", index);
                intent.putExtra("choosingForRecipes", true);
                intent.putExtra("mealPlanDay", RecipesActivity.this.dayIndex);
                startActivity(intent);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used directly as the meal index. Empty slots return null,
                // and tapping them does nothing.
                Recipe recipe=day.getMealForIndex(position);

                if(recipe!=null) {
                    Intent intent=new Intent(RecipesActivity.this, RecipeActivity.class);
                    intent.putExtra("recipe", recipe);
                    startActivity(intent);
                }
            }
        };
        // Gives the adapter a day before the list is attached, since a ListView queries its
        // adapter when set.
        adapter.setDay(DataManager.getSharedInstance(this).getMealPlan().getDays().get(0));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        mondayButton=(Button)findViewById(R.id.RecipeDayMon);
        tuesdayButton=(Button)findViewById(R.id.RecipeDayTue);
        wednesdayButton=(Button)findViewById(R.id.RecipeDayWed);
        thursdayButton=(Button)findViewById(R.id.RecipeDayThu);
        fridayButton=(Button)findViewById(R.id.RecipeDayFri);
        saturdayButton=(Button)findViewById(R.id.RecipeDaySat);
        sundayButton=(Button)findViewById(R.id.RecipeDaySun);

        calories1=findViewById(R.id.Calories1);
        calories1ExtraInfo=findViewById(R.id.Calories1ExtraInfo);

        dailyCalories=(TextView)findViewById(R.id.RecipesDailyCalorieLabel);
        dailyCalories2=(TextView)findViewById(R.id.RecipesDailyCalorieLabel2);
        dailyFat=(TextView)findViewById(R.id.RecipesDailyFatLabel);
        dailyCarbs=(TextView)findViewById(R.id.RecipesDailyCarbsLabel);
        dailyProtein=(TextView)findViewById(R.id.RecipesDailyProteinLabel);

        totalCalories=(TextView)findViewById(R.id.RecipesCalorieLabel);
        totalFat=(TextView)findViewById(R.id.RecipesFatLabel);
        totalProtein =(TextView)findViewById(R.id.RecipesProteinLabel);
        totalCarbs=(TextView)findViewById(R.id.RecipesCarbsLabel);

        // Must come after every button and label is looked up, because chooseDay styles the
        // buttons and setupCaloriesLabel writes the labels.
        chooseDay(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Meals may have changed in the shared plan while another screen was on top, so the list
        // is redrawn and the labels recomputed.
        adapter.notifyDataSetChanged();

        setupCaloriesLabel();

        String firstName = MyApplication.user.getFirstName();
        String hey = "Hey, " + firstName + "!";
        // Highlights only the first name inside the greeting with the red colour resource.
        UserInterfaceUtils.addColour(titleTextView, hey, new String[]{firstName}, getResources().getColor(R.color.color_courtney_red));
    }

    /**
     * The daily target is the user's total kcal when there is a user and it is positive. Otherwise
     * it falls back to the day's own calories. For example, a target of 0 and a day of 1850 shows
     * 1850 in both daily labels.
     */
    public void setupCaloriesLabel() {
        int calories = adapter.getDay().getCalories();
        int totalKcal = 0;
        if (MyApplication.user != null) {
            totalKcal = MyApplication.user.getTotalKcal();
        }
        if (totalKcal <= 0) {
            totalKcal = calories;
        }
        dailyCalories.setText(totalKcal + "");
        dailyCalories2.setText(dailyCalories.getText().toString());

        // Macro targets are shown to one decimal with a "g" suffix, so 42.5 becomes "42.5g". The
        // decimal separator follows the default locale.
        dailyFat.setText(String.format("%.1fg", MyApplication.user.getTotalFat()));
        dailyCarbs.setText(String.format("%.1fg", MyApplication.user.getTotalCarbs()));
        dailyProtein.setText(String.format("%.1fg", MyApplication.user.getTotalProtein()));

        // Only display macros if present
        if (MyApplication.user.getTotalFat() > 0 || MyApplication.user.getTotalCarbs() > 0 || MyApplication.user.getTotalProtein() > 0) {
            calories1.setVisibility(View.GONE);
            calories1ExtraInfo.setVisibility(View.VISIBLE);
        } else {
            calories1.setVisibility(View.VISIBLE);
            calories1ExtraInfo.setVisibility(View.GONE);
        }

        // The totals always describe the adapter's current day, not the user's targets.
        totalCalories.setText(adapter.getDay().getCalories() + "");
        totalFat.setText(String.format("%.1fg", adapter.getDay().getFat()));
        totalProtein.setText(String.format("%.1fg", adapter.getDay().getProtein()));
        totalCarbs.setText(String.format("%.1fg", adapter.getDay().getCarbs()));
    }

    public void showAToZ(View view) {
        Intent intent=new Intent(this, ChooseRecipeActivity.class);
        intent.putExtra("showingAToZ", true);
        startActivity(intent);
    }

    /**
     * Runs on the UI thread. A null result means the request failed and gives a connection
     * message. A responseCode other than 1 gives a generic error, and the existing plan is kept.
     */
    private void completeLoadItems(JSONObject objResult) {
        hideProgress();

        if(objResult!=null) {
            List<Recipe> items=new ArrayList<Recipe>();
            boolean success=false;
            if(objResult.optInt("responseCode")==1) {
                success = true;

                MealPlan mealPlan = new MealPlan();
                mealPlan.setDays(new ArrayList<MealPlanDay>());

                JSONArray jsonArray=objResult.optJSONArray("meal_plan");

                // Each day is parsed on its own; a day that throws is printed and skipped, so the
                // new plan can hold fewer days than the response did.
                for(int i=0; i< jsonArray.length(); ++i) {
                    try {
                        JSONObject obj=jsonArray.getJSONObject(i);
                        MealPlanDay mealPlanDay = new MealPlanDay(obj);
                        mealPlan.getDays().add(mealPlanDay);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Replaces the whole shared plan and then persists it.
                DataManager.getSharedInstance(this).setMealPlan(mealPlan);
                DataManager.getSharedInstance(this).saveMealPlan(this);

                // Shows the new plan's day for the day that stays selected.
                chooseDay(dayIndex);
            }

            if(!success) {
                UserInterfaceUtils.showToastMessage(this, "Error, please try again.");
            }
        } else {
            UserInterfaceUtils.showToastMessage(this, "Error, please check your connection.");
        }
    }

    /**
     * Shows a progress indicator before starting the request; completeLoadItems hides it whatever
     * the outcome.
     */
    public void createMealPlan(View view) {
        showProgress("Loading...");
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs on the worker thread; only the result handling is posted
                // to the UI thread, where the views may be changed.
                final JSONObject objResult=WebService.getInstance().getMealPlan(RecipesActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeLoadItems(objResult);
                    }
                });
            }
        });
        thread.start();
    }

}
