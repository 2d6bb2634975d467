/*
 * Lists the days of a workout week and opens the exercise list for the tapped day. The week
 * arrives through the static staticWeek field rather than an extra, and the search options come
 * through the intent. Tapping a row stores the chosen day in the options and forwards them to the
 * next screen.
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
import com.norredex.fitness.activities.adapters.SelectDayAdapter;
import com.norredex.fitness.model.SearchOptions;
import com.norredex.fitness.model.WorkoutDay;
import com.norredex.fitness.model.WorkoutWeek;

public class SelectDayActivity extends BaseNavBarWorkoutPlannerActivity {
    /**
     * Static handoff that must be set before this activity is created. week is assigned only from
     * it, and onResume calls week.getDays().
     */
    public static WorkoutWeek staticWeek;
    private WorkoutWeek week;
    private SelectDayAdapter selectDayAdapter;
    private ListView selectDayList;
    private TextView title;
    private SearchOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_day);

        if (staticWeek != null) {
            week = staticWeek;

        }

        title = findViewById(R.id.Title);

        options = (SearchOptions)getIntent().getSerializableExtra("options");

        selectDayList = findViewById(R.id.SelectDayList);

        // The adapter keeps the options object from onCreate, while this handler uses the field,
        // which onResume replaces from the latest intent.
        selectDayAdapter = new SelectDayAdapter(this, fromAllExercises, options) {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows the adapter reports as disabled ignore taps.
                if (isRowEnabled(position) == false) {
                    return;
                }

                WorkoutDay day = items.get(position);

                Intent intent = new Intent(SelectDayActivity.this, ExerciseDayActivity.class);
                intent.putExtra("day", day);
                intent.putExtra(BaseActivity.FROM_ALL_EXERCISES_KEY, SelectDayActivity.this.fromAllExercises);

                // The day is set on the options before they are serialized into the intent, so the
                // next screen receives it.
                SelectDayActivity.this.options.setDay(day);
                intent.putExtra("options", SelectDayActivity.this.options);
                SelectDayActivity.this.setupIntent(intent);

                SelectDayActivity.this.startActivity(intent);
            }
        };
        selectDayList.setAdapter(selectDayAdapter);
        selectDayList.setOnItemClickListener(selectDayAdapter);
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav2Button;
    }

    @Override
    public String[] getHelpDetails() {
        return new String[] { "Exercise Days List", "exercise_days_list"};
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Stored so that onResume reads the new options.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        options = (SearchOptions)getIntent().getSerializableExtra("options");

        // The day list is reloaded from the week on every resume.
        selectDayAdapter.setItems(week.getDays());
    }
}
