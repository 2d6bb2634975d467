/*
 * Lists the phases of a workout category as image rows and dims phases that are still locked.
 * getView draws each WorkoutPhase with its banner, name and a completed marker for the
 * SearchOptions category, then sets the row's alpha from isRowEnabled. A phase is enabled when the
 * testing unlock or the all-exercises flag is on, when it is the first phase, when the phase
 * before it is complete, or when DataManager has it recorded as unlocked.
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
import com.norredex.fitness.model.WorkoutPhase;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SelectPhaseAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected LayoutInflater inflater;
    protected List<WorkoutPhase> items = new ArrayList<WorkoutPhase>();
    private SearchOptions searchOptions;
    /**
     * Kept for the DataManager lookup in isRowEnabled.
     */
    private Context context;
    private boolean fromAllExercises;

    public SelectPhaseAdapter(Context context, boolean fromAllExercises, SearchOptions searchOptions) {
        this.context = context;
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
            view = inflater.inflate(R.layout.row_select_phase, parent, false);
        }

        // Set data for cell
        WorkoutPhase workoutPhase = items.get(position);

        TextView title = (TextView) view.findViewById(R.id.SelectPhaseRowTitle);
        title.setText(workoutPhase.getName());

        ImageView image = (ImageView) view.findViewById(R.id.SelectPhaseRowImage);
        // Clears the recycled row's old image before Picasso loads this phase's banner.
        image.setImageBitmap(null);
        Picasso.with(MyApplication.THIS).load(workoutPhase.getImageBanner()).into(image);

        View completedView = view.findViewById(R.id.SelectPhaseRowCompletedView);
        // Completion is per category, taken from searchOptions.
        boolean completed = workoutPhase.isComplete(searchOptions.getCategory());
        completedView.setVisibility(completed ? View.VISIBLE : View.GONE);

        // set translucent if inactive row
        view.setAlpha(isRowEnabled(position) ? 1.0f : 0.3f);

        return view;
    }

    /**
     * The checks stop at the first that passes. With phases A, B and C where only A is complete, A
     * is enabled as position 0 and B because A is complete, while C is enabled only if DataManager
     * lists C as unlocked for the category.
     */
    protected boolean isRowEnabled(int position) {
        boolean enabled;

        // Either flag unlocks every row, skipping the completion and DataManager checks.
        if(UserInterfaceUtils.TESTING_PHASES_UNLOCKED || fromAllExercises) {
            enabled = true;
        } else if(position == 0) {
            enabled = true;
        } else {
            // check if previous one is complete
            WorkoutPhase previousWorkoutPhase = items.get(position - 1);
            if(previousWorkoutPhase.isComplete(searchOptions.getCategory())) {
                enabled = true;
            } else {
                // check if this phase has been unlocked
                enabled = DataManager.getSharedInstance(this.context).isUnlockedPhase(searchOptions.getCategory(), items.get(position));
            }
        }

        return enabled;
    }

    @Override
    public void onClick(View v) {
        Integer position = (Integer)v.getTag();

    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }


    public void setItems(List<WorkoutPhase> workoutPhases) {
        this.items = workoutPhases;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list setItems last supplied, so that caller's list changes too.
     */
    public void addItem(WorkoutPhase workoutPhase) {
        this.items.add(workoutPhase);
        notifyDataSetChanged();
    }

}
