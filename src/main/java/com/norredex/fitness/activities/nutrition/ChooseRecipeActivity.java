/*
 * Lists recipes for one meal slot, or all meals, and lets the user filter by category or
 * favourites, search by text and sort by newest or A–Z. Tapping a recipe either stores it in the
 * meal plan or food diary and closes the screen, or opens its detail screen. Intent extras read in
 * onResume choose the mode. loadItems either filters the locally held favourites or fetches from
 * WebService on a worker thread, then posts completeLoadItems back to the UI thread. Both paths
 * end in setItems, which sorts and displays the list. The visibility of the category bar, the
 * chosen category, the favourites flag and the sort field's text together decide what loadItems
 * fetches and how setItems orders it.
 */
package com.norredex.fitness.activities.nutrition;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.activities.adapters.ChooseRecipeAdapter;
import com.norredex.fitness.model.IDNameObject;
import com.norredex.fitness.model.MealPlanDay;
import com.norredex.fitness.model.Recipe;
import com.norredex.fitness.model.fooddiary.FoodDiaryEntry;
import com.norredex.fitness.model.fooddiary.FoodDiaryEntryDay;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity to display menu item recipes for a specific type. The user can search and sort. Also used to show all recipes/meals.
 */
public class ChooseRecipeActivity extends BaseNavBarActivity implements TextWatcher, View.OnKeyListener, TextView.OnEditorActionListener {

    /**
     * Static flag that other screens can set so that the next onResume closes this screen; it is
     * cleared before finish, so it fires once per setting.
     */
    public static boolean FINISH_ON_RESUME = false;
    private String weekDate;
    private ChooseRecipeAdapter adapter;
    private ListView listView;
    private TextView title;
    private TextView emptyView;
    private View searchButton;
    /**
     * Read from the "mealPlanDay" extra, defaulting to 0; selects the day within the meal plan or
     * within the week's food diary.
     */
    private int dayIndex = 0;
    /**
     * Meal slot index; read from the "index" extra only when not showing all meals, and used to
     * pick the meal type for the title, the favourites filter and the server query. It is a slot
     * of the meal plan day when choosing for the meal plan, else of the food diary day.
     */
    private int index;
    /**
     * A null value means no category filter; the value is passed as-is to the server recipe query.
     */
    private IDNameObject category;
    private boolean showingAToZ;
    private boolean choosingForRecipes;
    private boolean showingFavourites;
    private View categoriesView;
    private EditText searchText;
    private EditText categoryEditText;
    private EditText sortEditText;
    /**
     * The sort field's text doubles as the sort state, because setItems compares it with
     * sortNewest.
     */
    private String sortAlphabetical = "A-Z";
    private String sortNewest = "Newest";
    /**
     * The order sets the dialog positions: 0 is Newest and 1 is A-Z.
     */
    private String[] sortTypes = new String[]{sortNewest, sortAlphabetical};

    private Timer searchTimer;

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav3Button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_recipe);

        title = (TextView) findViewById(R.id.RecipesListTitle);
        listView = (ListView) findViewById(R.id.RecipesList);
        emptyView = (TextView) findViewById(R.id.emptyElement);
        emptyView.setText(""); // hides the "no items" message
        listView.setEmptyView(emptyView);

        searchButton = findViewById(R.id.SearchButton);

        categoriesView = findViewById(R.id.ChooseRecipeCategoriesView);

        categoryEditText = (EditText) findViewById(R.id.ChooseRecipeCategory);
        sortEditText = (EditText) findViewById(R.id.ChooseRecipeSort);

        // The list starts in newest-first order.
        sortEditText.setText(sortNewest);

        // getExtras() returns null for an intent with no extras, so every launcher must add at
        // least one extra. showAllMeals, for example, adds "showingAToZ".
        category = (IDNameObject) getIntent().getExtras().getSerializable("category");
        if (category != null) { // passed from previous screen, show this categories value
            categoryEditText.setText(category.getName());
        }

        // Binds the adapter's add, click and show actions to this activity's state: mode flags,
        // day, slot and week.
        adapter = new ChooseRecipeAdapter(this) {

            @Override
            public void addRecipe(Recipe recipe) {
                Map map = new HashMap<>();
                map.put("af_menu_id",recipe.getId());
                map.put("af_menu_name",recipe.getTitle());
                UserInterfaceUtils.logAppsFlyer(ChooseRecipeActivity.this,"af_add_menu_item",map);
                HubSpot.getSharedInstance(ChooseRecipeActivity.this).uploadHubSpotEntryInBackground(ChooseRecipeActivity.this,"pe25585202_add_menu_item","add_menu_item","menu_item_id",recipe.getId());
                // In meal-plan mode the recipe replaces the slot on day dayIndex. Otherwise it is
                // appended to that slot in the week's diary, but only when a weekDate was passed.
                // With neither, nothing is stored and the screen still closes.
                if (ChooseRecipeActivity.this.choosingForRecipes) { // adding to meal plan
                    // for recipes
                    MealPlanDay day = DataManager.getSharedInstance(ChooseRecipeActivity.this).getMealPlan().getDays().get(dayIndex);
                    day.setMealForIndex(index, recipe);
                    DataManager.getSharedInstance(ChooseRecipeActivity.this).saveMealPlan(ChooseRecipeActivity.this);
                } else if (weekDate != null) {

                    // Creates the week's diary if it is absent, so days.get(dayIndex) has a list
                    // to index into.
                    FoodDiaryEntry foodDiary = DataManager.getSharedInstance(ChooseRecipeActivity.this).getOrCreateFoodDiary(ChooseRecipeActivity.this, weekDate);
                    List<FoodDiaryEntryDay> days = foodDiary.getDays();
                    FoodDiaryEntryDay day = days.get(dayIndex);
                    day.addRecipeForIndex(index, recipe);
                    DataManager.getSharedInstance(ChooseRecipeActivity.this).saveFoodDiaries(ChooseRecipeActivity.this);

                }
                ChooseRecipeActivity.this.finish();
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Recipe recipe = items.get(position);
                // A tap in A-Z mode opens the recipe; in slot mode it adds the recipe straight
                // away.
                if (ChooseRecipeActivity.this.showingAToZ) { // show this, rather than add, as displays as a list of values
                    showRecipe(recipe);
                } else {
                    addRecipe(recipe);
                }
            }

            @Override
            public void showRecipe(Recipe recipe) {
                // Forwards the week, slot and day, so the detail screen gets the same context this
                // screen was opened with.
                Intent intent = new Intent(ChooseRecipeActivity.this, RecipeActivity.class);
                intent.putExtra("weekDate", weekDate);
                intent.putExtra("index", index);
                intent.putExtra("dayIndex", dayIndex);
                intent.putExtra("recipe",recipe);
                startActivity(intent);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        searchText = (EditText) findViewById(R.id.ChooseRecipeSearchText);
        searchText.addTextChangedListener(this);
        searchText.setOnKeyListener(this);
        searchText.setOnEditorActionListener(this);

        // only adapt list if show all
        showingAToZ = getIntent().hasExtra("showingAToZ");

        // The category chooser lists these, however the nutrition screens were reached.
        DataManager.getSharedInstance(this).updateMealCategories(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from the detail screen with the flag set closes this list as well.
        if (FINISH_ON_RESUME) {
            FINISH_ON_RESUME = false;
            finish();
        }

        // Extras are reread on every resume, so the mode always follows the launching intent.
        weekDate = getIntent().getStringExtra("weekDate");
        dayIndex = getIntent().getIntExtra("mealPlanDay", 0);

        showingAToZ = getIntent().hasExtra("showingAToZ");
        choosingForRecipes = getIntent().hasExtra("choosingForRecipes");
        adapter.setShowingAToZ(showingAToZ);
        if (showingAToZ) { // showing all recipes
            title.setText("All Meals");
        } else {
            // Unboxing requires the "index" extra to be present whenever "showingAToZ" is absent.
            index = (Integer) getIntent().getExtras().get("index");
            title.setText("Choose " + (choosingForRecipes ? MealPlanDay.getTypeStringForIndex(index) : FoodDiaryEntryDay.getTypeStringForIndex(index)));
        }
        // A list that loaded empty is reloaded on each resume, while a filled list survives a
        // return from the detail screen.
        if (adapter.getItems().isEmpty()) { // only load once
            loadItems();
        }


    }

    /**
     * Maps the slot index to the server's meal-type id, using the meal plan's mapping in meal-plan
     * mode and the food diary's otherwise.
     */
    private String typeId() {
        return choosingForRecipes ? MealPlanDay.getTypeIdStringForIndex(index) : FoodDiaryEntryDay.getTypeIdStringForIndex(index);
    }

    private void search() {
        loadItems();
    }

    private void loadItems() {
        // The local favourites are used only when the category bar is showing (not search mode)
        // and Favourites was picked. No network call is made in that case, and outside A-Z mode
        // the list is narrowed to the slot's meal type.
        if (categoriesView.getVisibility() == View.VISIBLE && showingFavourites) { // get from favourites
            List<Recipe> items = new ArrayList<>();
            List<Recipe> favourites = DataManager.getSharedInstance(this).getFavouriteRecipes();
            if (!showingAToZ) {
                // just get this category
                String type = typeId();
                for (Recipe recipe : favourites) {
                    if (recipe.getMealType().equals(type)) {
                        items.add(recipe);
                    }
                }
            } else {
                items = favourites;
            }
            setItems(items);
        } else {
            showProgress("Loading...");

            String searchStringStart = null;
            // showSearch hides the category bar, so a hidden bar means search mode. In browse mode
            // the search string stays null and only the category filters.
            if (categoriesView.getVisibility() != View.VISIBLE) { // searching
                searchStringStart = searchText.getText().toString();
            }
            final String searchString = searchStringStart;

            // Analytics events are sent only for non-blank searches.
            if (UserInterfaceUtils.isNotBlank(searchString)) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_search_string", searchString);
                eventValue.put("af_search_type", "recipes");
                UserInterfaceUtils.logAppsFlyer(this, "af_search", eventValue);

                HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this,"pe25585202_search_meals",null,"search_meals",searchString);
            }

            // The two branches differ only in the type passed: "all" for every meal, or the slot's
            // type id.
            if (showingAToZ) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The blocking web call runs off the UI thread. Its result is posted back
                        // with runOnUiThread because views may only be touched there.
                        final JSONObject results = WebService.getInstance().getRecipes(ChooseRecipeActivity.this, "all", category, searchString);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                completeLoadItems(results);
                            }
                        });
                    }
                }).start();
            } else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        final JSONObject results = WebService.getInstance().getRecipes(ChooseRecipeActivity.this, typeId(), category, searchString);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                completeLoadItems(results);
                            }
                        });
                    }
                }).start();
            }
        }
    }


    private void completeLoadItems(JSONObject results) {
        hideProgress();
        // The "no recipes" text is set only after a load returns, so the empty list shows nothing
        // while loading.
        emptyView.setText("There were no recipes that matched your search.");

        // A null result hides the progress indicator but leaves the current list unchanged.
        if (results != null) {
            List<Recipe> recipes = new ArrayList<Recipe>();
            int resCode = results.optInt("responseCode");
            // Only responseCode 1 yields recipes; any other code shows an empty list. Entries that
            // fail to parse are skipped, and the rest are still shown.
            if (resCode == 1) {
                // A reply without the array, as for an empty category, lists no recipes.
                JSONArray dataArr = results.optJSONArray("meals");
                for (int i = 0; dataArr != null && i < dataArr.length(); i++) {
                    try {
                        JSONObject arrObject = dataArr.getJSONObject(i);
                        Recipe recipe = new Recipe(arrObject);
                        recipes.add(recipe);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            setItems(recipes);

            scrollToTop();

        }
    }

    private void setItems(final List<Recipe> recipes) {
        if (recipes != null) {
            // The sort is chosen from the sort field's current text, not from a separate flag.
            if (sortNewest.equals(sortEditText.getText().toString())) {
                Collections.sort(recipes, new Comparator<Recipe>() {
                    @Override
                    public int compare(Recipe lhs, Recipe rhs) {
                        // Missing dates count as 0, and larger times come first. For dates 100 and
                        // 200, compare returns 1, so 200 is listed first and undated recipes go
                        // last.
                        long leftDate = 0L;
                        if (lhs.getDateCreated() != null) {
                            leftDate = lhs.getDateCreated().getTime();
                        }
                        long rightDate = 0L;
                        if (rhs.getDateCreated() != null) {
                            rightDate = rhs.getDateCreated().getTime();
                        }
                        if (leftDate == rightDate) {
                            return 0;
                        }
                        if (leftDate > rightDate) {
                            return -1;
                        }
                        return 1;

                    }

                });
            } else { // alphabetical
                Collections.sort(recipes, new Comparator<Recipe>() {
                    @Override
                    public int compare(Recipe lhs, Recipe rhs) {
                        // Missing titles count as "" and so sort first. String.compareTo is
                        // case-sensitive, so "Zucchini" comes before "apple".
                        String leftTitle = "";
                        if (lhs.getTitle() != null) {
                            leftTitle = lhs.getTitle();
                        }
                        String rightTitle = "";
                        if (rhs.getTitle() != null) {
                            rightTitle = rhs.getTitle();
                        }
                        int comparison = leftTitle.compareTo(rightTitle);
                        return comparison;
                    }
                });
            }
        }

        adapter.setItems(recipes);
        // Each new list is shown from its first row.
        scrollToTop();
    }

    private void scrollToTop() {

        try {

            // scroll to top -------------------------------
            listView.setSelection(0);
            // --------------------------------------------------
        } catch (Exception e) {

        }
    }

    public void showSearch(View v) {
        // Hiding the category bar is what switches loadItems to search mode; back() shows it
        // again.
        categoriesView.setVisibility(View.INVISIBLE);
        searchButton.setVisibility(View.INVISIBLE);

        searchText.requestFocus();


        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void chooseCategory(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Category");

        List<IDNameObject> categories = new ArrayList<>(DataManager.getSharedInstance(this).getMealCategories());
        // The two pseudo-entries end up at positions 0 "All" and 1 "Favourites". The real
        // categories start at position 2.
        categories.add(0,new IDNameObject("-2","Favourites"));
        categories.add(0,new IDNameObject("-1","All"));

        final String[] options = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            options[i] = categories.get(i).getName();
        }
        builder.setCancelable(false).setSingleChoiceItems(options, -1, null).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                // getCheckedItemPosition gives -1 when nothing is checked, and then OK changes
                // nothing.
                if (selectedPosition >= 0 && selectedPosition < options.length) {
                    // The name is shown before "All" clears category to null. "Favourites" keeps
                    // its pseudo entry as the category.
                    ChooseRecipeActivity.this.category = categories.get(selectedPosition);
                    categoryEditText.setText(category.getName());

                    if (selectedPosition == 0){
                        ChooseRecipeActivity.this.category = null;
                    }

                    // Only position 1 turns favourites mode on; any other choice turns it off.
                    showingFavourites = (selectedPosition == 1);

                    loadItems();
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void chooseSort(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sort");
        builder.setCancelable(false).setSingleChoiceItems(sortTypes, -1, null).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                if (selectedPosition >= 0 && selectedPosition < sortTypes.length) {
                    sortEditText.setText(sortTypes[selectedPosition]);

                    // Re-sorts the list already shown, without reloading it.
                    setItems(adapter.getItems());

                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();


    }

    @Override
    public void back(View v) {
        // Back in search mode returns to browse mode but keeps the screen. The search results stay
        // listed until the next load.
        if (categoriesView.getVisibility() != View.VISIBLE) { // search in progress, hide search
            categoriesView.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
        } else {
            super.back(v);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) { // handle keyboard
        // The hardware Enter key is handled here; editor actions are handled in onEditorAction.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Only the key-down searches, so one press runs one search; the key-up is consumed.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            v.clearFocus();

            search();
            return true;
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only key-down events trigger a search. Other key events return false, and editor actions
        // with no key event still proceed.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // IME_NULL covers Enter sent as a raw key through the editor. Actions not listed are
        // consumed without searching.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {

            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            v.clearFocus();

            search();
            return true;
        }
        return true;
    }

    private class RecipeScore {
        double score;
        Recipe recipe;

        public RecipeScore(double score, Recipe recipe) {
            this.score = score;
            this.recipe = recipe;
        }

    }

    @Override
    public String[] getHelpDetails() {
        // A title and a key for this screen's help content.
        return new String[]{"All Meals List", "all_meals_list"};
    }
}
