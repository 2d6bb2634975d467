/*
 * Passes a workout diary date and day index between planner screens as intent extras. It reads
 * them back on each resume and resolves them to a WorkoutEntryDay through DataManager.
 */
package com.norredex.fitness.activities;

import android.content.Intent;

import com.norredex.fitness.model.workoutplanner.WorkoutEntryDay;
import com.norredex.fitness.utils.DataManager;

public class BaseNavBarWorkoutPlannerActivity extends BaseNavBarActivity {

	// Fields
	protected String workoutEntryDate;
	protected int workoutEntryDayIndex;

	// Getters/Setters

	public static void setupIntent(Intent intent, String workoutEntryDate,
				int workoutEntryDayIndex) {
		intent.putExtra("workoutEntryDate", workoutEntryDate);
		intent.putExtra("workoutEntryDayIndex", workoutEntryDayIndex);
	}

	/**
	 * workoutEntryDayIndex must lie within the diary's days list, or List.get throws.
	 */
	public WorkoutEntryDay getDay() {
		DataManager data = DataManager.getSharedInstance(this);
		return data.getOrCreateWorkoutDiary(this, workoutEntryDate)
				.getDays().get(workoutEntryDayIndex);
	}

	// Lifecycle

	@Override
	protected void onResume() {
		super.onResume();

		// Without extras the fields keep their previous values. A missing day key reads as 0
		// through Bundle.getInt.
		if (getIntent().getExtras() != null) {
			this.workoutEntryDate = getIntent().getExtras().getString("workoutEntryDate");
			this.workoutEntryDayIndex = getIntent().getExtras().getInt("workoutEntryDayIndex");
		}
	}

	protected void setupIntent(Intent intent) {
		BaseNavBarWorkoutPlannerActivity.setupIntent(intent,
				this.workoutEntryDate, this.workoutEntryDayIndex);
	}
}
