/*
 * Lists workout exercises from a search. Each row shows the upper-cased name, the sets and reps
 * text and a banner image loaded with Picasso. For each row, the SearchOptions given to setItems
 * are used to ask DataManager whether that exercise has a workout record. A record shows the
 * completed marker and hides the start button; no record does the reverse. Items arrive all at
 * once through setItems or one at a time through addItem, and both refresh the list.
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
import com.norredex.fitness.model.WorkoutExercise;
import com.norredex.fitness.utils.DataManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class WorkoutSearchAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected List<WorkoutExercise> items = new ArrayList<>();
    protected LayoutInflater inflater;
    /**
     * The context for the hasWorkoutRecord lookups; it stays null until setItems is called.
     */
    protected SearchOptions searchOptions;

    public WorkoutSearchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void addItem(WorkoutExercise item) {
        items.add(item);
        notifyDataSetChanged();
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
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_workout_search, parent, false);

        WorkoutExercise item = items.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.ExerciseDayRowTitle);
        TextView setsReps = (TextView) convertView.findViewById(R.id.ExerciseDaySetsReps);
        ImageView image = (ImageView) convertView.findViewById(R.id.ExerciseDayRowImage);
        View completedView = convertView.findViewById(R.id.ExerciseDayRowCompletedView);
        View startButton = convertView.findViewById(R.id.ExerciseDayRowStartButton);

        title.setText((item.getName().toUpperCase()));
        setsReps.setText(item.getSetsRepsString());
        // Cleared before the Picasso load so a recycled row does not show the previous banner in
        // the meantime.
        image.setImageBitmap(null);

        Picasso.with(MyApplication.THIS).load(item.getImageBanner()).into(image);

        // The two views are opposites, so exactly one of them is visible; both follow the same
        // record lookup.
        completedView.setVisibility(DataManager.getSharedInstance(MyApplication.THIS).hasWorkoutRecord(searchOptions, item) ? View.VISIBLE : View.INVISIBLE);
        startButton.setVisibility(DataManager.getSharedInstance(MyApplication.THIS).hasWorkoutRecord(searchOptions, item) ? View.INVISIBLE : View.VISIBLE);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        Integer position = (Integer) v.getTag();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public void setItems(List<WorkoutExercise> items, SearchOptions searchOptions) {
        // The caller's list object is kept rather than copied, so a later addItem appends to that
        // same list.
        this.items = items;
        this.searchOptions = searchOptions;
        notifyDataSetChanged();
    }
}
