/*
 * Lists the weeks of a workout phase as image rows, each with a title, a completed marker, and a
 * dimmed look when the row is not enabled. setItems replaces the backing list and addItem appends
 * to it. getView draws each WorkoutWeek and checks completion against the category and phase held
 * in the SearchOptions given to the constructor.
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

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.model.SearchOptions;
import com.norredex.fitness.model.WorkoutWeek;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SelectWeekAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected LayoutInflater inflater;
    protected List<WorkoutWeek> items = new ArrayList<WorkoutWeek>();
    /**
     * Must be non-null, since getView reads its category and phase for every row.
     */
    private SearchOptions searchOptions;
    private boolean fromAllExercises;

    public SelectWeekAdapter(Context context, boolean fromAllExercises, SearchOptions searchOptions) {
        this.inflater = LayoutInflater.from(context);
        this.searchOptions = searchOptions;
        this.fromAllExercises = fromAllExercises;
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
            view = inflater.inflate(R.layout.row_select_week, parent, false);
        }

        // Set data for cell
        WorkoutWeek workoutWeek = items.get(position);

        TextView title = (TextView) view.findViewById(R.id.SelectWeekRowTitle);
        title.setText(workoutWeek.getName());

        ImageView image = (ImageView) view.findViewById(R.id.SelectWeekRowImage);
        // Clears the recycled row's old image before Picasso loads this week's banner.
        image.setImageBitmap(null);
        Picasso.with(MyApplication.THIS).load(workoutWeek.getImageBanner()).into(image);

        View completedView = view.findViewById(R.id.SelectWeekRowCompletedView);
        // Completion is asked of the week for the selected category and phase, so the same week
        // can show differently under other options.
        boolean completed = workoutWeek.isComplete(searchOptions.getCategory(), searchOptions.getPhase());
        completedView.setVisibility(completed ? View.VISIBLE : View.GONE);

        // set translucent if inactive row
        view.setAlpha(isRowEnabled(position) ? 1.0f : 0.3f);

        return view;
    }

    /**
     * Every row counts as enabled here, so all rows draw at alpha 1.0; an override that returns
     * false dims a row to 0.3.
     */
    protected boolean isRowEnabled(int position) {
        // should be returned by sub-classes
        return true;
    }

    @Override
    public void onClick(View v) {
        Integer position = (Integer)v.getTag();

    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }


    public void setItems(List<WorkoutWeek> workoutWeeks) {
        this.items = workoutWeeks;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list setItems last supplied, so that caller's list changes too.
     */
    public void addItem(WorkoutWeek workoutWeek) {
        this.items.add(workoutWeek);
        notifyDataSetChanged();
    }

}
