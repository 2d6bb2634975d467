/*
 * Lists the phases of a workout category and, when one is tapped, opens the next screen: a week
 * list, a day list or an exercise list. The category comes from the static staticCategory field.
 * The search options come from the "options" extra. The click handler writes the chosen phase into
 * those options, and for a one-week phase the week too, then forwards them. The adapter is built
 * in onCreate and filled from the category's phases in each onResume.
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
import com.norredex.fitness.activities.adapters.SelectPhaseAdapter;
import com.norredex.fitness.model.SearchOptions;
import com.norredex.fitness.model.WorkoutCategory;
import com.norredex.fitness.model.WorkoutExercise;
import com.norredex.fitness.model.WorkoutPhase;
import com.norredex.fitness.model.WorkoutWeek;
import com.norredex.fitness.utils.UserInterfaceUtils;

import java.io.Serializable;
import java.util.List;

public class SelectPhaseActivity extends BaseNavBarWorkoutPlannerActivity
{
	/**
	 * The category to display.
	 */
	private WorkoutCategory category;


	/**
	 * The category to display.
	 */
	public static WorkoutCategory staticCategory;


	/**
	 * The title to update.
	 */
	private TextView title;

	/**
	 * The list of phases to display.
	 */
	private ListView selectPhaseList;
	
	/**
	 * The adapter for the phases to display.
	 */
	private SelectPhaseAdapter selectPhaseAdapter;

	/**
	 * Search options read in onCreate; each click records the chosen phase, and for a one-week
	 * phase the week, here before sending them on.
	 */
	private SearchOptions options;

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
		return new String[] { "Exercise Phases List", "exercise_phases_list" };
	}


	/**
	 * @see BaseActivity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_phase);
		title = (TextView) findViewById(R.id.Title);
		options = (SearchOptions) getIntent().getSerializableExtra("options");

		// The category is taken only from staticCategory, which the caller assigns before starting
		// this screen; if that is null too, onResume skips filling the list and it stays empty.
		if (category == null)
		{
			category = staticCategory;
		}

		selectPhaseList = (ListView) findViewById(R.id.SelectPhaseList);
		// The adapter is subclassed so its onItemClick can start the next screen, and it is also
		// registered as the list's click listener below.
		selectPhaseAdapter = new SelectPhaseAdapter(this, fromAllExercises, options)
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

				WorkoutPhase phase = items.get(position);
				List<WorkoutExercise> exercises = phase.getExercises();
				// Clears the week that an earlier one-week phase left in the options.
				SelectPhaseActivity.this.options.setWeek(null);

				// A phase with weeks but no exercises of its own leads on to week or day
				// selection. For example, one week opens SelectDayActivity with that week, and
				// three weeks open SelectWeekActivity. A phase with a non-empty exercise list goes
				// straight to ExerciseDayActivity, even if it also has weeks.
				if (!UserInterfaceUtils.isBlank(phase.getWeeks()) && (exercises == null || exercises.isEmpty()))
				{
					if (phase.getWeeks() != null && phase.getWeeks().size() == 1)
					{
						WorkoutWeek week = phase.getWeeks().get(0);
						Intent intent = new Intent(SelectPhaseActivity.this, SelectDayActivity.class);
						intent.putExtra(BaseActivity.FROM_ALL_EXERCISES_KEY, SelectPhaseActivity.this.fromAllExercises);
						// The week is handed over through a static field, not the intent, so it
						// has to be assigned before startActivity.
						SelectDayActivity.staticWeek = week;
						SelectPhaseActivity.this.options.setPhase(phase);
						SelectPhaseActivity.this.options.setWeek(week);
						intent.putExtra("options", SelectPhaseActivity.this.options);
						setupIntent(intent);
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(SelectPhaseActivity.this, SelectWeekActivity.class);
						intent.putExtra(BaseActivity.FROM_ALL_EXERCISES_KEY, SelectPhaseActivity.this.fromAllExercises);
						SelectWeekActivity.staticPhase = phase;
						SelectPhaseActivity.this.options.setPhase(phase);
						intent.putExtra("options", SelectPhaseActivity.this.options);
						setupIntent(intent);
						startActivity(intent);
					}
				}
				else
				{
					// Reached when the phase has exercises of its own or no weeks; the week in
					// options stays cleared.
					Intent intent = new Intent(SelectPhaseActivity.this, ExerciseDayActivity.class);
					intent.putExtra(BaseActivity.FROM_ALL_EXERCISES_KEY, SelectPhaseActivity.this.fromAllExercises);
					intent.putExtra("exercises", (Serializable) exercises);
					SelectPhaseActivity.this.options.setPhase(phase);
					intent.putExtra("options", SelectPhaseActivity.this.options);
					setupIntent(intent);
					startActivity(intent);
				}
			}
		};

		selectPhaseList.setAdapter(selectPhaseAdapter);
		selectPhaseList.setOnItemClickListener(selectPhaseAdapter);
	}
	
	/**
	 * @see BaseActivity#onNewIntent(Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
	}


	/**
	 * @see BaseActivity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		if (category != null)
		{
			selectPhaseAdapter.setItems(category.getPhases());
		}
	}
}
