/*
 * Shows the workout catalogue filtered by an All, Home and Gym toggle. selectFilter highlights the
 * tapped button, sets homeOnly from it and reloads DataManager's workouts through setAdapterItems.
 * setAdapterItems keeps only workouts with no goal ids and, when homeOnly is set, only those that
 * do not need gym equipment. onCreate selects All first. The search button opens
 * WorkoutSearchActivity and is hidden while a planner date is set.
 */
package com.norredex.fitness.activities.fitness;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.model.WorkoutCategory;
import com.norredex.fitness.utils.DataManager;

import java.util.ArrayList;
import java.util.List;

public class AllExercisesActivity extends HomeActivity {

    private View searchButton;
    private TextView allButton;
    private TextView homeButton;
    private TextView gymButton;

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav2Button;
    }

    @Override
    public String[] getHelpDetails() {
        String[] details = new String[2];
        details[0] = "All Workouts";
        details[1] = "all_workouts";

        return details;
    }

    @Override
    protected int getLayoutFile() {
        return R.layout.activity_all_exercises;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchButton = findViewById(R.id.SearchButton);
        allButton = (TextView) findViewById(R.id.AllExercisesAllButton);
        homeButton = (TextView) findViewById(R.id.AllExercisesHomeButton);
        gymButton = (TextView) findViewById(R.id.AllExercisesGymButton);
        // This call must come after the three buttons are looked up, because selectFilter reads
        // each of them.
        selectFilter(allButton);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Search is offered only when workoutEntryDate is null.
        searchButton.setVisibility(workoutEntryDate == null ? View.VISIBLE : View.GONE);
        backButton.setVisibility(View.VISIBLE);
    }

    public void selectFilter(View view) {
        // The selected button gets white text and the others get the red accent colour.
        allButton.setTextColor(view == allButton ? Color.WHITE : getResources().getColor(R.color.color_courtney_red));
        allButton.setSelected(view == allButton);

        homeButton.setTextColor(view == homeButton ? Color.WHITE : getResources().getColor(R.color.color_courtney_red));
        homeButton.setSelected(view == homeButton);

        gymButton.setTextColor(view == gymButton ? Color.WHITE : getResources().getColor(R.color.color_courtney_red));
        gymButton.setSelected(view == gymButton);

        // Only Home restricts the list; Gym and All both leave homeOnly false, so they show the
        // same workouts.
        homeOnly = homeButton.isSelected();

        setAdapterItems(DataManager.getSharedInstance(this).getWorkouts());
    }

    @Override
    protected void setAdapterItems(List<WorkoutCategory> workouts) {
        List<WorkoutCategory> filteredWorkouts = new ArrayList<>();

        for (WorkoutCategory workout : workouts) {
            // Workouts tied to goals are left out. For example, with Home selected, a workout with
            // no goal ids that requires gym equipment is dropped.
            if ((workout.getGoalIds() == null || workout.getGoalIds().isEmpty()) && (!homeOnly || !workout.isRequiresGymEquipment() )) {
                filteredWorkouts.add(workout);
            }
        }

        WorkoutCategory howToCategory = new WorkoutCategory();
        howToCategory.setId("howto");
        howToCategory.setName("HOW TO VIDEOS");

        homeAdapter.setItems(filteredWorkouts);

    }

    public void showSearch(View view) {
        startActivity(new Intent(this, WorkoutSearchActivity.class));
    }
}
