/*
 * Lets the user set a quantity for a chosen ingredient, previews its scaled nutrition as they
 * type, and adds it to one slot of one day in a weekly food diary. onResume reads the week key,
 * ingredient, day and slot from the launching intent and seeds previewItem with a copy of the
 * ingredient at its default amount. Each edit of the quantity field updates previewItem and
 * redraws the four labels. addFood builds a separate FoodDiaryItem, inserts and saves it through
 * DataManager, and sets ChooseFoodDiaryActivity.FINISH_ON_RESUME so the search screen underneath
 * also closes.
 */
package com.norredex.fitness.activities.fooddiary;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.fooddiary.FoodDiaryIngredient;
import com.norredex.fitness.model.fooddiary.FoodDiaryItem;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;

public class ChooseDiaryItemActivity extends BaseNavBarActivity {

    private FoodDiaryIngredient ingredient;
    /**
     * Drives only the preview labels and is never stored, which is why addFood builds a fresh
     * item.
     */
    private FoodDiaryItem previewItem = new FoodDiaryItem();
    private TextView calories, fat, carbs, protein;
    private String weekDate;
    private EditText quantityText;
    /**
     * Day within the week and slot within that day, both taken from the intent in onResume.
     */
    private int dayIndex, index = 0;

    private void setupLabels() {
        // Calories are cut to a whole number, e.g. 152.8 shows as "152". Macros keep one decimal
        // with a "g" suffix, e.g. 3.25 becomes "3.3g".
        calories.setText("" + (int) previewItem.scaledCalories());
        fat.setText(String.format("%.1fg", previewItem.scaledFat()));
        carbs.setText(String.format("%.1fg", previewItem.scaledCarbs()));
        protein.setText(String.format("%.1fg", previewItem.scaledProtein()));
    }

    public void addFood(View view) {

        // The two tracking calls run before the quantity is parsed, so they fire even when the
        // quantity is rejected. Any exception in this block, not only a bad number, ends in the
        // same quantity toast.
        try {
            UserInterfaceUtils.logAppsFlyer(this, "af_add_food_item", "af_food_name", ingredient.getName());
            HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe<HUBSPOT_PORTAL_ID>_add_food_item", "add_food_item", "food_item_id", ingredient.getName());

            double quantity = Double.parseDouble(quantityText.getText().toString());

            FoodDiaryItem foodDiaryItem = new FoodDiaryItem();
            // Deep-copied so the stored entry shares no state with previewItem or the ingredient
            // from the intent.
            foodDiaryItem.setIngredient(ingredient.deepCopy());
            foodDiaryItem.setAmount(quantity);

            // getOrCreateFoodDiary supplies the week even if it did not exist yet. dayIndex must
            // be a valid position in its days list, or get throws and the quantity toast is shown.
            DataManager.getSharedInstance(this).getOrCreateFoodDiary(this, weekDate).getDays().get(dayIndex).addItemForIndex(index, foodDiaryItem);
            DataManager.getSharedInstance(this).saveFoodDiaries(this);

            // Set before finishing so ChooseFoodDiaryActivity closes itself when it resumes,
            // returning the user to the diary.
            ChooseFoodDiaryActivity.FINISH_ON_RESUME = true;
            finish();
        } catch (Exception e) {
            UserInterfaceUtils.showToastMessage(this, "Please enter a valid quantity");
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
        setContentView(R.layout.activity_choose_diary_item);

        this.quantityText = (EditText) findViewById(R.id.ChooseDiaryItemQuantity);
        quantityText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty or unparseable field gives 0, so the labels drop to zero while the user
                // is typing rather than keeping stale values.
                double value = 0;
                try {
                    value = Double.parseDouble(quantityText.getText().toString());
                } catch (Exception e) {

                }
                previewItem.setAmount(value);
                setupLabels();
            }
        });

        this.calories = (TextView) findViewById(R.id.ChooseDiaryItemCalories);
        this.fat = (TextView) findViewById(R.id.ChooseDiaryItemFat);
        this.carbs = (TextView) findViewById(R.id.ChooseDiaryItemCarb);
        this.protein = (TextView) findViewById(R.id.ChooseDiaryItemProtein);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because the extras are read here, each return to this screen resets the quantity to the
        // ingredient's default amount. The setText below triggers afterTextChanged, which applies
        // that same amount again.
        weekDate = getIntent().getStringExtra("weekDate");
        ingredient = (FoodDiaryIngredient) getIntent().getSerializableExtra("ingredient");
        dayIndex = getIntent().getIntExtra("foodDiaryEntryDay", 0);
        index = getIntent().getIntExtra("index", 0);

        previewItem.setIngredient(ingredient.deepCopy());
        previewItem.setAmount(ingredient.getAmount());
        quantityText.setText(String.format("%.1f", previewItem.getAmount()));
        setupLabels();
    }
}
