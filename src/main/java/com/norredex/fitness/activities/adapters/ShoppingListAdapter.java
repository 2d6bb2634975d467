/*
 * Feeds a sticky-header list of shopping items. setItems copies the given items, sorts them by
 * category and records each distinct category in the order it first appears. Rows that share a
 * category therefore sit together and share one header id. getHeaderId returns that category's
 * index in the recorded list, and getHeaderView labels the header with the category of the row at
 * that position. getView renders each row's name, quantity and measurement, and shows a check mark
 * and strike line for ticked items.
 */
package com.norredex.fitness.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.model.fooddiary.ShoppingListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ShoppingListAdapter extends BaseAdapter implements StickyListHeadersAdapter, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Rows in category order, replaced as a whole by setItems and never edited in place.
     */
    protected List<ShoppingListItem> items = new ArrayList<>();
    /**
     * Distinct categories in first-seen order over the sorted items; an index into this list
     * serves as a header id.
     */
    protected List<String> categories = new ArrayList<>();
    protected LayoutInflater inflater;

    public ShoppingListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getHeaderId(int position) {
        ShoppingListItem item = items.get(position);
        // Sorting keeps equal categories next to each other, so they get one id; for example,
        // categories [Dairy, Fruit] give every Fruit row the id 1.
        return categories.indexOf(item.getCategory());
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.header_recipes_and_food, parent, false);

        ShoppingListItem item = items.get(position);
        TextView text = (TextView) convertView.findViewById(R.id.RecipesAndFoodHeader);
        text.setText(item.getCategory());
        return convertView;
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
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_shopping_list, parent, false);

        ShoppingListItem item = items.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.ShoppingListName);
        TextView quantity = (TextView) convertView.findViewById(R.id.ShoppingListQuantity);
        ImageView completed = (ImageView) convertView.findViewById(R.id.ShoppingListCompletedViewImage);
        ImageView checkLine = (ImageView) convertView.findViewById(R.id.ShoppingListCheckedLine);

        // Show whole quantities without a decimal part
        String quantityText = item.getQuantityDouble() + "";
        // Whole numbers lose the decimal part: 2.0 equals (long) 2.0, so the text becomes "2",
        // while 2.5 stays "2.5".
        if (item.getQuantityDouble() == (long)item.getQuantityDouble() )
            quantityText = (long)item.getQuantityDouble() + "";

        name.setText(item.getName());
        quantity.setText((quantityText + " " + item.getMeasurementName()));
        // Unmeasured items show no quantity at all, which overrides the text set just above.
        if (item.isUnMeasured())
            quantity.setText("");

        // The row may be a recycled view that last showed a ticked item, so the mark and line are
        // cleared before being set again.
        completed.setImageBitmap(null);
        checkLine.setVisibility(View.GONE);
        if (item.isTicked()) {
            completed.setImageResource(R.drawable.check);
            checkLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        Integer position = (Integer) v.getTag();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public void setItems(List<ShoppingListItem> items) {
        // Sorting works on this copy, so the caller's list keeps its own order.
        this.items = new ArrayList<>(items);
        Collections.sort(this.items, new Comparator<ShoppingListItem>() {
            @Override
            public int compare(ShoppingListItem lhs, ShoppingListItem rhs) {
                // Items are ordered by category text, and an item on the left with no category is
                // placed before the other item.
                if (lhs.getCategory() != null)
                    return lhs.getCategory().compareTo(rhs.getCategory());
                else
                    return -1;
            }
        });

        // The categories are rebuilt after sorting, so first-seen order matches list order and
        // header ids increase down the list.
        categories.clear();
        for (ShoppingListItem item : this.items)
            if (!categories.contains(item.getCategory()))
                categories.add(item.getCategory());

        notifyDataSetChanged();
    }
}
