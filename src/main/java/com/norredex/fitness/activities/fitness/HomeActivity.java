package com.norredex.fitness.activities.fitness;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseActivity;
import com.norredex.fitness.activities.BaseNavBarWorkoutPlannerActivity;
import com.norredex.fitness.activities.adapters.HomeAdapter;
import com.norredex.fitness.model.Goal;
import com.norredex.fitness.model.SearchOptions;
import com.norredex.fitness.model.WorkoutCategory;
import com.norredex.fitness.model.WorkoutExercise;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.StorageUtils;
import com.norredex.fitness.utils.UserInterfaceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * "Your Plan": the workout categories that match the user's goal, as banner rows. A tap opens the
 * category; the planner extras are passed on so a workout can be added to the planner.
 */
public class HomeActivity extends BaseNavBarWorkoutPlannerActivity {

	//flags set from other screens to customize what happens on resuming
	public static boolean SHOW_POPUP = false;
	public static boolean SHOW_WORKOUT_PLANNER = false;

	//item set from other activities that should be loaded when resumed
	public static WorkoutCategory CATEGORY_TO_SHOW = null;

	protected boolean homeOnly;
	protected HomeAdapter homeAdapter;
	protected View backButton;

	@Override
	protected ImageButton getButtonToHighlight() {
		return nav2Button;
	}

	protected int getLayoutFile() {
		return R.layout.activity_home;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutFile());

		backButton = findViewById(R.id.BackButton);
		ListView homeList = (ListView) findViewById(R.id.HomeList);
		homeAdapter = new HomeAdapter(this) {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showCategory(items.get(position));
			}
		};
		homeList.setAdapter(homeAdapter);
		homeList.setOnItemClickListener(homeAdapter);
		setAdapterItems(DataManager.getSharedInstance(this).getWorkouts());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Back only leads somewhere when the planner opened this screen.
		backButton.setVisibility(workoutEntryDate != null ? View.VISIBLE : View.GONE);
		// completed markers may have changed while away
		homeAdapter.notifyDataSetChanged();

		if (SHOW_WORKOUT_PLANNER) {
			// cleared first so that returning here does not open the planner again
			SHOW_WORKOUT_PLANNER = false;
			startActivity(new Intent(this, WorkoutPlannerActivity.class));
		} else if (CATEGORY_TO_SHOW != null) {
			WorkoutCategory category = CATEGORY_TO_SHOW;
			CATEGORY_TO_SHOW = null;
			showCategory(category);
		}
	}

	/**
	 * Keeps the categories that hold the profile's goal or the 'all' goal, or every category when
	 * the profile's goal matches none of the goals.
	 */
	protected void setAdapterItems(List<WorkoutCategory> workouts) {
		String fitnessGoal = null;
		String allGoal = null;
		List<Goal> goals = DataManager.getSharedInstance(this).getGoals();
		if (goals != null) {
			for (Goal goal : goals) {
				if (MyApplication.user != null && MyApplication.user.getFitnessGoal() != null
						&& MyApplication.user.getFitnessGoal().equals(goal.getProfileName())) {
					fitnessGoal = goal.getId();
				}
				if (goal.getName() != null && goal.getName().trim().toLowerCase().equals("all")) {
					allGoal = goal.getId();
				}
			}
		}

		List<WorkoutCategory> visibleCategories = new ArrayList<WorkoutCategory>();
		for (WorkoutCategory category : workouts) {
			List<String> goalIds = category.getGoalIds();
			if (fitnessGoal == null || (goalIds != null && (goalIds.contains(fitnessGoal) || (allGoal != null && goalIds.contains(allGoal))))) {
				visibleCategories.add(category);
			}
		}
		homeAdapter.setItems(visibleCategories);
	}

	/**
	 * Opens the phase selection, or the exercise list when the category has no phases or its own
	 * exercises.
	 */
	protected void showCategory(WorkoutCategory category) {
		List<WorkoutExercise> exercises = category.getExercises();
		Intent intent;
		if (!UserInterfaceUtils.isBlank(category.getPhases()) && (exercises == null || exercises.isEmpty())) {
			intent = new Intent(this, SelectPhaseActivity.class);
			// a filtered copy, so the listed category keeps its gym phases
			if (homeOnly) {
				StorageUtils.storeObjectOnThisThread(this, category, "tempCategory");
				category = (WorkoutCategory) StorageUtils.retrieveObject(this, "tempCategory");
				category.filter(true);
			}
			SelectPhaseActivity.staticCategory = category;
		} else {
			intent = new Intent(this, ExerciseDayActivity.class);
		}
		intent.putExtra("options", new SearchOptions(category));
		// the phase, week and day screens read this to leave every phase open in All Workouts
		intent.putExtra(BaseActivity.FROM_ALL_EXERCISES_KEY, this instanceof AllExercisesActivity);
		setupIntent(intent);
		startActivity(intent);
	}
}
