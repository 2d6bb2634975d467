/*
 * Shows one recipe's title, image, nutrition figures, time and freezable icons, plus an HTML page
 * of servings, ingredients and method. The recipe comes from the "recipe" intent extra and is
 * shown at once. Its full details are then fetched on a worker thread and replace it on the UI
 * thread. The "weekDate" extra switches the screen between two modes. With it, addMeal stores the
 * recipe into that week's food diary at "dayIndex" and meal slot "index". Without it, complete
 * marks the recipe completed.
 */
package com.norredex.fitness.activities.nutrition;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.Recipe;
import com.norredex.fitness.model.fooddiary.FoodDiaryEntryDay;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecipeActivity extends BaseNavBarActivity {
    /**
     * The recipe on screen; each call to setupRecipe replaces it, and loadRecipeDetails, addMeal
     * and complete read it from here.
     */
    private Recipe recipe;
    private TextView recipeTitle2;
    private ImageView imageView;
    private TextView calories;
    private TextView fat;
    private TextView carbs;
    private TextView protein;
    private TextView category;
    private WebView text;
    private View timeAndFreezableContainer;
    private View timeIcon;
    private TextView timeLabel;
    private View freezableIcon;
    private View completeView;
    private View addMealView;
    /**
     * Meal slot within the chosen diary day; it defaults to 0 when the extra is missing, as does
     * dayIndex.
     */
    private int index;
    private int dayIndex;
    /**
     * Null unless the screen was opened for adding a meal; addMeal and the button choice in
     * onResume both key off it.
     */
    private String weekDate;

    /**
     * Runs on the UI thread with the detail response, which may be null if the request failed.
     * Only responseCode 1 counts as success; anything else shows a toast and closes the screen.
     */
    private void completeLoadRecipeDetails(JSONObject objResult) {
        hideProgress();
        boolean success=true;
        if(objResult!=null && objResult.optInt("responseCode")==1) {
            Recipe existingRecipe = recipe;
            recipe=new Recipe(objResult);
            // A blank image in the detail response keeps the image URL from the recipe passed in,
            // so the picture does not vanish when details arrive.
            if(UserInterfaceUtils.isBlank(recipe.getImage())) {
                recipe.setImage(existingRecipe.getImage());
            }
            setupRecipe(recipe);
        } else {
            success = false;
        }
        
        if(!success) {
            UserInterfaceUtils.showToastMessage(this, "Please check your connection.");
            finish();
        }
    }

    /**
     * The request runs off the UI thread, and its result is posted back with runOnUiThread because
     * completeLoadRecipeDetails touches views. It reads the recipe field, so setupRecipe must
     * already have run.
     */
    private void loadRecipeDetails() {
        showProgress("Loading...");
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject objResult=WebService.getInstance().getRecipeDetails(RecipeActivity.this, recipe.getId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeLoadRecipeDetails(objResult);
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav3Button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe);

        recipeTitle2=(TextView)findViewById(R.id.RecipeTitle2);
        imageView=(ImageView)findViewById(R.id.RecipeImage);
        calories=(TextView)findViewById(R.id.RecipeCalories);;
        fat=(TextView)findViewById(R.id.RecipeFat);
        carbs=(TextView)findViewById(R.id.RecipeCarbs);
        protein=(TextView)findViewById(R.id.RecipeProtein);
        category=(TextView)findViewById(R.id.RecipeCategory);
        text=(WebView)findViewById(R.id.RecipeText);
        timeAndFreezableContainer=findViewById(R.id.RecipeTimeAndFreezableContainer);
        timeIcon=findViewById(R.id.RecipeTimeIcon);
        timeLabel=(TextView)findViewById(R.id.RecipeTime);
        freezableIcon=findViewById(R.id.RecipeFreezableIcon);
        completeView=findViewById(R.id.RecipeCompletedView);
        addMealView=findViewById(R.id.RecipeAddMealView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The extras are read on every resume rather than once in onCreate.
        weekDate=getIntent().getStringExtra("weekDate");
        dayIndex=getIntent().getIntExtra("dayIndex", 0);
        index=getIntent().getIntExtra("index", 0);

        if(weekDate==null) {
            completeView.setVisibility(View.VISIBLE);
            addMealView.setVisibility(View.GONE);
        } else {
            // INVISIBLE, unlike GONE, keeps the complete button's space in the layout while the
            // add-meal view is shown.
            completeView.setVisibility(View.INVISIBLE);
            addMealView.setVisibility(View.VISIBLE);
        }

        Recipe recipe=(Recipe)getIntent().getExtras().get("recipe");

        // Shows the passed-in recipe straight away and stores it in the field before the detail
        // fetch reads its id.
        setupRecipe(recipe);

        loadRecipeDetails();

        // AppsFlyer Event Tracking
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_recipe_id", recipe.getId());
        eventValue.put("af_recipe_name", recipe.getTitle());
        UserInterfaceUtils.logAppsFlyer(this, "af_recipe_view", eventValue);

        // Hubspot Event Tracking
        HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this,
                "pe25585202_view_meal", "view_meal",
                "meal_id", recipe.getId(),
                "recipe_name", recipe.getTitle());
    }

    /**
     * Fills every view from the given recipe and makes it the current one.
     */
    private void setupRecipe(Recipe recipe) {
        // The container starts hidden and is shown again only if at least one icon is visible. For
        // example, a time of "20 mins" on a non-freezable recipe shows the time label and icon,
        // hides the freezable icon and shows the container.
        timeAndFreezableContainer.setVisibility(View.GONE);
        timeLabel.setText(recipe.getTime());
        timeLabel.setVisibility(UserInterfaceUtils.isNotBlank(recipe.getTime()) ? View.VISIBLE : View.GONE);
        timeIcon.setVisibility(timeLabel.getVisibility());
        freezableIcon.setVisibility(recipe.isFreezable() ? View.VISIBLE : View.GONE);

        if (freezableIcon.getVisibility() == View.VISIBLE || timeLabel.getVisibility() == View.VISIBLE) {
            timeAndFreezableContainer.setVisibility(View.VISIBLE);
        }

        this.recipe = recipe;
        recipeTitle2.setText(recipe.getTitle());

        // Picasso loads the image asynchronously into the view, using the application object as
        // its context.
        Picasso.with(MyApplication.THIS).load(recipe.getImage()).into(imageView);

        calories.setText(recipe.getCalories());
        fat.setText(recipe.getFat());
        carbs.setText(recipe.getCarbs());
        protein.setText(recipe.getProtein());
        category.setText(recipe.getCategory());

        String htmlToDisplay="<html><head><style type='text/css'>" +
                "    @font-face\n" +
                "    {\n" +
                "        font-family: 'Proxima Nova';\n" +
                "        font-weight: normal;\n" +
                "        src: url(\"file:///android_asset/fonts/pn_regular.ttf\");\n" +
                "    }\n" +
                "    @font-face\n" +
                "    {\n" +
                "        font-family: 'Proxima Nova';\n" +
                "        font-weight: bold;\n" +
                "        src: url(\"file:///android_asset/fonts/pn_bold.otf\");\n" +
                "    }\n" +
                "    @font-face\n" +
                "    {\n" +
                "        font-family: 'Proxima Nova';\n" +
                "        font-weight: 900;\n" +
                "        src: url(\"file:///android_asset/fonts/pn_s_bold.otf\");\n" +
                "    }\n" +
                " body { background-color:#101010; color:#ffffff; font-size:14pt; font-family: 'Proxima Nova', 'proxima-nova', Avenir; margin:20px; } " +
                "</style></head>" +
                "<body><div style=\"color:#ffffff; background-color:#101010\">";

        if(UserInterfaceUtils.isNotBlank(recipe.getServings())) {
            htmlToDisplay+="<h3>Servings: "+recipe.getServings()+"</h3>";
        }
        // Ingredients are joined with HTML line breaks, one per line. The method text is inserted
        // as HTML without escaping.
        htmlToDisplay+="<div style=\"background:#202020;-webkit-border-radius: 5px;padding:20px\"><h3  style=\"margin-top: 0;\">Ingredients</h3>"+ TextUtils.join("<br />", recipe.getIngredients())+"</div>";
        htmlToDisplay+="<div style=\"background:#202020;-webkit-border-radius: 5px;padding:20px;margin-top:20px;\"><h3  style=\"margin-top: 0;\">Method</h3>"+recipe.getRecipeDescription()+"</div>"+"</body></html>";

        // With a null base URL, only the absolute asset URLs in the stylesheet resolve.
        text.loadDataWithBaseURL(null, htmlToDisplay , "text/html", "UTF-8" , null);
        // Makes the WebView's own background transparent around the rendered page.
        text.setBackgroundColor(Color.TRANSPARENT);
    }

    public void share(View view) {
    }

    /**
     * Does nothing unless the screen was opened with a weekDate. It creates the week's diary if
     * needed, adds the recipe at the given day and meal slot, and persists all diaries before
     * closing. FINISH_ON_RESUME is static, so it is still set when the screen below resumes.
     */
    public void addMeal(View view) {
        if(weekDate!=null) {
            FoodDiaryEntryDay foodDiaryEntryDay = DataManager.getSharedInstance(this).getOrCreateFoodDiary(this, weekDate).getDays().get(dayIndex);
            foodDiaryEntryDay.addRecipeForIndex(index, recipe);
            DataManager.getSharedInstance(this).saveFoodDiaries(this);
            ChooseRecipeActivity.FINISH_ON_RESUME=true;
            finish();
        }
    }

    /**
     * Records the current recipe's id as completed through DataManager and closes the screen.
     * After the detail fetch, this is the detailed recipe.
     */
    public void complete(View view) {
        DataManager.getSharedInstance(this).completeRecipe(this, recipe.getId());
        finish();
    }
}
