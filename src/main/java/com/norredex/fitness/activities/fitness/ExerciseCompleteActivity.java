/*
 * Shows the completion message for the exercise passed in the "exercise" extra. When the activity
 * is created, it also runs achievement checks for the category and phase in the "options" extra.
 * continueExercise sets the static flag ExerciseViewActivity.FINISH_ON_RESUME and then finishes.
 */
package com.norredex.fitness.activities.fitness;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.SearchOptions;
import com.norredex.fitness.model.WorkoutExercise;
import com.norredex.fitness.utils.AchievementManager;

public class ExerciseCompleteActivity extends BaseNavBarActivity {

    private TextView title;

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav2Button;
    }

    @Override
    public String[] getHelpDetails() {
        String[] details = new String[2];
        details[0] = "Workout Complete Screen";
        details[1] = "workout_complete";

        return details;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_complete);

        title = (TextView) findViewById(R.id.ExerciseCompleteTextView);

        // Both ways here come once the group's last record is stored, so the achievements it
        // earns in the category and phase are checked now.
        SearchOptions options = (SearchOptions) getIntent().getSerializableExtra("options");
        if (options != null) {
            // A missing category or phase passes null for that id, so the check still runs with
            // the ids that are present.
            AchievementManager.getSharedInstance(this).checkAndShow(this, new String[]{"3", "2", "1"},
                    options.getCategory() != null ? options.getCategory().getId() : null,
                    options.getPhase() != null ? options.getPhase().getId() : null, true);
        }
    }

    public void continueExercise(View view) {
        ExerciseViewActivity.FINISH_ON_RESUME = true;
        finish();
    }

    protected void onResume() {
        super.onResume();

        WorkoutExercise exercise = (WorkoutExercise) getIntent().getSerializableExtra("exercise");
        // The title is built from the launching intent on each resume; for example, "Squat"
        // becomes "SQUAT COMPLETED!".
        title.setText((exercise.getName() + " COMPLETED!").toUpperCase());
    }
}
