/*
 * Shows the shopping list for one week of the food diary and keeps it in step with that week's
 * recipes. On each resume it loads the stored list and the week's diary through DataManager and
 * shows the stored items at once. When the list's recorded recipe ids are missing or differ from
 * the diary's, updateIngredients fetches the meals on a worker thread and hands the JSON to
 * completeLoadItems on the UI thread. completeLoadItems flattens every meal's ingredients, sums
 * duplicates, carries over ticks that still apply, then saves and redisplays. Tapping an item
 * flips its tick and saves at once.
 */
package com.norredex.fitness.activities.fooddiary;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.activities.adapters.ShoppingListAdapter;
import com.norredex.fitness.model.fooddiary.FoodDiaryEntry;
import com.norredex.fitness.model.fooddiary.FoodDiaryIngredient;
import com.norredex.fitness.model.fooddiary.ShoppingList;
import com.norredex.fitness.model.fooddiary.ShoppingListItem;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ShoppingListActivity extends BaseNavBarActivity {

    private StickyListHeadersListView listView;
    private ShoppingListAdapter adapter;
    private ShoppingList shoppingList;

    private TextView title;

    private FoodDiaryEntry foodDiaryEntry;
    private String weekDate;

    private List<FoodDiaryIngredient> items;

    public ShoppingListActivity() {
        items = new ArrayList<FoodDiaryIngredient>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_list);
        title = (TextView)findViewById(R.id.ShoppingListTitle);
        listView = (StickyListHeadersListView)findViewById(R.id.ShoppingListList);
        UserInterfaceUtils.disableAutofill(listView);

        adapter = new ShoppingListAdapter(this)
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Inside this adapter subclass, items is the adapter's own list of
                // ShoppingListItem, not the activity's FoodDiaryIngredient field. The adapter shares
                // the stored items, so the tick is toggled in place and the lists are saved.
                ShoppingListItem item = items.get(position);
                item.setTicked(!item.isTicked());
                DataManager.getSharedInstance(ShoppingListActivity.this).saveShoppingLists(ShoppingListActivity.this);
                notifyDataSetChanged();
            }
        };

        // The adapter doubles as the click listener, so the onItemClick override above handles
        // taps.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav3Button;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The week is read again on every resume, so the list and diary are looked up afresh each
        // time the screen returns.
        weekDate = (String)this.getIntent().getSerializableExtra("weekDate");
        shoppingList = DataManager.getSharedInstance(this).getOrCreateShoppingList(this, weekDate);

        foodDiaryEntry = DataManager.getSharedInstance(this).getOrCreateFoodDiary(this, weekDate);
        title.setText("Shopping list for week: " + shoppingList.getDate());
        adapter.setItems(shoppingList.getItems());
        // A null recipe id string means the list was never filled from the server; otherwise a
        // refresh runs only when the diary's recipes differ from those of the last fill.
        if(shoppingList.getRecipeIds() == null || !shoppingList.getRecipeIds().equals(foodDiaryEntry.getRecipeIds())) {
            updateIngredients();
        }
    }

    private void updateIngredients()
    {
        // Taken before the request starts, so the ids saved with the result describe the diary as
        // it was when the list was asked for, even if it changes meanwhile.
        final String recipeIds = foodDiaryEntry.getRecipeIds();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the UI thread; its result, possibly null, goes back to
                // the UI thread, where the list and adapter are touched.
                final JSONObject results = WebService.getInstance().getShoppingList(
                        ShoppingListActivity.this, foodDiaryEntry);
                ShoppingListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeLoadItems(results, recipeIds);
                    }
                });

            }
        }).start();
    }

    /**
     * Turns the server reply into the week's items. A null reply leaves the stored list, its
     * recipe ids and the screen unchanged, so the check on the next resume asks again. Items come
     * from meal_data[i].ingredients_structured, an object whose values are ingredients; entries
     * that are not objects are skipped, and every new item starts unticked.
     */
    private void completeLoadItems(JSONObject results, String recipeIds)
    {
        if(results != null)
        {
            List<ShoppingListItem> mealIngredients = new ArrayList<ShoppingListItem>();
            JSONArray mealData = results.optJSONArray("meal_data");
            if(mealData != null)
            {
                for(int i=0;i<mealData.length();i++)
                {
                    JSONObject meal = mealData.optJSONObject(i);
                    if(meal != null)
                    {
                        JSONObject ingredients = meal.optJSONObject("ingredients_structured");
                        if(ingredients != null)
                        {
                            Iterator<String> ingredientIds = ingredients.keys();
                            while(ingredientIds.hasNext())
                            {
                                JSONObject ingredient = ingredients.optJSONObject(ingredientIds.next());
                                if(ingredient != null)
                                {
                                    // optString gives an empty string for a missing field and
                                    // optDouble gives NaN for a missing amount.
                                    ShoppingListItem item = new ShoppingListItem(
                                            ingredient.optString("name"),
                                            ingredient.optDouble("amount"),
                                            ingredient.optString("ingredient_category_name"),
                                            false,
                                            ingredient.optString("measurement_type_name_long"),
                                            ingredient.optString("measurement_type_name_short"));
                                    mealIngredients.add(item);
                                }
                            }
                        }
                    }
                }
            }

            // Items with the same name, category and measurement name are summed into the first
            // one seen; for example oats in grains in grams at 50 in one meal and 30 in another
            // become one item of 80.
            List<ShoppingListItem> mergedIngredients = new ArrayList<ShoppingListItem>();
            for(ShoppingListItem newIngredient : mealIngredients)
            {
                ShoppingListItem existing = findMatchingIngredient(mergedIngredients, newIngredient);
                if(existing != null)
                {
                    existing.setQuantityDouble(existing.getQuantityDouble() + newIngredient.getQuantityDouble());
                }
                else
                {
                    mergedIngredients.add(newIngredient);
                }
            }

            // retain the ticked flag information
            for(ShoppingListItem item : mergedIngredients)
            {
                // A tick survives only when the old list held a ticked item equal in name,
                // category, measurement name and exact quantity; a ticked 50 of oats that is now
                // 80 starts unticked. The old list must be read here, before setItems replaces it.
                ShoppingListItem oldItem = findMatchingTickedItem(shoppingList.getItems(), item);
                if(oldItem != null)
                {
                    item.setTicked(true);
                }
            }

            // Storing the recipe ids with the items stops the next resume from fetching again
            // while the recipes are unchanged.
            shoppingList.setItems(mergedIngredients);
            shoppingList.setRecipeIds(recipeIds);

            DataManager.getSharedInstance(this).saveShoppingLists(this);

            adapter.setItems(mergedIngredients);
        }
    }

    /**
     * Null-safe string equality: two nulls match, a null and a non-null never do.
     */
    public static boolean myEquals(String s1, String s2)
    {
        if(s1 == null) return s2 == null;
        return s1.equals(s2);
    }

    /**
     * Linear search used for merging; quantity is ignored so amounts of one ingredient can be
     * added together. Returns the first match, or null.
     */
    public ShoppingListItem findMatchingIngredient(List<ShoppingListItem> items, ShoppingListItem matchItem)
    {
        for(ShoppingListItem item : items)
        {
            if(myEquals(item.getName(), matchItem.getName())
                    && myEquals(item.getCategory(), matchItem.getCategory())
                    && myEquals(item.getMeasurementName(), matchItem.getMeasurementName()))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * Like findMatchingIngredient, but also needs an equal quantity and a ticked old item, so any
     * change in amount clears the tick.
     */
    public ShoppingListItem findMatchingTickedItem(List<ShoppingListItem> items, ShoppingListItem matchItem)
    {
        for(ShoppingListItem item : items)
        {
            if(myEquals(item.getName(), matchItem.getName())
                    && myEquals(item.getCategory(), matchItem.getCategory())
                    && myEquals(item.getMeasurementName(), matchItem.getMeasurementName())
                    && item.getQuantityDouble() == matchItem.getQuantityDouble()
                    && item.isTicked())
            {
                return item;
            }
        }
        return null;
    }

    @Override
    public String[] getHelpDetails() {
        return new String[] {"Shopping List", "shopping_list"};
    }

}
