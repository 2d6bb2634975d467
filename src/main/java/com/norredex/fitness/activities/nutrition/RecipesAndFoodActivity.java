/*
 * Shows one day of a week's food diary as a sectioned list, with week buttons, day buttons and
 * nutrition labels above it. The chosen week and day live in static fields, so a new instance of
 * the screen reopens them. setupDates and setTableData load the diary for the selected week's
 * Monday from DataManager, pick the day by dayIndex and pass it to the adapter. The adapter
 * flattens that day into recipe, food item and footer rows for four meal sections. The delete
 * listeners change the day, save it and rebuild the rows. createMealPlan fetches a plan on a
 * background thread and applies it on the UI thread.
 */
package com.norredex.fitness.activities.nutrition;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.activities.fooddiary.ChooseFoodDiaryActivity;
import com.norredex.fitness.activities.fooddiary.ShoppingListActivity;
import com.norredex.fitness.model.IDNameObject;
import com.norredex.fitness.model.MealPlan;
import com.norredex.fitness.model.MealPlanDay;
import com.norredex.fitness.model.Recipe;
import com.norredex.fitness.model.fooddiary.FoodDiaryEntry;
import com.norredex.fitness.model.fooddiary.FoodDiaryEntryDay;
import com.norredex.fitness.model.fooddiary.FoodDiaryItem;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;
import com.norredex.fitness.views.AbstractFontButton;
import com.norredex.fitness.views.ObjectButton;
import com.norredex.fitness.views.PNButton;
import com.norredex.fitness.views.PNCondensedBlackItalicButton;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Activity to show a list of recipes for the selected day.
 *
 */
public class RecipesAndFoodActivity extends BaseNavBarActivity {

    /**
     * Index into dates and weeksButtons, from 0 to 8. Index 4 is the current week; lower indexes
     * are later weeks and higher ones are earlier weeks.
     */
    public static int selectedWeekIndex;
    /**
     * Day of the week, Monday 0 through Sunday 6, used as the index into the diary's list of days.
     */
    public static int dayIndex;
    /**
     * Recipe id to open on the next onResume. It is cleared once used.
     */
    public static String SELECTED_RECIPE_TO_LOAD;
    /**
     * Category for the A-to-Z list to open on the next onResume. It is only checked when no recipe
     * is pending.
     */
    public static IDNameObject SELECTED_CATEGORY_TO_SHOW;
    /**
     * Only while this is true do onCreate reset dayIndex to today and setupDates reset the week to
     * 4. The first onResume sets it to false, so later instances keep the user's week and day.
     */
    public static boolean NEEDS_TO_SET_SELECTED_WEEK_INDEX = true;

    private Button  mondayButton;
    private Button  tuesdayButton;
    private Button  wednesdayButton;
    private Button  thursdayButton;
    private Button  fridayButton;
    private Button  saturdayButton;
    private Button  sundayButton;
    private TextView dailyCalories;
    private TextView dailyCalories2;
    private TextView dailyFat;
    private TextView dailyCarbs;
    private TextView dailyProtein;
    private TextView totalCalories;
    private TextView totalFat;
    private TextView totalProtein;
    private TextView totalCarbs;
    private TextView titleTextView;
    /**
     * Placeholder until setupDates replaces it with the diary for the selected week.
     */
    private FoodDiaryEntry foodDiary = new FoodDiaryEntry("");
    private LinearLayout weeksScrollViewLL;
    /**
     * Mondays of the nine weeks on offer, kept index-aligned with weeksButtons.
     */
    private List<Date> dates = new ArrayList<Date>();
    private List<Button> weeksButtons = new ArrayList<Button>();
    private StickyListHeadersListView listView;
    private RecipeAndFoodAdapter adapter;

    /**
     * Called when the activity is first created. We here create the adapter to fill the list of
     * recipes. Also find the day buttons and the nutrition labels.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipes_and_food);

        listView = (StickyListHeadersListView)findViewById(R.id.RecipesList);
        UserInterfaceUtils.disableAutofill(listView);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView           = inflater.inflate(R.layout.recipes_and_food_header, null);
        // The header view takes list position 0, so list positions are one ahead of adapter rows.
        listView.addHeaderView(headerView);
        weeksScrollViewLL = findViewById(R.id.WeeksScrollViewLinearLayout);
        titleTextView = this.findViewById(R.id.RecipesTitle);

        // The adapter has to exist before setupDates runs, because setupDates calls setTableData,
        // which hands the day to the adapter. This subclass supplies the click handling that the
        // base adapter leaves empty.
        adapter = new RecipeAndFoodAdapter(this){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list has a header view added in onCreate, which takes list position 0, so
                // list position N maps to adapter row N - 1; a tap on the header itself is ignored.
                // Only recipe rows open the recipe screen; food items and footers ignore the click.
                if (position == 0) return;
                RecipeAndFoodRow item = rows.get(position - 1);
                if (item.recipe != null){
                    Intent intent = new Intent(RecipesAndFoodActivity.this, RecipeActivity.class);
                    intent.putExtra("recipe", item.recipe);
                    startActivity(intent);
                }
            }
        };

        if(NEEDS_TO_SET_SELECTED_WEEK_INDEX) {
            // Today, Monday=0 through Sunday=6, as the dashboard shows it.
            dayIndex = UserInterfaceUtils.getCurrentDay();
        }

        // Builds the week list and buttons and loads the selected day into the adapter.
        setupDates();
        setTableData();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        mondayButton = findViewById(R.id.RecipeDayMon);
        tuesdayButton = findViewById(R.id.RecipeDayTue);
        wednesdayButton = findViewById(R.id.RecipeDayWed);
        thursdayButton = findViewById(R.id.RecipeDayThu);
        fridayButton = findViewById(R.id.RecipeDayFri);
        saturdayButton = findViewById(R.id.RecipeDaySat);
        sundayButton = findViewById(R.id.RecipeDaySun);

        dailyCalories = findViewById(R.id.RecipesDailyCalorieLabel);
        dailyCalories2 = findViewById(R.id.RecipesDailyCalorieLabel2);
        dailyFat = findViewById(R.id.RecipesDailyFatLabel);
        dailyCarbs = findViewById(R.id.RecipesDailyCarbsLabel);
        dailyProtein = findViewById(R.id.RecipesDailyProteinLabel);

        totalCalories = findViewById(R.id.RecipesCalorieLabel);
        totalFat = findViewById(R.id.RecipesFatLabel);
        totalProtein = findViewById(R.id.RecipesProteinLabel);
        totalCarbs = findViewById(R.id.RecipesCarbsLabel);

        // Runs last because it styles the day buttons and fills the labels found above. It also
        // reads the day already loaded into the adapter.
        chooseDay(RecipesAndFoodActivity.dayIndex);
    }

    /**
     * Set the Mondays of the weeks around the current one.
     */

    private void setupDates(){
        dates = new ArrayList<Date>();
        Date date = new Date();
        // Each pass subtracts i weeks from now. For example, i = -4 adds 28 days, so index 0 is
        // four weeks ahead, index 4 is this week and index 8 is four weeks back. Each date is then
        // moved to its Monday.
        for (int i = -4; i < 5; i++){

            date = new Date();
            date.setTime(date.getTime() - DateUtils.DAY_IN_MILLIS * i * 7 );

            Date monday = UserInterfaceUtils.getMondayOfWeek(date);
            dates.add(monday);

        }

        // Only the first showing starts on the current week. A later instance keeps the week
        // picked before.
        if(NEEDS_TO_SET_SELECTED_WEEK_INDEX)
            selectedWeekIndex = 4;

        addDateButtons();

        // The formatted Monday is the key for the week's diary. getOrCreate means any of the nine
        // weeks yields a diary.
        String sDate = DataManager.WEEK_FORMATTER.format(dates.get(selectedWeekIndex));
        foodDiary = DataManager.getSharedInstance(this).getOrCreateFoodDiary(this, sDate);
        setTableData();

    }

    /**
     * Make the buttons for the weeks.
     */

    private void addDateButtons(){

        // onResume calls setupDates each time, so both the old views and the list are cleared
        // first. This keeps button tags, weeksButtons and dates aligned.
        weeksScrollViewLL.removeAllViews();
        weeksButtons.clear();

        int index = 0;
        for(Date date : dates){
            PNButton button = new PNButton(new ContextThemeWrapper(this, R.style.My_Button));
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setText("Week commencing: " + DataManager.WEEK_FORMATTER.format(date));
            // The selected week is shown in white and the others in grey.
            button.setTextColor(selectedWeekIndex == index ? Color.WHITE : 0xffaaaaaa);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.rightMargin = 30;
            weeksScrollViewLL.addView(button, params);
            // The tag carries the week index that weekClickListener reads back.
            button.setTag(index);
            button.setOnClickListener(weekClickListener);
            weeksButtons.add(button);

            index ++;
        }

    }

    /**
     * Recolours the existing week buttons after a week change, without rebuilding them.
     */
    private void formatDateButtons(){

        int index = 0;
        for(Button button : weeksButtons){
            button.setTextColor(selectedWeekIndex == index ? Color.WHITE : 0xffaaaaaa);
            index ++;
        }

    }

    /**
     * Listener for changing the week.
     */

    private View.OnClickListener weekClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Switches week but keeps dayIndex, so the same weekday of the new week is shown. The
            // buttons are not scrolled to centre here.
            selectedWeekIndex = (int)view.getTag();
            formatDateButtons();
            setTableData();
            setupCaloriesLabel();
        }
    };

    /**
     * Set data for this week's table.
     */

    private void setTableData(){

        // The diary is fetched again on every call. This keeps the foodDiary field on the selected
        // week for viewShoppingList and completeLoadItems. It also requires the diary's days list
        // to cover indexes 0 to 6.
        final String S_DATE = DataManager.WEEK_FORMATTER.format(dates.get(selectedWeekIndex));

        foodDiary = DataManager.getSharedInstance(this).getOrCreateFoodDiary(this, S_DATE);
        FoodDiaryEntryDay day = foodDiary.getDays().get(dayIndex);

        adapter.setFoodDiaryEntryDay(day);
    }

    /**
     * Listeners for the days of the week.
     * @param view The button which has been pressed.
     */

    public void chooseMonday(View view){
        // Each day button maps to its index, Monday 0 through Sunday 6, matching the days list
        // used in setTableData.
        chooseDay(0);
    }
    public void chooseTuesday(View view){
        chooseDay(1);
    }
    public void chooseWednesday(View view){
        chooseDay(2);
    }
    public void chooseThursday(View view){
        chooseDay(3);
    }
    public void chooseFriday(View view){
        chooseDay(4);
    }
    public void chooseSaturday(View view){
        chooseDay(5);
    }
    public void chooseSunday(View view){
        chooseDay(6);
    }

    /**
     * Scrolls so that the view's centre sits in the middle of the scroll view. It is posted so the
     * work runs after layout has set sizes.
     */
    private final void focusOnView(final HorizontalScrollView scroll, final View view) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                int l = view.getLeft();
                int r = view.getRight();

                int w = scroll.getWidth();

                // The view's centre is (l + r) / 2, and subtracting half the width w centres it.
                // For example, l = 600, r = 800 and w = 400 give s = 500, so the visible span 500
                // to 900 is centred on 700.
                int s = (l + r - w) / 2;
                scroll.scrollTo(s, 0);

            }
        });
    }

    /**
     * Choose the day of the week for showing the recipes.
     * @param index The index of the day of the week
     */

    private void chooseDay(final int index){
        // Stored before setTableData, which reads dayIndex to pick the day.
        RecipesAndFoodActivity.dayIndex = index;
        setTableData();

        // The chosen day's button is filled yellow with black text; the other buttons get a yellow
        // border and white text.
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

        // Labels are filled last so they read the day just loaded.
        setupCaloriesLabel();

    }

    /**
     * Setup the labels to show the correct nutrition information for the day.
     */

    public void setupCaloriesLabel(){

        // For the daily target, a positive kcal goal on the user wins. Otherwise the day's own
        // calories are used: for example, goal 0 and 1830.6 eaten give "1830".
        int cal = (int)adapter.getDay().getCalories();

        if(MyApplication.user != null && MyApplication.user.getTotalKcal() > 0)
            cal = MyApplication.user.getTotalKcal();

        dailyCalories.setText("" + cal);
        dailyCalories2.setText(dailyCalories.getText().toString());
        dailyFat.setText("" + (int)MyApplication.user.getTotalFat() + "g");
        dailyCarbs.setText("" + (int)MyApplication.user.getTotalCarbs() + "g");
        dailyProtein.setText("" + (int)MyApplication.user.getTotalProtein() + "g");

        // The day totals are cast to int, which truncates; for example, 45.9 g shows as "45g".
        totalCalories.setText("" + (int)adapter.getDay().getCalories());
        totalFat.setText("" + (int)adapter.getDay().getFat() + "g");
        totalProtein.setText("" + (int)adapter.getDay().getProtein() + "g");
        totalCarbs.setText("" + (int)adapter.getDay().getCarbs() + "g");

    }

    /**
     * Method to show the "A to Z" list of recipes.
     * @param v The button which was pressed.
     */

    public void showAToZ(View v){
        Intent intent = new Intent(RecipesAndFoodActivity.this, ChooseRecipeActivity.class);
        intent.putExtra("showingAToZ", true);
        // The category is null unless one was set in SELECTED_CATEGORY_TO_SHOW.
        intent.putExtra("category", SELECTED_CATEGORY_TO_SHOW);
        startActivity(intent);
    }

    /**
     * Create a new meal plan for the user.
     * @param v The button.
     */

    public void createMealPlan(View v){
        // Logs two analytics events, then shows progress while the plan loads.
        UserInterfaceUtils.logAppsFlyer(this, "af_make_meal_plan");
        HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe<HUBSPOT_PORTAL_ID>_use_make_meal_plan", "use_make_meal_plan");
        showProgress("Loading...");

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The web call runs off the UI thread. Its result is passed back with
                // runOnUiThread because completeLoadItems updates views.
                final JSONObject JSON_OBJECT = WebService.getInstance().getMealPlan(RecipesAndFoodActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeLoadItems(JSON_OBJECT);
                    }
                });

            }
        }).start();
    }

    /**
     * Method to complete the web service create a new meal plan.
     * @param JSON_OBJECT The returned JSON object.
     */

    private void completeLoadItems(final JSONObject JSON_OBJECT) {

        // Progress is hidden first, whatever the result.
        hideProgress();
        // A null response is reported as a connection error. A response whose responseCode is not
        // 1 gets the retry message.
        if(JSON_OBJECT != null){

            boolean success = false;
            ArrayList<Recipe> recipes = new ArrayList<Recipe>();

            final int RESPONSE_CODE = JSON_OBJECT.optInt("responseCode");
            if (RESPONSE_CODE == 1) {

                MealPlan mealPlan = new MealPlan();
                mealPlan.setDays(new ArrayList<MealPlanDay>());

                JSONArray options = JSON_OBJECT.optJSONArray("meal_plan");
                for(int i = 0; i < options.length(); i++){
                    // Each day is parsed on its own, so a day that fails to parse is skipped and
                    // the others are kept.
                    try {
                        JSONObject object = options.getJSONObject(i);
                        mealPlan.getDays().add(new MealPlanDay(object));
                    } catch (Exception e){ e.printStackTrace(); }
                }

                // The plan is applied to the diary of the selected week. The plan and all diaries
                // are then saved.
                foodDiary.setNewMealPlan(mealPlan);
                DataManager.getSharedInstance(this).setMealPlan(mealPlan);
                DataManager.getSharedInstance(this).saveMealPlan(this);
                DataManager.getSharedInstance(this).saveFoodDiaries(this);

                // Reloads the current day from DataManager so the list and labels show the new
                // plan.
                setTableData();
                adapter.notifyDataSetChanged();
                setupCaloriesLabel();

                success = true;
            }

            if (!success)
                UserInterfaceUtils.showToastMessage(this, "Error, please try again.");

        } else {
            UserInterfaceUtils.showToastMessage(this, "Error, please check your connection.");
        }
    }

    /**
     * On resume we refresh the weeks and labels, set the title, and open a recipe or the
     * "A to Z" list if one was requested.
     */

    @Override
    protected void onResume() {

        super.onResume();

        // Each return to the screen rebuilds the week buttons, reloads the selected day from
        // DataManager and refreshes the labels.
        adapter.notifyDataSetChanged();

        setupDates();
        setupCaloriesLabel();

        String username = MyApplication.user.getFirstName();
        String title = "Hey, " + username + "!";
        // Colours only the user's first name inside the greeting.
        UserInterfaceUtils.addColour(titleTextView, title, new String[]{username}, getResources().getColor(R.color.color_courtney_red));

        setTableData();

        // The layout must place the week row directly inside a HorizontalScrollView for this cast.
        HorizontalScrollView scrollView = (HorizontalScrollView) weeksScrollViewLL.getParent();
        // Posted so the selected week's button has its size before focusOnView centres it.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                focusOnView(scrollView, weeksButtons.get(selectedWeekIndex));
            }
        });

        NEEDS_TO_SET_SELECTED_WEEK_INDEX = false;

        // Only one request is served per resume. A pending recipe wins, and any pending category
        // waits for a later resume.
        if(SELECTED_RECIPE_TO_LOAD != null){

            // The Recipe passed on carries only its id.
            Recipe recipe = new Recipe();
            recipe.setId(SELECTED_RECIPE_TO_LOAD);
            Intent intent = new Intent(this, RecipeActivity.class);
            intent.putExtra("recipe", recipe);
            startActivity(intent);

            // Cleared so that coming back here does not open the recipe again.
            SELECTED_RECIPE_TO_LOAD = null;

        } else if (SELECTED_CATEGORY_TO_SHOW != null){

            showAToZ(null);
            SELECTED_CATEGORY_TO_SHOW = null;

        }

    }

    @Override
    public String[] getHelpDetails() {
        // Title and key passed to the base activity's help feature.
        String[] details = {"Nutrition", "nutrition"};
        return details;
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav3Button;
    }

    /**
     * One list row, of one of three kinds: a recipe row has recipe set, a food item row has item
     * set, and a footer row has both null with footer true. section is the meal section, 0 to 3,
     * that the row belongs to.
     */
    private class RecipeAndFoodRow {
        private int section, index;
        private Recipe recipe;
        private FoodDiaryItem item;
        private boolean footer;

        public RecipeAndFoodRow(int section,
                                int index,
                                Recipe recipe,
                                FoodDiaryItem item,
                                boolean footer) {

            this.section = section;
            this.index   = index;

            this.recipe  = recipe;
            this.item    = item;

            this.footer  = footer;

        }
    }

    /**
     * Opens the recipe chooser for the footer's section and day. The section is read from object1
     * and the day from object2, both set on the footer buttons in getView. The same day is sent
     * under two keys.
     */
    private View.OnClickListener addMenuListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            AbstractFontButton button = (AbstractFontButton)view;

            Intent intent = new Intent(RecipesAndFoodActivity.this, ChooseRecipeActivity.class);
            intent.putExtra("weekDate", DataManager.WEEK_FORMATTER.format(dates.get(selectedWeekIndex)));
            intent.putExtra("index", (Integer) button.object1);
            intent.putExtra("dayIndex", (Integer) button.object2);
            intent.putExtra("mealPlanDay", (Integer)button.object2);
            startActivity(intent);

        }
    };
    
    /**
     * Opens the food diary chooser for the footer's section and day, in the same way as
     * addMenuListener.
     */
    private View.OnClickListener addItemListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            AbstractFontButton button = (AbstractFontButton)view;

            Intent intent = new Intent(RecipesAndFoodActivity.this, ChooseFoodDiaryActivity.class);
            intent.putExtra("weekDate", DataManager.WEEK_FORMATTER.format(dates.get(selectedWeekIndex)));
            intent.putExtra("index", (Integer) button.object1);
            intent.putExtra("foodDiaryDay", (Integer)button.object2);
            startActivity(intent);

        }
    };
    
    /**
     * Adapter for the list in this activity.
     */

    private class RecipeAndFoodAdapter extends BaseAdapter implements StickyListHeadersAdapter, View.OnClickListener, AdapterView.OnItemClickListener {

        protected LayoutInflater inflater;
        private Context context;
        private FoodDiaryEntryDay day;
        /**
         * Flat rows for all four sections in order, built by setFoodDiaryEntryDay.
         */
        protected List<RecipeAndFoodRow> rows = new ArrayList<RecipeAndFoodRow>();
        /**
         * Shows at most one decimal place; for example, 152.36 becomes "152.4".
         */
        private DecimalFormat df = new DecimalFormat("#.#");

        public RecipeAndFoodAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            // Here position indexes rows directly, with no header offset.
            RecipeAndFoodRow item = rows.get(position);

            if (item.recipe != null){

                // A recycled convertView is reused only for the same view type, so it already has
                // the recipe layout.
                if(convertView == null){
                    convertView = inflater.inflate(R.layout.row_recipe, viewGroup, false);
                }

                final Recipe recipe = item.recipe;

                Button addButton = convertView.findViewById(R.id.RecipeRowAddButton);
                // The delete button carries the section and the Recipe object, which
                // deleteListener removes by object.
                final ObjectButton DELETE_BUTTON = (ObjectButton) convertView.findViewById(R.id.RecipeRowDeleteButton);
                DELETE_BUTTON.object1 = item.section;
                DELETE_BUTTON.object2 = item.recipe;
                DELETE_BUTTON.setOnClickListener(deleteListener );

                ImageView image = (ImageView)convertView.findViewById(R.id.RecipeRowImage);
                // The image and title are cleared first so a recycled row never shows the previous
                // recipe while the new image loads.
                image.setImageBitmap(null);

                TextView titleLabel = (TextView)convertView.findViewById(R.id.RecipeRowTitle);
                titleLabel.setText("");

                TextView categoryLabel = (TextView)convertView.findViewById(R.id.RecipeRowCategory);
                categoryLabel.setText(MealPlanDay.getTypeStringForIndex(position));
                categoryLabel.setVisibility(View.GONE);

                addButton.setVisibility(View.GONE);
                DELETE_BUTTON.setVisibility(View.VISIBLE);

                if(recipe != null){
                    Picasso.with(MyApplication.THIS)
                            .load(recipe.getImage())
                            .into(image);

                    titleLabel.setText(recipe.getTitle());

                    // Show the completed marker on the recipe's image if the recipe is complete.
                    boolean completed = DataManager.getSharedInstance(MyApplication.THIS).isRecipeComplete(recipe.getId());
                    convertView.findViewById(R.id.RecipeRowCompletedView).setVisibility(completed ? View.VISIBLE : View.GONE);

                }
            } else if(item.item != null){
                if(convertView == null){
                    convertView = inflater.inflate(R.layout.recyclerview_food_diary_item, viewGroup, false);
                }

                FoodDiaryItem itemobj = item.item;

                ((TextView)convertView.findViewById(R.id.FoodDiaryCalories)).setText(df.format(itemobj.scaledCalories()) + " cal");
                ((TextView)convertView.findViewById(R.id.FoodDiaryName)).setText(itemobj.getIngredient().getName());

                final ObjectButton DELETE_BUTTON = (ObjectButton) convertView.findViewById(R.id.FoodDiaryItemDeleteMeal);
                DELETE_BUTTON.setTag(position);
                DELETE_BUTTON.setOnClickListener(deleteItemListener);
                DELETE_BUTTON.object1 = item.section;
                // Stores the item's position in its section list, found with indexOf, so
                // deleteItemListener can remove it by index.
                DELETE_BUTTON.object2 = day.getItemsForIndex(item.section).indexOf(itemobj);

            } else {

                if(convertView == null){
                    convertView = inflater.inflate(R.layout.footer_recipes_and_food, viewGroup, false);
                }

                // Both footer buttons carry the section and the current dayIndex for the chooser
                // screens.
                PNCondensedBlackItalicButton addFoodButton = (PNCondensedBlackItalicButton) convertView.findViewById(R.id.FooterAddFoodItem);
                addFoodButton.object1 = item.section;
                addFoodButton.object2 = dayIndex;
                addFoodButton.setOnClickListener(addItemListener);

                PNCondensedBlackItalicButton addFoodMenu = (PNCondensedBlackItalicButton) convertView.findViewById(R.id.FooterAddFoodMenu);
                addFoodMenu.object1 = item.section;
                addFoodMenu.object2 = dayIndex;
                addFoodMenu.setOnClickListener(addMenuListener);

            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Three layouts: footer is 0, recipe is 1 and food item is 2. These must match
            // getItemViewType, or the list could recycle a view of the wrong layout.
            return 3;
        }

        @Override
        public int getItemViewType(int i) {
            RecipeAndFoodRow item = rows.get(i);
            return item.footer ? 0 : ( item.recipe != null ? 1 : 2);
        }

        @Override
        public Object getItem(int i) {
            return rows.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.header_recipes_and_food, viewGroup, false);
            }

            RecipeAndFoodRow item = rows.get(i);

            TextView headerLabel = (TextView) convertView.findViewById(R.id.RecipesAndFoodHeader);
            // The header text comes from the section of the row that starts the group.
            headerLabel.setText(FoodDiaryEntryDay.getTypeStringForIndex(item.section));

            return convertView;

        }

        @Override
        public long getHeaderId(int i) {
            // Counts the footers before row i, so the id is the number of finished sections. For
            // rows R, F, I, F, rows 0 and 1 get 0 and rows 2 and 3 get 1; the footer stays with
            // its own section. The scan is linear, run once per call.
            int numberOfHeaders = 0;
            boolean lastWasFooter = false;

            // A new header starts after every footer row.
            for(int j = 0; j <= i; j++){
                RecipeAndFoodRow item = rows.get(j);
                numberOfHeaders += lastWasFooter ? 1 : 0;
                lastWasFooter = item.footer;
            }

            return numberOfHeaders;
        }

        @Override
        public void onClick(View view) {
            Integer position = (Integer)view.getTag();
        }

        /**
         * Left empty here; the instance created in onCreate overrides it.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        }

        public void setFoodDiaryEntryDay(FoodDiaryEntryDay day) {

            this.day = day;
            rows.clear();

            // Sections 0 to 3 each add their recipes, then their items, then one footer. For
            // example, 2 recipes and 1 item give R, R, I, F. Because of the footer, a section is
            // never empty in the list.
            for(int i = 0; i < 4; i++){

                List<Recipe> recipes = day.getRecipesForIndex(i);
                List<FoodDiaryItem> items = day.getItemsForIndex(i);

                int count = 0;
                for (Recipe recipe : recipes){
                    rows.add(new RecipeAndFoodRow(i, count, recipe, null, false));
                    count ++;
                }

                count = 0;
                for (FoodDiaryItem item : items){
                    rows.add(new RecipeAndFoodRow(i, count, null, item, false));
                    count ++;
                }

                rows.add(new RecipeAndFoodRow(i, count, null, null, true));

            }

            notifyDataSetChanged();

        }

        /**
         * A method to return the food diary day shown by this adapter.
         * @return The food diary day shown by this adapter.
         */

        public FoodDiaryEntryDay getDay(){
            return day;
        }
    }

    /**
     * Listener to remove the correct recipe from the day.
     */

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ObjectButton b = (ObjectButton)v;
            // object1 is the section and object2 is the Recipe, both set in getView. The recipe is
            // removed from that section's list by object.
            int index = (int)b.object1;
            Recipe recipe = (Recipe)b.object2;
            FoodDiaryEntryDay day = adapter.getDay();
            day.getRecipesForIndex(index).remove(recipe);

            // The change is saved before the rows and labels are rebuilt from the same day.
            DataManager.getSharedInstance(RecipesAndFoodActivity.this).saveFoodDiaries(RecipesAndFoodActivity.this);

            adapter.setFoodDiaryEntryDay(day);
            setupCaloriesLabel();
        }
    };

    private View.OnClickListener deleteItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ObjectButton objectButton = (ObjectButton)v;
            FoodDiaryEntryDay day = adapter.getDay();
            // The cast to int makes List.remove take a position, not an object, so the item at the
            // index stored in getView is removed.
            day.getItemsForIndex((int)objectButton.object1).remove((int)objectButton.object2);

            DataManager.getSharedInstance(RecipesAndFoodActivity.this).saveFoodDiaries(RecipesAndFoodActivity.this);
            adapter.setFoodDiaryEntryDay(day);
            setupCaloriesLabel();

        }
    };

    public void viewShoppingList(View v){

        // Logs an analytics event, then opens the shopping list for the week of the loaded diary.
        HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe<HUBSPOT_PORTAL_ID>_view_shopping_list", "view_shopping_list");
        Intent intent = new Intent(this, ShoppingListActivity.class);
        intent.putExtra("weekDate", foodDiary.getDate());
        startActivity(intent);

    }

}
