/*
 * Robolectric tests that drive the nutrition screens the way a user would, against a backend
 * started fresh for each test. They check the labels, the lists and the stored meal plan and diary
 * that result. Each test restarts the session, sets the plan screen's static week flag back to
 * true, starts the backend and signs up a new user before it opens any screen. Helpers at the end
 * of the class hold the shared steps: this week's diary day, a recipe built from the web service,
 * the chooser reached from Monday's breakfast or from the all-meals list, and readers for list
 * titles and label text. Waits poll with timeouts because the screens load their data
 * asynchronously.
 */
package com.norredex.fitness.nutrition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.nutrition.ChooseRecipeActivity;
import com.norredex.fitness.activities.nutrition.NutritionDashboardActivity;
import com.norredex.fitness.activities.nutrition.RecipeActivity;
import com.norredex.fitness.activities.nutrition.RecipesActivity;
import com.norredex.fitness.activities.nutrition.RecipesAndFoodActivity;
import com.norredex.fitness.model.MealPlanDay;
import com.norredex.fitness.model.Recipe;
import com.norredex.fitness.model.fooddiary.FoodDiaryEntryDay;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import backend.Backend;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Nutrition: the dashboard, the weekly plan and diary, choosing and opening recipes, the five-slot plan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NutritionTest {

    /**
     * Context used for DataManager lookups and for building intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Assigned in setUp and stopped in tearDown, so each test gets its own backend.
     */
    private Backend backend;

    @Before
    public void setUp() {
        TestSession.restart();
        // A static field keeps its value from one test to the next in the same class loader, so it
        // is set back to true here and each test starts the plan screen the same way.
        RecipesAndFoodActivity.NEEDS_TO_SET_SELECTED_WEEK_INDEX = true;
        backend = TestSession.startBackend();
        TestSession.signUp("cook@example.com");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theDashboardShowsTodaysIntakeAgainstTheTargets() {
        // Puts recipe r1 into slot 0 of today's diary day. Slot 0 is breakfast, as
        // chooseForMondaysBreakfast shows.
        day(UserInterfaceUtils.getCurrentDay()).addRecipeForIndex(0, recipe("r1"));

        Activity dashboard = Screens.open(NutritionDashboardActivity.class);

        // 420 and 12g are the calories and fat the backend serves for r1, the only recipe in
        // today's diary.
        assertEquals("420", text(dashboard, R.id.RecipesCalorieLabel));
        assertEquals("12g", text(dashboard, R.id.RecipesFatLabel));
        // The daily label shows the signed-up user's total kcal target, not the intake.
        assertEquals(MyApplication.user.getTotalKcal() + "", text(dashboard, R.id.RecipesDailyCalorieLabel));
    }

    @Test
    public void makeMealPlanFillsTheSelectedWeekAndTheTotalsFollowTheDay() throws Exception {
        RecipesAndFoodActivity plan = Screens.open(RecipesAndFoodActivity.class);
        Screens.click(plan, R.id.RecipeDayMon);

        Screens.clickText(plan, "Make meal plan");
        // Making a plan loads asynchronously, so the test polls until Monday's total reads 2000,
        // for up to 10 s.
        Screens.waitFor(() -> text(plan, R.id.RecipesCalorieLabel).equals("2000"), 10000);
        Screens.click(plan, R.id.RecipeDayTue);
        // Switching to Tuesday changes the total to 1700, so the label follows the selected day
        // and not the whole week.
        assertEquals("1700", text(plan, R.id.RecipesCalorieLabel));

        // Goes back 7 days of 86,400,000 ms each and takes that week's Monday; its formatted date
        // is the text of the week button. The earlier week shows 0 because only the selected week
        // was filled.
        Date weekBefore = UserInterfaceUtils.getMondayOfWeek(new Date(System.currentTimeMillis() - 7 * 86_400_000L));
        Screens.clickText(plan, "Week commencing: " + DataManager.WEEK_FORMATTER.format(weekBefore));
        assertEquals("0", text(plan, R.id.RecipesCalorieLabel));
    }

    @Test
    public void aRecipeChosenForAMealIsAddedAndCanBeDeleted() throws Exception {
        ChooseRecipeActivity chooser = chooseForMondaysBreakfast();
        ListView list = chooser.findViewById(R.id.RecipesList);
        Recipe chosen = (Recipe) list.getItemAtPosition(0);
        // Clicks the first row as the list itself would; picking a recipe must finish the chooser.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(chooser.isFinishing());

        Activity plan = Screens.open(RecipesAndFoodActivity.class);
        // The plan's total now equals the chosen recipe's calories, in the same string form.
        assertEquals(chosen.getCalories(), text(plan, R.id.RecipesCalorieLabel));
        Screens.click(plan, R.id.RecipeRowDeleteButton);
        assertEquals("0", text(plan, R.id.RecipesCalorieLabel));
        // The delete also empties Monday's breakfast slot in the stored diary, not just the label.
        assertTrue(day(0).getRecipesForIndex(0).isEmpty());
    }

    @Test
    public void allMealsAreFilteredByCategoryAndSearchAndSortedByName() throws Exception {
        ChooseRecipeActivity meals = allMeals();
        // fetched by the chooser itself, as when Nutrition is the first screen opened
        Screens.waitFor(() -> DataManager.getSharedInstance(app).getMealCategories().size() == 3, 10000);

        // Opens the category dialog; choose picks an entry in it and confirms.
        Screens.click(meals, R.id.ChooseRecipeCategory);
        choose("High Protein");
        // High Protein narrows the 12 meals that allMeals waits for down to 7.
        Screens.waitFor(() -> titles(meals).size() == 7, 10000);
        Screens.click(meals, R.id.ChooseRecipeSort);
        choose("A-Z");
        List<String> sorted = new ArrayList<>(titles(meals));
        // sort(null) uses the natural order of the titles, so the A-Z list must already match it.
        sorted.sort(null);
        assertEquals(sorted, titles(meals));

        Screens.click(meals, R.id.SearchButton);
        EditText search = meals.findViewById(R.id.ChooseRecipeSearchText);
        search.setText("salmon");
        // The search runs on the keyboard's search action, not on each change to the text.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitFor(() -> titles(meals).equals(List.of("Salmon with Greens")), 10000);
    }

    @Test
    public void aFavouriteRecipeIsListedUnderFavourites() throws Exception {
        ChooseRecipeActivity meals = allMeals();
        // The title of the first row, whose favourite button is the first one findViewById meets.
        String first = titles(meals).get(0);

        Screens.click(meals, R.id.RecipeFavouriteButton);
        Screens.click(meals, R.id.ChooseRecipeCategory);
        choose("Favourites");

        // Favourites then lists just that one recipe.
        assertEquals(List.of(first), titles(meals));
    }

    @Test
    public void aRecipeViewedForAMealIsAddedWithAddMeal() throws Exception {
        ChooseRecipeActivity chooser = chooseForMondaysBreakfast();
        String title = titles(chooser).get(0);

        Screens.click(chooser, R.id.ChooseRecipeViewButton);
        // follow waits up to 2 s for the recipe screen to start, and loaded waits for its details.
        Activity recipe = loaded(Screens.follow(chooser, 2000));
        assertEquals(title, text(recipe, R.id.RecipeTitle2));
        Screens.click(recipe, R.id.RecipeAddMealView);

        assertTrue(recipe.isFinishing());
        // Add meal stores the viewed recipe in Monday's breakfast slot.
        assertEquals(title, day(0).getRecipesForIndex(0).get(0).getTitle());
    }

    @Test
    public void aRecipeOpenedFromAllMealsIsMarkedComplete() throws Exception {
        ChooseRecipeActivity meals = allMeals();
        // Reads the first recipe from the adapter before leaving the list, for its id.
        Recipe first = (Recipe) ((ListView) meals.findViewById(R.id.RecipesList)).getItemAtPosition(0);

        Screens.click(meals, R.id.ChooseRecipeViewButton);
        Activity recipe = loaded(Screens.follow(meals, 2000));
        Screens.click(recipe, R.id.RecipeCompletedView);

        // Completion is kept by recipe id in DataManager.
        assertTrue(DataManager.getSharedInstance(app).isRecipeComplete(first.getId()));
    }

    @Test
    public void theFiveSlotPlanMakesAMealPlanAndShowsTheHighlightedDay() throws Exception {
        RecipesActivity plan = Screens.open(RecipesActivity.class);
        Screens.click(plan, R.id.RecipeDayFri);

        Screens.clickText(plan, "Make meal plan");

        // The plan screen shows a dialog while the plan loads; its closing marks the end of the
        // load.
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        // Days are indexed from Monday at 0, so Friday is index 4.
        MealPlanDay friday = DataManager.getSharedInstance(app).getMealPlan().getDays().get(4);
        assertEquals(friday.getCalories() + "", text(plan, R.id.RecipesCalorieLabel));
        assertTrue(Screens.texts(plan).contains(friday.getMealForIndex(0).getTitle()));
        // The selected day's button is drawn in black.
        assertEquals(Color.BLACK, ((Button) plan.findViewById(R.id.RecipeDayFri)).getCurrentTextColor());
    }

    @Test
    public void aClearedSlotOfTheFiveSlotPlanStaysClearedAfterARestart() throws Exception {
        RecipesActivity plan = Screens.open(RecipesActivity.class);
        Screens.clickText(plan, "Make meal plan");
        Screens.waitFor(() -> text(plan, R.id.RecipesCalorieLabel).equals("2000"), 10000);

        // The first delete button on the screen; its tag holds the slot index it clears.
        View delete = plan.findViewById(R.id.RecipeRowDeleteButton);
        delete.performClick();
        // The restart drops the in-memory state, so the plan read next comes back from storage.
        TestSession.restart();

        assertNull(DataManager.getSharedInstance(app).getMealPlan().getDays().get(0).getMealForIndex((Integer) delete.getTag()));
    }

    @Test
    public void theDashboardOpensWithNoUserLoaded() {
        day(UserInterfaceUtils.getCurrentDay()).addRecipeForIndex(0, recipe("r1"));
        MyApplication.logoutUser(app);

        // Opening the dashboard with no user loaded must not throw.
        Activity dashboard = Screens.open(NutritionDashboardActivity.class);

        // With no user, the label that otherwise shows the user's target reads 420, r1's calories.
        assertEquals("420", text(dashboard, R.id.RecipesDailyCalorieLabel));
    }

    @Test
    public void aTapOnThePlansListHeaderOpensNothing() {
        RecipesAndFoodActivity plan = Screens.open(RecipesAndFoodActivity.class);
        // The sticky-header list wraps a plain ListView; position 0 of the wrapped list is a
        // header row.
        ListView list = ((StickyListHeadersListView) plan.findViewById(R.id.RecipesList)).getWrappedList();

        list.performItemClick(list.getChildAt(0), 0, 0);

        // No activity was started by the tap.
        assertNull(shadowOf(plan).getNextStartedActivity());
    }

    @Test
    public void onASundayThePlanOpensOnSundayAsTheDashboardDoes() {
        TimeZone zone = TimeZone.getDefault();
        // Counts the days from today, in UTC, to the next Sunday (Calendar.SUNDAY is 1). On a
        // Wednesday (4) that is (1 + 7 - 4) % 7 = 3, and on a Sunday it is 0.
        int daysToSunday = (Calendar.SUNDAY + 7 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK)) % 7;
        // A default zone that many days ahead of UTC makes the local date a Sunday. At most 6 days
        // is 518,400,000 ms, which fits the int offset.
        TimeZone.setDefault(new SimpleTimeZone(daysToSunday * 86_400_000, "Sunday"));
        try {
            RecipesAndFoodActivity plan = Screens.open(RecipesAndFoodActivity.class);

            // getCurrentDay counts from Monday at 0, so Sunday is 6.
            assertEquals(6, UserInterfaceUtils.getCurrentDay());
            assertEquals(Color.BLACK, ((Button) plan.findViewById(R.id.RecipeDaySun)).getCurrentTextColor());
        } finally {
            // Puts back the default zone so that later tests see the real date.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theSnackSlotOfTheFiveSlotPlanListsSnacks() throws Exception {
        RecipesActivity plan = Screens.open(RecipesActivity.class);
        ListView slots = plan.findViewById(R.id.RecipesList);

        // The add button on the third slot row of the five-slot plan.
        slots.getChildAt(2).findViewById(R.id.RecipeRowAddButton).performClick();
        ChooseRecipeActivity chooser = (ChooseRecipeActivity) Screens.follow(plan, 2000);
        Screens.waitFor(() -> !titles(chooser).isEmpty(), 10000);

        assertEquals("Choose Snack", text(chooser, R.id.RecipesListTitle));
        ListView list = chooser.findViewById(R.id.RecipesList);
        for (int i = 0; i < list.getCount(); i++) {
            // Every recipe the chooser lists, not just the visible rows, must have the snack meal
            // type.
            assertEquals("snack", ((Recipe) list.getItemAtPosition(i)).getMealType());
        }
    }

    @Test
    public void aRecipesMethodIsNotShownAsAHeading() throws Exception {
        Intent intent = new Intent(app, RecipeActivity.class).putExtra("recipe", recipe("r5"));
        Activity recipe = loaded(Screens.open(RecipeActivity.class, intent));

        // The HTML the recipe screen gave its WebView.
        String html = shadowOf((WebView) recipe.findViewById(R.id.RecipeText)).getLastLoadDataWithBaseURL().data;

        // Compares the number of pieces the HTML splits into at each opening and each closing h3
        // tag, so the two must balance.
        assertEquals(html.split("<h3").length, html.split("</h3>").length);
    }

    private FoodDiaryEntryDay day(int index) {
        // The diary is keyed by the Monday of the current week, formatted as DataManager formats
        // weeks. getOrCreateFoodDiary creates it if it does not yet exist. Index 0 is Monday.
        String week = DataManager.WEEK_FORMATTER.format(UserInterfaceUtils.getMondayOfWeek(new Date()));
        return DataManager.getSharedInstance(app).getOrCreateFoodDiary(app, week).getDays().get(index);
    }

    private Recipe recipe(String id) {
        // Builds a Recipe from what the web service returns for the id.
        return new Recipe(WebService.getInstance().getRecipeDetails(app, id));
    }

    private ChooseRecipeActivity chooseForMondaysBreakfast() throws Exception {
        RecipesAndFoodActivity plan = Screens.open(RecipesAndFoodActivity.class);
        Screens.click(plan, R.id.RecipeDayMon);
        Screens.clickText(plan, "Add meal");
        ChooseRecipeActivity chooser = (ChooseRecipeActivity) Screens.follow(plan, 2000);
        // Waits for the 3 breakfast recipes the backend serves.
        Screens.waitFor(() -> titles(chooser).size() == 3, 10000);
        assertEquals("Choose Breakfast", text(chooser, R.id.RecipesListTitle));
        return chooser;
    }

    private ChooseRecipeActivity allMeals() throws Exception {
        // The showingAToZ extra opens the chooser as the list of all meals, and allMeals waits for
        // all 12.
        Intent intent = new Intent(app, ChooseRecipeActivity.class).putExtra("showingAToZ", true);
        ChooseRecipeActivity meals = Screens.open(ChooseRecipeActivity.class, intent);
        Screens.waitFor(() -> titles(meals).size() == 12, 10000);
        return meals;
    }

    /** Waits for the recipe screen's details from the server. */
    private static Activity loaded(Activity recipe) throws Exception {
        // The recipe screen shows a dialog while its details load, so the wait ends when the
        // dialog closes, or fails after 10 s.
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        return recipe;
    }

    private static List<String> titles(Activity screen) {
        ListView list = screen.findViewById(R.id.RecipesList);
        List<String> titles = new ArrayList<>();
        // Reads adapter items rather than row views, so rows not laid out are counted too.
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((Recipe) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /** Picks an option of the screen's single-choice dialog and confirms it. */
    private static void choose(String option) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.getListView();
        for (int i = 0; i < options.getCount(); i++) {
            if (option.equals(String.valueOf(options.getItemAtPosition(i)))) {
                // Clicks the matching option by position; no row view is needed for a
                // single-choice list.
                options.performItemClick(null, i, i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm before the caller checks the screen.
        Screens.idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
