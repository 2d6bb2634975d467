/*
 * Collects a custom food's name, amount, calories and macros from six text fields, validates them,
 * and posts the item to the web service on a background thread. addFood builds a
 * FoodDiaryIngredient, using -1 for any field that does not parse, and reports the first invalid
 * field in a toast. If every field passes, it hands the item to postItem. postItem shows progress,
 * makes the network call off the UI thread and returns the JSON to completeLoadItems on the UI
 * thread. completeLoadItems stores the item locally through DataManager and closes the screen only
 * when responseCode is 1.
 */
package com.norredex.fitness.activities.fooddiary;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.fooddiary.FoodDiaryIngredient;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import org.json.JSONObject;

public class AddFoodItemActivity extends BaseNavBarActivity {

    private EditText name, quantity, calories, fat, carbs, protein;

    /**
     * Progress is hidden first so it is dismissed on every path. A null response is reported as a
     * connection problem. A response whose responseCode is not 1 gets the generic error; a missing
     * key reads as 0 through optInt. The item is saved locally only after the server accepts it.
     */
    private void completeLoadItems(JSONObject response, FoodDiaryIngredient item) {
        hideProgress();

        boolean success = false;

        if (response != null) {

            if (response.optInt("responseCode") == 1) {
                success = true;

                DataManager.getSharedInstance(this).addCustomFoodItem(this, item);

                finish();
            }

            if (!success) {
                UserInterfaceUtils.showToastMessage(this, "Error, please try again.");
            }
        } else {
            UserInterfaceUtils.showToastMessage(this, "Error, please check your connection.");
        }
    }

    /**
     * Any exception is swallowed and alternative returned, so "" or "abc" yields the given -1
     * while "12.5" yields 12.5; a null text also falls back.
     */
    private double safeParseDouble(String text, double alternative) {
        double value = alternative;
        try {
            value = Double.parseDouble(text);
        } catch (Exception e) {

        }
        return value;
    }

    public void addFood(View view) {

        FoodDiaryIngredient ingredient = new FoodDiaryIngredient();

        ingredient.setName(name.getText().toString());
        // -1 marks an unparseable field so the negative checks below reject it, just as they
        // reject a typed entry such as "-3".
        ingredient.setCalories(safeParseDouble(calories.getText().toString(), -1));
        ingredient.setAmount(safeParseDouble(quantity.getText().toString(), -1));
        ingredient.setCarbs(safeParseDouble(carbs.getText().toString(), -1));
        ingredient.setFat(safeParseDouble(fat.getText().toString(), -1));
        ingredient.setProtein(safeParseDouble(protein.getText().toString(), -1));

        String error = null;

        // Checks run in field order and only the first failure is reported, so an empty name hides
        // any bad numbers. Zero passes every numeric check, since only values below 0 are
        // rejected.
        if (UserInterfaceUtils.isBlank(ingredient.getName())) {
            error = "Please enter a valid name";
        } else if (ingredient.getCalories() < 0) {
            error = "Please enter a valid calorie count";
        } else if (ingredient.getAmount() < 0) {
            error = "Please enter a valid amount";
        } else if (ingredient.getCarbs() < 0) {
            error = "Please enter a valid carb count";
        } else if (ingredient.getFat() < 0) {
            error = "Please enter a valid fat count";
        } else if (ingredient.getProtein() < 0) {
            error = "Please enter a valid protein count";
        }

        if (error != null) {
            UserInterfaceUtils.showToastMessage(this, error);
        } else {
            postItem(ingredient);
        }
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav3Button;
    }

    @Override
    public String[] getHelpDetails() {
        return new String[]{"Add Item", "add_item"};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_food_item);

        // addFood reads these fields, so it relies on onCreate having looked them up after
        // setContentView.
        this.name = (EditText) findViewById(R.id.AddFoodItemName);
        this.quantity = (EditText) findViewById(R.id.AddFoodItemAmount);
        this.calories = (EditText) findViewById(R.id.AddFoodItemCalories);
        this.fat = (EditText) findViewById(R.id.AddFoodItemFat);
        this.carbs = (EditText) findViewById(R.id.AddFoodItemCarbs);
        this.protein = (EditText) findViewById(R.id.AddFoodItemProtein);
    }

    /**
     * The web call runs on a new thread so the UI is not blocked. runOnUiThread brings the result
     * back so completeLoadItems can show a toast or finish the activity from the UI thread.
     */
    public void postItem(final FoodDiaryIngredient item) {
        showProgress("Posting...");

        new Thread(new Runnable() {
            @Override
            public void run() {

                final JSONObject results = WebService.getInstance().postFoodItem(AddFoodItemActivity.this, item);

                AddFoodItemActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        completeLoadItems(results, item);
                    }
                });
            }
        }).start();
    }
}
