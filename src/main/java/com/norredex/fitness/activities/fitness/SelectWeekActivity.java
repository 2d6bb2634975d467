/*
 * Lists the weeks of one workout phase and, on a tap, opens either the day list for that week or
 * the week's exercise list. The phase arrives through the static staticPhase field, and the search
 * options arrive as the "options" extra. Each click records the chosen week in the options and
 * forwards them with the intent. onResume rereads the options and refills the list from the
 * phase's weeks each time the screen returns.
 */
package com.norredex.fitness.activities.fitness;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseActivity;
import com.norredex.fitness.activities.BaseNavBarWorkoutPlannerActivity;
import com.norredex.fitness.activities.adapters.SelectWeekAdapter;
import com.norredex.fitness.model.SearchOptions;
import com.norredex.fitness.model.WorkoutExercise;
import com.norredex.fitness.model.WorkoutPhase;
import com.norredex.fitness.model.WorkoutWeek;
import com.norredex.fitness.utils.UserInterfaceUtils;

import java.io.Serializable;
import java.util.List;

public class SelectWeekActivity extends BaseNavBarWorkoutPlannerActivity
{
	/**
	 * The phase to display.
	 */
	private WorkoutPhase phase;

	/**
	 * Options from the "options" extra; SelectPhaseActivity has already set the phase in them, and
	 * each click here adds the chosen week.
	 */
	private SearchOptions options;


	/**
	 * The phase to display.
	 */
	public static WorkoutPhase staticPhase;


	/**
	 * The title to update.
	 */
	private TextView title;

	/**
	 * The list of weeks to display.
	 */
	private ListView selectWeekList;
	
	/**
	 * The adapter for the weeks to display.
	 */
	private SelectWeekAdapter selectWeekAdapter;


	/**
	 * @see BaseNavBarWorkoutPlannerActivity#getButtonToHighlight()
	 */
	@Override
	protected ImageButton getButtonToHighlight()
	{
		return fromAllExercises ? nav2Button : nav2Button;
	}


	/**
	 * @see BaseActivity#getHelpDetails()
	 */
	@Override
	public String[] getHelpDetails()
	{
		return new String[] { "Exercise Weeks List", "exercise_weeks_list" };
	}


	/**
	 * @see BaseActivity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_week);

		// phase is assigned only from staticPhase, set by the caller before starting this screen;
		// onResume reads its weeks, so it has to be non-null by then.
		if (staticPhase != null)
		{
			phase = staticPhase;
		}

		title = (TextView) findViewById(R.id.Title);
		options = (SearchOptions) getIntent().getSerializableExtra("options");

		selectWeekList = (ListView) findViewById(R.id.SelectWeekList);
		selectWeekAdapter = new SelectWeekAdapter(this, fromAllExercises, options)
		{
			/**
			 * @see AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int, long)
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
			{
				if (!isRowEnabled(position))
				{
					return;
				}

				WorkoutWeek week = items.get(position);
				List<WorkoutExercise> exercises = week.getExercises();

				// A week with days but no exercises of its own opens SelectDayActivity. Otherwise
				// its exercises go straight to ExerciseDayActivity; for example, a week with days
				// and two exercises opens the exercise list.
				if (!UserInterfaceUtils.isBlank(week.getDays()) && (exercises == null || exercises.isEmpty()))
				{
					Intent intent = new Intent(SelectWeekActivity.this, SelectDayActivity.class);
					// The week is handed over through a static field, not the intent, so it is set
					// before startActivity.
					SelectDayActivity.staticWeek = week;
					intent.putExtra(BaseActivity.FROM_ALL_EXERCISES_KEY, SelectWeekActivity.this.fromAllExercises);
					SelectWeekActivity.this.options.setWeek(week);
					intent.putExtra("options", SelectWeekActivity.this.options);
					setupIntent(intent);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(SelectWeekActivity.this, ExerciseDayActivity.class);
					intent.putExtra("exercises", (Serializable) exercises);
					intent.putExtra(BaseActivity.FROM_ALL_EXERCISES_KEY, SelectWeekActivity.this.fromAllExercises);
					SelectWeekActivity.this.options.setWeek(week);
					intent.putExtra("options", SelectWeekActivity.this.options);
					setupIntent(intent);
					startActivity(intent);
				}
			}
		};

		selectWeekList.setAdapter(selectWeekAdapter);
		selectWeekList.setOnItemClickListener(selectWeekAdapter);
	}
	
	/**
	 * @see BaseActivity#onNewIntent(Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replacing the stored intent matters because onResume reads the options from getIntent,
		// so options from a newer intent take effect.
		setIntent(intent);
	}


	/**
	 * @see BaseActivity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// Reread on every resume, so a click sends the options of the latest intent rather than
		// those captured in onCreate.
		options = (SearchOptions) getIntent().getSerializableExtra("options");
		selectWeekAdapter.setItems(phase.getWeeks());
	}
}
