/*
 * Shows one day of the current week's food diary at a time, with seven day buttons, a list of that
 * day's entries and two sets of nutrition labels. chooseDay points the adapter at the chosen day
 * from DataManager, highlights its button and redraws the labels through setupCaloriesLabel. The
 * daily labels are read mostly from MyApplication.user, while the total labels come from the
 * selected day. Adding food from a list slot opens ChooseFoodDiaryActivity, and onResume redraws
 * the list and labels on return.
 */
package com.norredex.fitness.activities.fooddiary;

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
import com.norredex.fitness.activities.adapters.FoodDiaryAdapter;
import com.norredex.fitness.activities.nutrition.ChooseRecipeActivity;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;

import java.util.Date;

public class FoodDiaryActivity extends BaseNavBarActivity {

    private ListView listView;
    private FoodDiaryAdapter adapter;
    private int dayIndex;
    private Button mondayButton, tuesdayButton, wednesdayButton, thursdayButton, fridayButton, saturdayButton, sundayButton;
    private TextView dailyCalories, dailyFat, dailyCarbs, dailyProtein;
    private TextView totalCalories, totalFat, totalCarbs, totalProtein;
    private TextView titleTextView;
    /**
     * The diary shown is the current week's, keyed like the other diary screens.
     */
    private String weekDate = DataManager.WEEK_FORMATTER.format(UserInterfaceUtils.getMondayOfWeek(new Date()));

    /**
     * index is used directly as the position in the week's days list, so it must be 0 to 6, with 0
     * as Monday and 6 as Sunday. The chosen button gets the filled yellow background with black
     * text and every other button the bordered style with white text. dayIndex is stored so
     * addFood passes the shown day on.
     */
    private void chooseDay(int index) {

        dayIndex = index;
        adapter.setDay(DataManager.getSharedInstance(this).getOrCreateFoodDiary(this, weekDate).getDays().get(index));

        mondayButton.setBackgroundResource(index == 0 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        mondayButton.setTextColor(index == 0 ? Color.BLACK : Color.WHITE);

        tuesdayButton.setBackgroundResource(index == 1 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        tuesdayButton.setTextColor(index == 1 ? Color.BLACK : Color.WHITE);

        wednesdayButton.setBackgroundResource(index == 2 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        wednesdayButton.setTextColor(index == 2 ? Color.BLACK : Color.WHITE);

        thursdayButton.setBackgroundResource(index == 3 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        thursdayButton.setTextColor(index == 3 ? Color.BLACK : Color.WHITE);

        fridayButton.setBackgroundResource(index == 4 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        fridayButton.setTextColor(index == 4 ? Color.BLACK : Color.WHITE);

        saturdayButton.setBackgroundResource(index == 5 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        saturdayButton.setTextColor(index == 5 ? Color.BLACK : Color.WHITE);

        sundayButton.setBackgroundResource(index == 6 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        sundayButton.setTextColor(index == 6 ? Color.BLACK : Color.WHITE);

        setupCaloriesLabel();
    }

    public void chooseFriday(View view) {
        chooseDay(4);
    }

    public void chooseMonday(View view) {
        chooseDay(0);
    }

    public void chooseSaturday(View view) {
        chooseDay(5);
    }

    public void chooseSunday(View view) {
        chooseDay(6);
    }

    public void chooseThursday(View view) {
        chooseDay(3);
    }

    public void chooseTuesday(View view) {
        chooseDay(1);
    }

    public void chooseWednesday(View view) {
        chooseDay(2);
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav3Button;
    }

    @Override
    public String[] getHelpDetails() {
        return new String[]{"Food Diary", "food_diary"};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_diary);

        titleTextView = (TextView) findViewById(R.id.FoodDiaryTitle);

        listView = (ListView) findViewById(R.id.FoodDiaryList);
        adapter = new FoodDiaryAdapter(this, this) {

            @Override
            protected void addFood(int index) {
                // Passes the week, the slot and the selected day. ChooseFoodDiaryActivity reads them
                // under the same keys, "weekDate", "index" and "foodDiaryDay".
                Intent intent = new Intent(FoodDiaryActivity.this, ChooseFoodDiaryActivity.class);
                intent.putExtra("weekDate", weekDate);
                intent.putExtra("index", index);
                intent.putExtra("foodDiaryDay", dayIndex);
                startActivity(intent);
            }

            // Tapping a row does nothing; food is added through the adapter's addFood instead.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        mondayButton = (Button) findViewById(R.id.FoodDiaryDayMon);
        tuesdayButton = (Button) findViewById(R.id.FoodDiaryDayTue);
        wednesdayButton = (Button) findViewById(R.id.FoodDiaryDayWed);
        thursdayButton = (Button) findViewById(R.id.FoodDiaryDayThu);
        fridayButton = (Button) findViewById(R.id.FoodDiaryDayFri);
        saturdayButton = (Button) findViewById(R.id.FoodDiaryDaySat);
        sundayButton = (Button) findViewById(R.id.FoodDiaryDaySun);

        dailyCalories = (TextView) findViewById(R.id.FoodDiaryDailyCaloriesLabel);
        dailyFat = (TextView) findViewById(R.id.FoodDiaryDailyFatLabel);
        dailyCarbs = (TextView) findViewById(R.id.FoodDiaryDailyCarbsLabel);
        dailyProtein = (TextView) findViewById(R.id.FoodDiaryDailyProteinLabel);

        totalCalories = (TextView) findViewById(R.id.FoodDiaryCalorieLabel);
        totalFat = (TextView) findViewById(R.id.FoodDiaryFatLabel);
        totalProtein = (TextView) findViewById(R.id.FoodDiaryProteinLabel);
        totalCarbs = (TextView) findViewById(R.id.FoodDiaryCarbsLabel);

        // Monday is selected first so the adapter already has a day when onResume calls getDay in
        // setupCaloriesLabel.
        chooseDay(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the list and labels so entries added on the screens opened from here show on
        // return.
        adapter.notifyDataSetChanged();
        setupCaloriesLabel();

        String name = MyApplication.user.getFirstName();
        String text = "Hey, " + name + "!";
        String[] subStrings = new String[]{name};
        // The greeting text is built with the first name, and only that name is coloured.
        UserInterfaceUtils.addColour(titleTextView, text, subStrings, getResources().getColor(R.color.color_courtney_red));
    }

    /**
     * The daily calorie label uses the user's kcal total when it is above 0 and otherwise the
     * selected day's calories, e.g. a total of 0 and a day of 850.6 shows "850". Daily fat, carbs
     * and protein always come from the user with one decimal. The total labels show the day's own
     * values: calories as the value's plain string, and macros truncated to whole grams, e.g. 12.9
     * becomes "12g".
     */
    public void setupCaloriesLabel() {
        double calories = adapter.getDay().getCalories();

        if (MyApplication.user != null && MyApplication.user.getTotalKcal() > 0) {
            calories = MyApplication.user.getTotalKcal();
        }

        dailyCalories.setText("" + (int) calories);

        double fat = MyApplication.user.getTotalFat();
        dailyFat.setText(String.format("%.1fg", fat));

        double carbs = MyApplication.user.getTotalCarbs();
        dailyCarbs.setText(String.format("%.1fg", carbs));

        double protein = MyApplication.user.getTotalProtein();
        dailyProtein.setText(String.format("%.1fg", protein));

        totalCalories.setText("" + adapter.getDay().getCalories());
        totalFat.setText(String.format("%dg", (int) adapter.getDay().getFat()));
        totalProtein.setText(String.format("%dg", (int) adapter.getDay().getProtein()));
        totalCarbs.setText(String.format("%dg", (int) adapter.getDay().getCarbs()));
    }

    public void showAToZ(View view) {

        // Reuses ChooseRecipeActivity with the showingAToZ extra set to true.
        Intent intent = new Intent(this, ChooseRecipeActivity.class);
        intent.putExtra("showingAToZ", true);
        startActivity(intent);
    }
}
