/*
 * Renders recipe rows with image, title, meal type, favourite state, time, calories and a badge
 * for recent recipes. Three shared click listeners read the row index stored as each button's tag
 * at bind time and look the recipe up in items when tapped. The favourite listener flips the
 * stored favourite state through DataManager and redraws, while the other two pass the recipe to
 * addRecipe or showRecipe. The showingAToZ flag changes the category text and hides the add
 * button.
 */
package com.norredex.fitness.activities.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.model.Recipe;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChooseRecipeAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected LayoutInflater inflater;
    protected List<Recipe> items;
    private Context context;
    /**
     * Read only inside getView, so a change shows on the next redraw; setShowingAToZ does not call
     * notifyDataSetChanged itself.
     */
    private boolean showingAToZ;

    /**
     * Toggles the favourite state of the tapped recipe and then redraws every row, so the button
     * icon, which getView chooses from the same favourite check, matches the new state.
     */
    private View.OnClickListener favouriteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the row index set in getView. It is looked up in the current items when
            // tapped, so the list must not have shifted since the last bind.
            final int index = (Integer) view.getTag();
            Recipe item = items.get(index);

            if (DataManager.getSharedInstance(context).isFavouriteRecipe(context, item)) {
                DataManager.getSharedInstance(context).removeFavouriteRecipe(context, item);
            } else {
                DataManager.getSharedInstance(context).addFavouriteRecipe(context, item);
            }
            notifyDataSetChanged();
        }
    };

    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int index = (Integer) view.getTag();
            Recipe item = items.get(index);
            showRecipe(item);
        }
    };

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int index = (Integer) view.getTag();
            Recipe item = items.get(index);
            addRecipe(item);
        }
    };

    public ChooseRecipeAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void addItem(Recipe item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Public and empty here. The add button's listener calls it with the tapped recipe, so a
     * subclass can override it to act on the tap.
     */
    public void addRecipe(Recipe item) {

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public List<Recipe> getItems() {
        return this.items;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.row_choose_recipe, viewGroup, false);
        }

        Recipe item = this.items.get(index);

        ImageView image = (ImageView) view.findViewById(R.id.RecipeRowImage);
        // Clears the image left over from a recycled row so it does not show while Picasso loads
        // the new one.
        image.setImageBitmap(null);
        Picasso.with(MyApplication.THIS).load(item.getImage()).into(image);

        TextView title = (TextView) view.findViewById(R.id.RecipeRowTitle);
        title.setText(item.getTitle());

        TextView category = (TextView) view.findViewById(R.id.RecipeRowCategory);
        // The combined meal-type value is used only in A to Z mode and only when it is not blank;
        // in every other case the single meal type is shown.
        if (UserInterfaceUtils.isNotBlank(item.getMealTypeAll()) && this.showingAToZ) {
            category.setText(UserInterfaceUtils.capitalizeString(item.getMealTypeAll()));
        } else {
            category.setText(UserInterfaceUtils.capitalizeString(item.getMealType()));
        }

        ImageButton favouriteButton = (ImageButton) view.findViewById(R.id.RecipeFavouriteButton);
        favouriteButton.setTag(index);
        favouriteButton.setImageResource(DataManager.getSharedInstance(context).isFavouriteRecipe(context, item) ? R.drawable.rd26_favourited : R.drawable.rd26_favourite);
        favouriteButton.setOnClickListener(this.favouriteOnClickListener);

        TextView calories = (TextView) view.findViewById(R.id.RecipeRowCalories);
        TextView time = (TextView) view.findViewById(R.id.RecipeRowTime);
        View freezable = view.findViewById(R.id.RecipeRowFreezable);
        time.setText(item.getTime());
        // Removes the time text from the layout, freeing its space, when the recipe has no time.
        time.setVisibility(UserInterfaceUtils.isBlank(item.getTime()) ? View.GONE : View.VISIBLE);
        freezable.setVisibility(item.isFreezable() ? View.VISIBLE : View.GONE);
        calories.setText(item.getCalories() + " Cal");

        View newView = view.findViewById(R.id.NewView);
        // Reset to hidden first because a recycled row may still show the badge from its previous
        // recipe.
        newView.setVisibility(View.GONE);
        // Recipes created less than three days (259,200,000 ms) ago get the badge.
        if (item.getDateCreated() != null && System.currentTimeMillis() - item.getDateCreated().getTime() < 3 * DateUtils.DAY_IN_MILLIS) {
            newView.setVisibility(View.VISIBLE);
        }

        View addButton = view.findViewById(R.id.ChooseRecipeAddButton);
        addButton.setTag(index);
        addButton.setOnClickListener(this.addClickListener);

        View viewButton = view.findViewById(R.id.ChooseRecipeViewButton);
        viewButton.setTag(index);
        viewButton.setOnClickListener(this.viewClickListener);

        // In A to Z mode only the view button remains, because the add button is removed from the
        // layout.
        addButton.setVisibility(this.showingAToZ ? View.GONE : View.VISIBLE);

        return view;
    }

    @Override
    public void onClick(View view) {
        Integer position = (Integer) view.getTag();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    public void setItems(List<Recipe> items) {
        // Keeps the caller's list itself, and getItems returns that same object.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setShowingAToZ(boolean showingAToZ) {
        this.showingAToZ = showingAToZ;
    }

    public void showRecipe(Recipe item) {

    }

}
