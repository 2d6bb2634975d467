/*
 * Lists achievements as rows that show only each item's title, inflating a row layout only when
 * the list hands back no recycled view. Items arrive either one at a time through addItem or as a
 * whole list through setItems. Each change calls notifyDataSetChanged so the list redraws.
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
import com.norredex.fitness.model.Achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementsAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected LayoutInflater inflater;
    protected List<Achievement> items;

    public AchievementsAdapter(Context context) {
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    public void addItem(Achievement item) {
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
        // The row position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.row_achievement, viewGroup, false);
        }

        Achievement item = this.items.get(i);

        TextView title = (TextView) view.findViewById(R.id.AchievementRowTitle);
        title.setText(item.title);

        return view;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
    }

    public void setItems(List<Achievement> items) {
        // Keeps the caller's list object itself rather than a copy, so later addItem calls also
        // change the caller's list.
        this.items = items;
        notifyDataSetChanged();
    }
}
