/*
 * Shows a meal plan day as five fixed meal slots, each either empty or holding one recipe. getView
 * reads the slot's Recipe from the MealPlanDay given to setDay. A filled slot shows the recipe's
 * image, title, a completed marker from DataManager and a delete button, while an empty slot shows
 * only its meal label and an add button. Both buttons carry the slot index in their tag: add
 * passes it to the addRecipe hook, and delete clears the slot, saves the meal plan, redraws the
 * rows and refreshes the activity's calories label.
 */
package com.norredex.fitness.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.nutrition.RecipesActivity;
import com.norredex.fitness.model.MealPlanDay;
import com.norredex.fitness.model.Recipe;
import com.norredex.fitness.utils.DataManager;
import com.squareup.picasso.Picasso;

public class RecipesAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected LayoutInflater inflater;
    /**
     * Null until setDay is called, and getItem and getView dereference it, so it must be set
     * before the list binds any row.
     */
    protected MealPlanDay day;

    private RecipesActivity activity;


    public RecipesAdapter(Context context, RecipesActivity activity) {
        this.inflater = LayoutInflater.from(context);
        this.activity = activity;
    }


    @Override
    public int getCount() {
        // Fixed slot count: positions 0 to 4 index the day's meals, whether or not a recipe is in
        // them.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return day.getMealForIndex(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.row_recipe, parent, false);
        }

        // Set data for cell
        Recipe recipe = day.getMealForIndex(position);

        Button addButton = (Button)view.findViewById(R.id.RecipeRowAddButton);
        addButton.setTag(position);
        addButton.setOnClickListener(this.addListener);

        ImageButton deleteButton = (ImageButton)view.findViewById(R.id.RecipeRowDeleteButton);
        deleteButton.setTag(position);
        deleteButton.setOnClickListener(this.deleteListener);


        ImageView image = (ImageView) view.findViewById(R.id.RecipeRowImage);
        // Rows are recycled, so the image and title are cleared before binding, and a load still
        // pending for the row is cancelled. Otherwise an empty slot would keep the last recipe
        // drawn in that row.
        Picasso.with(MyApplication.THIS).cancelRequest(image);
        image.setImageBitmap(null);

        TextView title = (TextView) view.findViewById(R.id.RecipeRowTitle);
        title.setText("");

        TextView category = (TextView) view.findViewById(R.id.RecipeRowCategory);
        category.setText(MealPlanDay.getTypeStringForIndex(position));

        // These are the defaults for a filled slot, and the null branch swaps them, so a recycled
        // row never keeps the button state of the slot it showed before.
        addButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);

        View completedView = view.findViewById(R.id.RecipeRowCompletedView);

        if (recipe != null) {
            Picasso.with(MyApplication.THIS).load(recipe.getImage()).into(image);
            title.setText(recipe.getTitle());

            // Use DataManager for completed
            DataManager dataManager = DataManager.getSharedInstance(MyApplication.THIS);
            // Completion is looked up by recipe id in DataManager, not read from the Recipe
            // itself.
            boolean completed = dataManager.isRecipeComplete(recipe.getId());
            completedView.setVisibility(completed ? View.VISIBLE : View.GONE);

        } else {
            addButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);

            completedView.setVisibility(View.GONE);
        }

        return view;
    }

    private View.OnClickListener addListener = new View.OnClickListener() {

        public void onClick(View v) {
            Integer mealIndex = (Integer)v.getTag();
            addRecipe(mealIndex);
        }
    };

    /**
     * Receives the tapped slot index (0 to 4) from the add button's tag; the body here is empty.
     */
    protected void addRecipe(int mealIndex) {
        // should be implemented by sub-class
    }

    private View.OnClickListener deleteListener = new View.OnClickListener() {

        public void onClick(View v) {
            Integer mealIndex = (Integer)v.getTag();

            // Clearing the slot to null makes the next bind show it as empty, with its add button.
            day.setMealForIndex(mealIndex, null);
            DataManager.getSharedInstance(activity).saveMealPlan(activity);

            notifyDataSetChanged();

            activity.setupCaloriesLabel();
        }
    };


    @Override
    public void onClick(View v) {
        Integer position = (Integer)v.getTag();

    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }


    public void setDay(MealPlanDay day) {
        this.day = day;
        notifyDataSetChanged();
    }

    public MealPlanDay getDay() {
        return this.day;
    }

}
