/*
 * Shows a searchable list of foods, combining the user's custom foods with food data cached by
 * DataManager, and refreshes that cache from the web service each time the activity is created.
 * Each edit of the search field restarts a 500 ms timer. When the timer fires, search shows the
 * full list for short input or a fuzzy-ranked subset otherwise. Tapping a row passes the
 * ingredient, together with the week key, day and slot from the launching intent, to
 * ChooseDiaryItemActivity. The static FINISH_ON_RESUME flag is set by that screen after an item is
 * added, and it makes this screen close as soon as it resumes.
 */
package com.norredex.fitness.activities.fooddiary;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.activities.adapters.ChooseFoodDiaryAdapter;
import com.norredex.fitness.model.fooddiary.FoodDiaryIngredient;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.StringScore;
import com.norredex.fitness.utils.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChooseFoodDiaryActivity extends BaseNavBarActivity implements TextWatcher {

    /**
     * Static so another activity can set it. onResume clears it before finishing so the next visit
     * is not closed as well.
     */
    public static boolean FINISH_ON_RESUME = false;
    private ListView listView;
    private EditText searchText;
    private ChooseFoodDiaryAdapter adapter;
    private int dayIndex = 0;
    private Timer searchTimer;
    /**
     * Custom foods first, then downloaded food data. It is rebuilt in onCreate, in onResume and
     * after a successful download.
     */
    private List<FoodDiaryIngredient> items = new ArrayList<>();
    private String weekDate;
    private int index;

    /**
     * A null response, or one that parses to no ingredients, leaves the cache and the list as they
     * were, so a failed download keeps the stored data on screen. On success the cache is replaced
     * and search reapplies the current filter text.
     */
    private void completeLoadFoodItems(String response) {
        if (response != null) {

            List<FoodDiaryIngredient> items = DataManager.getSharedInstance(this).getFoodDataIngredients(response);

            if (!items.isEmpty()) {
                DataManager.getSharedInstance(this).setFoodData(this, items);

                this.items.clear();
                this.items.addAll(DataManager.getSharedInstance(this).getCustomFood());
                this.items.addAll(DataManager.getSharedInstance(this).getFoodData());

                search();
            }
        }
    }

    /**
     * Each name is scored against the search with a threshold of 0.5. Names scoring above it are
     * kept, and so is any lower-scoring name that contains the search text ignoring case, e.g.
     * "oat" keeps "Goat Cheese" even when its score is low. Containment matches keep their low
     * scores, so they tend to sort after the fuzzy hits.
     */
    private void fuzzySearch(String search) {

        List<FoodDiaryIngredient> ingredients = new ArrayList<>();
        ingredients.addAll(items);

        List<FoodDiaryIngredientScore> ingredientScores = new ArrayList<>();

        double minScore = 0.5;
        for (FoodDiaryIngredient ingredient : ingredients) {
            double score = StringScore.scorePhrase(ingredient.getName(), search, minScore, true);

            if (score > minScore) {
                ingredientScores.add(new FoodDiaryIngredientScore(score, ingredient));
            } else if (ingredient.getName() != null && ingredient.getName().toLowerCase().contains(search.toLowerCase())) {
                ingredientScores.add(new FoodDiaryIngredientScore(score, ingredient));
            }
        }

        List<FoodDiaryIngredient> filteredIngredients = new ArrayList<>();
        // rhs is compared against lhs to sort by descending score, best match first.
        Collections.sort(ingredientScores, new Comparator<FoodDiaryIngredientScore>() {
            @Override
            public int compare(FoodDiaryIngredientScore lhs, FoodDiaryIngredientScore rhs) {
                return Double.compare(rhs.score, lhs.score);
            }
        });
        for (FoodDiaryIngredientScore ingredientScore : ingredientScores) {
            filteredIngredients.add(ingredientScore.ingredient);
        }

        adapter.setItems(filteredIngredients);
    }

    private void search() {

        // Fewer than two characters, including an empty field, shows every item unfiltered.
        if (searchText.getText().toString().length() < 2) {
            adapter.setItems(new ArrayList<>(items));
        } else {
            fuzzySearch(searchText.getText().toString());
        }
    }

    /**
     * The download runs on a new thread. completeLoadFoodItems is posted to the UI thread because
     * it updates the adapter.
     */
    private void updateFoodItems() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                final String results = WebService.getInstance().getFoodData(ChooseFoodDiaryActivity.this);

                ChooseFoodDiaryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        completeLoadFoodItems(results);
                    }
                });
            }
        }).start();
    }

    public void addOwnItem(View view) {

        Intent intent = new Intent(this, AddFoodItemActivity.class);
        startActivity(intent);
    }

    /**
     * Each edit cancels the pending timer and schedules a new one, so search runs once, 500 ms
     * after the last change. TimerTask runs on the Timer's own thread, hence runOnUiThread before
     * the adapter is touched.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (searchTimer != null) {
            searchTimer.cancel();
        }

        searchTimer = new Timer();

        long delay = 500;
        searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ChooseFoodDiaryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        search();
                    }
                });
            }
        }, delay);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav3Button;
    }

    @Override
    public String[] getHelpDetails() {
        return new String[]{"Add Food", "add_food"};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_food_diary);

        searchText = (EditText) findViewById(R.id.ChooseFoodSearchText);
        searchText.addTextChangedListener(this);

        // The first display happens in onResume's search, which runs after onCreate, so these
        // items are not shown until then.
        items.clear();
        items.addAll(DataManager.getSharedInstance(this).getCustomFood());
        items.addAll(DataManager.getSharedInstance(this).getFoodData());

        this.listView = (ListView) findViewById(R.id.ChooseFoodList);
        this.adapter = new ChooseFoodDiaryAdapter(this) {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FoodDiaryIngredient ingredient = items.get(position);

                Intent intent = new Intent(ChooseFoodDiaryActivity.this, ChooseDiaryItemActivity.class);
                intent.putExtra("weekDate", weekDate);
                intent.putExtra("ingredient", ingredient);
                intent.putExtra("foodDiaryEntryDay", dayIndex);
                intent.putExtra("index", index);
                startActivity(intent);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        updateFoodItems();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (FINISH_ON_RESUME) {
            FINISH_ON_RESUME = false;
            finish();
        } else {
            weekDate = getIntent().getStringExtra("weekDate");
            dayIndex = getIntent().getIntExtra("foodDiaryDay", 0);
            // The launching intent must carry an "index" extra; unlike dayIndex, it has no default
            // here.
            index = (int) getIntent().getExtras().get("index");

            // Rebuilding on each resume picks up a custom food just added through
            // AddFoodItemActivity.
            items.clear();
            items.addAll(DataManager.getSharedInstance(this).getCustomFood());
            items.addAll(DataManager.getSharedInstance(this).getFoodData());

            search();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Keeps each ingredient next to its score so fuzzySearch can sort by score and still recover
     * the ingredient.
     */
    private class FoodDiaryIngredientScore {
        double score;
        FoodDiaryIngredient ingredient;

        public FoodDiaryIngredientScore(double score, FoodDiaryIngredient ingredient) {
            this.score = score;
            this.ingredient = ingredient;
        }
    }
}
