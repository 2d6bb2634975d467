/*
 * Lists food diary ingredients, showing each row's name and a whole-number calorie count, and
 * reuses row views the list passes back in. Items are added one at a time or replaced in bulk, and
 * every change triggers notifyDataSetChanged.
 */
package com.norredex.fitness.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.model.fooddiary.FoodDiaryIngredient;

import java.util.ArrayList;
import java.util.List;

public class ChooseFoodDiaryAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected LayoutInflater inflater;
    protected List<FoodDiaryIngredient> items;

    public ChooseFoodDiaryAdapter(Context context) {
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    public void addItem(FoodDiaryIngredient item) {
        items.add(item);
        notifyDataSetChanged();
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
        // The row position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.row_choose_food_diary, viewGroup, false);
        }

        FoodDiaryIngredient item = this.items.get(i);

        TextView name = (TextView) view.findViewById(R.id.ChooseFoodDiaryName);
        name.setText(item.getName());

        TextView calories = (TextView) view.findViewById(R.id.ChooseFoodDiaryCalories);
        // The int cast drops any fraction instead of rounding, so 152.9 calories shows as "152
        // cal".
        calories.setText(((int) item.getCalories()) + " cal");

        return view;
    }

    @Override
    public void onClick(View view) {
        Integer position = (Integer) view.getTag();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    public void setItems(List<FoodDiaryIngredient> items) {
        // Copies the incoming list, so later changes to the caller's list do not reach the
        // adapter, and addItem never touches the caller's list.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

}
