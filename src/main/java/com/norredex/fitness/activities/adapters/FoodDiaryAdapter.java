/*
 * Shows a day's food diary as four fixed meal rows, each holding a nested list of that meal's food
 * items. setDay supplies the FoodDiaryEntryDay that every row reads. getView asks it for the
 * meal's items by row index, hands them to a FoodDiaryItemAdapter kept on the row's
 * WrapContentListView, and tags the add button with the meal index for addFood. Each item row's
 * delete button carries both the item list and the item, so the shared deleteListener can remove
 * the item, save the diaries through DataManager, rebind the outer rows and have the activity
 * refresh its calories label.
 */
package com.norredex.fitness.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.fooddiary.FoodDiaryActivity;
import com.norredex.fitness.model.fooddiary.FoodDiaryEntryDay;
import com.norredex.fitness.model.fooddiary.FoodDiaryItem;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.views.ObjectButton;
import com.norredex.fitness.views.WrapContentListView;

import java.util.ArrayList;
import java.util.List;

public class FoodDiaryAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected LayoutInflater inflater;
    /**
     * Null until setDay is called, and getItem and getView dereference it, so setDay must come
     * before the list binds any row.
     */
    protected FoodDiaryEntryDay day;

    private FoodDiaryActivity activity;

    public FoodDiaryAdapter(Context context, FoodDiaryActivity activity) {
        this.inflater = LayoutInflater.from(context);
        this.activity = activity;
    }


    @Override
    public int getCount() {
        // Fixed meal count: positions 0 to 3 are passed to getItemsForIndex and
        // getTypeStringForIndex, whatever the day holds.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return day.getItemsForIndex(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.row_food_diary, parent, false);
        }

        // Set data for cell
        List<FoodDiaryItem> items = day.getItemsForIndex(position);

        // WRAP CONTENT LIST VIEW
        WrapContentListView listView = (WrapContentListView) view.findViewById(R.id.FoodDiaryItems);
        // A recycled row keeps the nested adapter it was given on its first bind, so only a new
        // row creates one; later binds just swap in the meal's item list.
        FoodDiaryItemAdapter adapter = (FoodDiaryItemAdapter) listView.getAdapter();
        if(adapter == null) {
            // The activity serves as the Context the nested adapter inflates its item rows with.
            adapter = new FoodDiaryItemAdapter(this.activity);
            listView.setAdapter(adapter);
        }
        adapter.setItems(items);
        listView.setOnItemClickListener(this);

        // Records which meal this nested list shows, using the same index as the add button's tag.
        listView.setTag(position);

        TextView title = (TextView) view.findViewById(R.id.FoodDiaryItemsName);
        title.setText(FoodDiaryEntryDay.getTypeStringForIndex(position));

        Button addButton = (Button)view.findViewById(R.id.FoodDiaryAddButton);
        // One listener is shared by all four add buttons, so the tag is what tells addListener
        // which meal index to pass to addFood.
        addButton.setTag(position);
        addButton.setOnClickListener(this.addListener);

        return view;
    }

    private View.OnClickListener addListener = new View.OnClickListener() {

        public void onClick(View v) {
            Integer mealIndex = (Integer)v.getTag();
            addFood(mealIndex);
        }
    };

    /**
     * Receives the meal index (0 to 3) read from the tapped add button's tag; the body here is
     * empty.
     */
    protected void addFood(int mealIndex) {
        // should be implemented by sub-class
    }

    @Override
    public void onClick(View v) {
        Integer position = (Integer)v.getTag();

    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }



    /**
     * Adapter for the food items of one meal
     */
    public class FoodDiaryItemAdapter extends BaseAdapter {

        /**
         * Starts empty so getCount is 0 before setItems runs; setItems then stores the list it is
         * given, and deleteListener's remove acts on that same list.
         */
        private List<FoodDiaryItem> items = new ArrayList<FoodDiaryItem>();
        protected LayoutInflater inflater;
        private Context context;

        public FoodDiaryItemAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.recyclerview_food_diary_item, parent, false);
            }

            FoodDiaryItem item = items.get(position);

            TextView caloriesView = (TextView) view.findViewById(R.id.FoodDiaryCalories);
            caloriesView.setText(item.scaledCalories() + " cal");

            TextView titleView = (TextView) view.findViewById(R.id.FoodDiaryName);
            titleView.setText(item.getIngredient().getName());

            ObjectButton deleteButton = (ObjectButton) view.findViewById(R.id.FoodDiaryItemDeleteMeal);
            deleteButton.setTag(position);
            deleteButton.setOnClickListener(deleteListener);
            // The button carries this adapter's current list and this row's item, so the shared
            // deleteListener can remove the exact item without mapping positions back.
            deleteButton.object1 = items;
            deleteButton.object2 = item;

            return view;
        }




        /**
         * Keeps the given list reference itself and redraws the nested list from it.
         */
        public void setItems(List<FoodDiaryItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    private View.OnClickListener deleteListener = new View.OnClickListener() {

        public void onClick(View v) {
            ObjectButton button = (ObjectButton)v;
            List<FoodDiaryItem> items = (List<FoodDiaryItem>)button.object1;
            FoodDiaryItem itemToDelete = (FoodDiaryItem)button.object2;
            // List.remove(Object) removes the first element equal to the item, from the list the
            // nested adapter got for this meal.
            items.remove(itemToDelete);
            DataManager.getSharedInstance(activity).saveFoodDiaries(activity);

            // Notifies the outer adapter, which rebinds every meal row and hands each nested
            // adapter its list again, and refreshes the day's totals.
            notifyDataSetChanged();
            activity.setupCaloriesLabel();
        }
    };

    /**
     * Setting a day redraws all four meal rows from it.
     */
    public void setDay(FoodDiaryEntryDay day) {
        this.day = day;
        notifyDataSetChanged();
    }

    public FoodDiaryEntryDay getDay() {
        return this.day;
    }
}
