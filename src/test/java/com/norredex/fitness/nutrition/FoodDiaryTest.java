/*
 * Tests the food diary against a backend and new account for each test: logging foods from the
 * server's list, custom foods the server accepts or refuses, the weekly shopping list and its
 * ticks, and the diary screen. The class runs at a 2000dp screen height, which gives the lists
 * room to lay out rows that getChildAt and item clicks reach. State comes from the shared
 * DataManager for the current week's diary, and several tests restart the session to prove it was
 * stored. Setup resets two static screen flags so that one test's changes do not carry into the
 * next.
 */
package com.norredex.fitness.nutrition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.fooddiary.AddFoodItemActivity;
import com.norredex.fitness.activities.fooddiary.ChooseFoodDiaryActivity;
import com.norredex.fitness.activities.fooddiary.FoodDiaryActivity;
import com.norredex.fitness.activities.fooddiary.ShoppingListActivity;
import com.norredex.fitness.activities.nutrition.NutritionDashboardActivity;
import com.norredex.fitness.activities.nutrition.RecipesAndFoodActivity;
import com.norredex.fitness.model.Recipe;
import com.norredex.fitness.model.fooddiary.FoodDiaryEntryDay;
import com.norredex.fitness.model.fooddiary.FoodDiaryIngredient;
import com.norredex.fitness.model.fooddiary.FoodDiaryItem;
import com.norredex.fitness.model.fooddiary.ShoppingListItem;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.Backend;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The food diary: logging food items, custom foods, the shopping list and the diary screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FoodDiaryTest {

    /**
     * The application context, passed to every DataManager and WebService call here.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() {
        // The session restarts before the backend starts, and sign-up comes last.
        TestSession.restart();
        RecipesAndFoodActivity.NEEDS_TO_SET_SELECTED_WEEK_INDEX = true;
        ChooseFoodDiaryActivity.FINISH_ON_RESUME = false;
        backend = TestSession.startBackend();
        TestSession.signUp("eater@example.com");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aFoodFoundInTheRefreshedDatabaseIsLoggedScaledToItsAmount() throws Exception {
        RecipesAndFoodActivity plan = Screens.open(RecipesAndFoodActivity.class);
        // Picks Monday before adding, so the item lands on day(0) below.
        Screens.click(plan, R.id.RecipeDayMon);
        Screens.clickText(plan, "Add food item");
        Activity foods = Screens.follow(plan, 2000);
        ListView list = foods.findViewById(R.id.ChooseFoodList);
        // 15 is the number of foods the server sends once the database refresh is done.
        Screens.waitFor(() -> list.getCount() == 15, 10000);

        ((EditText) foods.findViewById(R.id.ChooseFoodSearchText)).setText("banana");
        // The search narrows the list; "Banana" must then come first.
        Screens.waitFor(() -> list.getCount() < 15, 10000);
        assertEquals("Banana", ((FoodDiaryIngredient) list.getItemAtPosition(0)).getName());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity item = Screens.follow(foods, 2000);
        ((EditText) item.findViewById(R.id.ChooseDiaryItemQuantity)).setText("150");
        // A quantity of 150 shows 133 here, while the plan shows 133.5 cal, so this label drops
        // the fraction. Both 133.5 and 1.65 protein scale linearly, giving 89 calories and 1.1
        // protein per 100.
        assertEquals("133", text(item, R.id.ChooseDiaryItemCalories));
        Screens.clickText(item, "Add");

        // Day 0, meal slot 0, first logged item.
        FoodDiaryItem logged = day(0).getItemsForIndex(0).get(0);
        assertEquals("Banana", logged.getIngredient().getName());
        assertEquals(1.65, logged.scaledProtein(), 0.001);
        assertTrue(Screens.texts(Screens.open(RecipesAndFoodActivity.class)).contains("133.5 cal"));
    }

    @Test
    public void aCustomFoodTheServerAcceptsIsFoundInTheFoodSearch() throws Exception {
        AddFoodItemActivity form = fill("Flapjack", "50", "200");
        Screens.clickText(form, "Add");
        // The server's answer arrives later; the form finishes only after acceptance.
        Screens.waitFor(form::isFinishing, 10000);

        Intent intent = new Intent(app, ChooseFoodDiaryActivity.class).putExtra("index", 0);
        Activity foods = Screens.open(ChooseFoodDiaryActivity.class, intent);
        ListView list = foods.findViewById(R.id.ChooseFoodList);
        // after the database refresh: the custom food once, then the server's 15 foods
        Screens.waitFor(() -> list.getCount() >= 16, 10000);
        // Exactly 16 rows: the custom food appears once, not once from local storage and again
        // from the server.
        assertEquals(16, list.getCount());
        ((EditText) foods.findViewById(R.id.ChooseFoodSearchText)).setText("flapjack");
        // Searching puts the custom food first.
        Screens.waitFor(() -> "Flapjack".equals(((FoodDiaryIngredient) list.getItemAtPosition(0)).getName()), 10000);
    }

    @Test
    public void aCustomFoodTheServerRefusesIsNotKept() throws Exception {
        // An amount of 0 is refused. The error toast appears and the custom food list stays empty.
        AddFoodItemActivity form = fill("Flapjack", "0", "200");
        Screens.clickText(form, "Add");

        Screens.waitFor(() -> "Error, please try again.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(DataManager.getSharedInstance(app).getCustomFood().isEmpty());
    }

    @Test
    public void aNegativeCustomFoodFieldGetsItsMessage() {
        // A negative calorie value is caught at once, so the toast is read straight after the tap
        // without waiting.
        AddFoodItemActivity form = fill("Flapjack", "50", "-200");
        Screens.clickText(form, "Add");

        assertEquals("Please enter a valid calorie count", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWeeksShoppingListIsGroupedByCategoryWithRepeatsMergedAndTicks() throws Exception {
        // Recipe r1 on Monday and r3 on Tuesday, both in meal slot 0, give the six rows expected
        // below.
        day(0).addRecipeForIndex(0, recipe("r1"));
        day(1).addRecipeForIndex(0, recipe("r3"));
        Activity dashboard = Screens.open(NutritionDashboardActivity.class);

        Screens.clickText(dashboard, "Shopping list");
        Activity shopping = Screens.follow(dashboard, 2000);
        StickyListHeadersListView list = shopping.findViewById(R.id.ShoppingListList);
        Screens.waitFor(() -> list.getAdapter().getCount() == 6, 10000);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            ShoppingListItem item = (ShoppingListItem) list.getAdapter().getItem(i);
            rows.add(item.getCategory() + ": " + item.getName() + " " + item.getQuantityDouble());
        }
        assertEquals(List.of("Cupboard: Honey 1.0", "Dairy: Milk 150.0", "Dairy: Greek yogurt 250.0",
                "Fruit & Veg: Blueberries 80.0", "Grains: Rolled oats 60.0", "Grains: Granola 30.0"), rows);
        // Clicks position 2 through the wrapped list, the Greek yogurt row, which then must be
        // ticked.
        list.getWrappedList().performItemClick(null, 2, 2);
        assertTrue(((ShoppingListItem) list.getAdapter().getItem(2)).isTicked());
    }

    @Test
    public void aShoppingListTickIsKeptAfterARestart() throws Exception {
        day(0).addRecipeForIndex(0, recipe("r1"));
        // Stores the diary so the shopping screen and the restart read it.
        DataManager.getSharedInstance(app).saveFoodDiaries(app);
        // The week key goes to the screen as the "weekDate" extra; the same intent reopens it
        // after the restart.
        Intent intent = new Intent(app, ShoppingListActivity.class).putExtra("weekDate", week());
        StickyListHeadersListView list = Screens.open(ShoppingListActivity.class, intent).findViewById(R.id.ShoppingListList);
        Screens.waitFor(() -> list.getAdapter().getCount() > 0, 10000);

        list.getWrappedList().performItemClick(null, 0, 0);
        TestSession.restart();

        StickyListHeadersListView again = Screens.open(ShoppingListActivity.class, intent).findViewById(R.id.ShoppingListList);
        assertTrue(((ShoppingListItem) again.getAdapter().getItem(0)).isTicked());
    }

    @Test
    public void aDeletedDiaryItemLeavesTheTotalAndStaysDeletedAfterARestart() throws Exception {
        // An apple at quantity 100 gives 52 calories, shown as "52.0".
        day(0).addItemForIndex(0, new FoodDiaryItem(new FoodDiaryIngredient("Apple", 100, 52, 14, 0.2, 0.3), 100));
        DataManager.getSharedInstance(app).saveFoodDiaries(app);
        FoodDiaryActivity diary = Screens.open(FoodDiaryActivity.class);
        assertEquals("52.0", text(diary, R.id.FoodDiaryCalorieLabel));

        Screens.click(diary, R.id.FoodDiaryItemDeleteMeal);
        // Deleting updates the total to "0.0" straight away; after the restart the item must still
        // be gone.
        assertEquals("0.0", text(diary, R.id.FoodDiaryCalorieLabel));
        TestSession.restart();

        assertTrue(day(0).getItemsForIndex(0).isEmpty());
    }

    @Test
    public void theFoodDiaryOpensOnTheDayAndItsAddLogsIntoThisWeek() throws Exception {
        FoodDiaryActivity diary = Screens.open(FoodDiaryActivity.class);
        assertEquals("0.0", text(diary, R.id.FoodDiaryCalorieLabel));

        Screens.clickText(diary, "Add");
        Activity foods = Screens.follow(diary, 2000);
        ListView list = foods.findViewById(R.id.ChooseFoodList);
        Screens.waitFor(() -> list.getCount() == 15, 10000);
        // Picks the first server food, Apple, and adds it from the item screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.clickText(Screens.follow(foods, 2000), "Add");

        assertTrue(Screens.texts(Screens.open(FoodDiaryActivity.class)).contains("Apple"));
        assertEquals("Apple", day(0).getItemsForIndex(0).get(0).getIngredient().getName());
    }

    /**
     * Fills the six fields of the custom food form in order: name, amount and calories from the
     * arguments, then carbs 30, fat 8 and protein 4.
     */
    private AddFoodItemActivity fill(String name, String amount, String calories) {
        AddFoodItemActivity form = Screens.open(AddFoodItemActivity.class);
        String[] values = {name, amount, calories, "30", "8", "4"};
        int[] fields = {R.id.AddFoodItemName, R.id.AddFoodItemAmount, R.id.AddFoodItemCalories,
                R.id.AddFoodItemCarbs, R.id.AddFoodItemFat, R.id.AddFoodItemProtein};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        return form;
    }

    private FoodDiaryEntryDay day(int index) {
        // Returns the current week's diary, created if missing, and its day at index. Index 0 is
        // Monday because the week key is that Monday.
        return DataManager.getSharedInstance(app).getOrCreateFoodDiary(app, week()).getDays().get(index);
    }

    private static String week() {
        // Builds the week key by formatting the Monday of the current week with WEEK_FORMATTER.
        return DataManager.WEEK_FORMATTER.format(UserInterfaceUtils.getMondayOfWeek(new Date()));
    }

    private Recipe recipe(String id) {
        // Builds a Recipe from the details WebService returns for the id.
        return new Recipe(WebService.getInstance().getRecipeDetails(app, id));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
