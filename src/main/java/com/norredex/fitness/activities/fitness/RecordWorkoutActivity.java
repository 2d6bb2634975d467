/*
 * Steps through the exercises of a workout group, letting the user enter one record per exercise
 * and storing each under an id produced by the search options. The group, options and exercise
 * come from intent extras read on every resume, while exerciseIndex is held by the instance. done
 * saves the current record and moves to the next exercise. skip adds blank records for every
 * exercise that has none. Both end on the completion screen.
 */
package com.norredex.fitness.activities.fitness;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseActivity;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.activities.adapters.RecordWorkoutAdapter;
import com.norredex.fitness.model.SearchOptions;
import com.norredex.fitness.model.WorkoutExercise;
import com.norredex.fitness.model.WorkoutGroup;
import com.norredex.fitness.model.WorkoutRecord;
import com.norredex.fitness.utils.AchievementManager;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;

public class RecordWorkoutActivity extends BaseNavBarActivity {
    /**
     * Position within exerciseGroup.exercises. onResume does not reset it, so returning to this
     * screen keeps the current exercise.
     */
    int exerciseIndex = 0;
    private ListView recordWorkoutList;
    private RecordWorkoutAdapter recordWorkoutAdapter;
    private TextView subTitle;
    private WorkoutExercise exercise;
    private WorkoutGroup exerciseGroup;
    private SearchOptions options;
    /**
     * The exercise whose record the adapter holds. A resume that finds it again keeps the entries
     * typed but not yet saved.
     */
    private WorkoutExercise shownExercise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record_workout);

        subTitle = findViewById(R.id.RecordWorkoutSubTitle);

        recordWorkoutList = findViewById(R.id.RecordWorkoutList);
        recordWorkoutList.setItemsCanFocus(true);

        recordWorkoutAdapter = new RecordWorkoutAdapter(this);
        recordWorkoutList.setAdapter(recordWorkoutAdapter);
        recordWorkoutList.setOnItemClickListener(recordWorkoutAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes the next onResume read the new extras.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        exercise = (WorkoutExercise)getIntent().getSerializableExtra("exercise");
        exerciseGroup = (WorkoutGroup)getIntent().getSerializableExtra("exerciseGroup");
        options = (SearchOptions)getIntent().getSerializableExtra("options");

        // setupExercise needs exerciseGroup and options from the extras and throws if either is
        // missing.
        setupExercise();

        String categoryId = null;
        String phaseId = null;

        if (options != null) {
            if (options.getCategory() != null) {
                categoryId = options.getCategory().getId();
            }

            if (options.getPhase() != null) {
                phaseId = options.getPhase().getId();
            }

            // The week-complete events fire on every resume while the week reports itself complete
            // for the chosen category and phase.
            if (options.getWeek() != null && options.getWeek().isComplete(options.getCategory(), options.getPhase())) {
                UserInterfaceUtils.logAppsFlyer(this, "af_week_complete", "af_week", options.getWeek().getId());
                HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe25585202_complete_week", "complete_week", "add_week_id", options.getWeek().getId());
            }
        }

        // The achievement check is scoped to the category and phase ids, which stay null when
        // options lacks them.
        AchievementManager.getSharedInstance(this).checkAndShow(this, new String[]{"3", "2", "1"}, categoryId, phaseId, true);
    }

    private void setupExercise() {
        // Replaces any exercise read from the intent with the one at exerciseIndex.
        exercise = exerciseGroup.exercises.get(exerciseIndex);
        if (exercise == shownExercise) {
            return;
        }
        shownExercise = exercise;

        WorkoutRecord record = DataManager.getSharedInstance(this).getWorkoutRecord(options.getWorkoutRecordId(exercise));

        // The adapter receives deepCopy() of a stored record if one exists, otherwise a new record
        // built from the exercise's set count.
        if (record != null) {
            recordWorkoutAdapter.setWorkoutRecord(record.deepCopy(), exercise);
        }
        else {
            recordWorkoutAdapter.setWorkoutRecord(new WorkoutRecord(exercise.getSets()), exercise);
        }

        subTitle.setText(exercise.getName());
    }

    public void skip(View view) {
        // Blank records are added only where none exists, so records already saved, including
        // those saved by done, are kept. Entries in the adapter for the current exercise are not
        // saved here.
        for (WorkoutExercise curExercise : exerciseGroup.exercises) {
            if (DataManager.getSharedInstance(this).getWorkoutRecord(options.getWorkoutRecordId(curExercise)) == null) {
                DataManager.getSharedInstance(this).addWorkoutRecord(this, new WorkoutRecord(curExercise.getSets()), options.getWorkoutRecordId(curExercise));
            }
        }

        goToCompleted();
    }

    public void done(View view) {
        DataManager.getSharedInstance(this).addWorkoutRecord(this, recordWorkoutAdapter.getWorkoutRecord(), options.getWorkoutRecordId(exercise));

        // With three exercises, index 0 and index 1 advance to the next exercise. Index 2 equals
        // size minus 1, so the group is finished.
        if (exerciseIndex < exerciseGroup.exercises.size() - 1) {
            exerciseIndex++;

            setupExercise();
        }
        else {
            goToCompleted();
        }
    }

    private void goToCompleted() {
        Intent intent = new Intent(RecordWorkoutActivity.this, ExerciseCompleteActivity.class);
        intent.putExtra(BaseActivity.FROM_ALL_EXERCISES_KEY, fromAllExercises);
        intent.putExtra("options", options);
        intent.putExtra("exercise", exercise);
        startActivity(intent);
        // finish() removes this screen, so pressing back does not return to the completed group.
        finish();
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return fromAllExercises ? nav2Button : nav2Button;
    }
}
