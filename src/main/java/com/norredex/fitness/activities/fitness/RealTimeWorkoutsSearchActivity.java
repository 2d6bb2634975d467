/*
 * Filters the inherited workout list as the user types into a search field, showing every workout
 * until the text reaches two characters. Each edit restarts a 500 ms timer. When the timer fires,
 * the search runs on the UI thread, scores each workout name against the query and pushes the
 * ranked matches into the inherited adapter.
 */
package com.norredex.fitness.activities.fitness;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageButton;

import com.norredex.fitness.R;
import com.norredex.fitness.model.RealTimeWorkout;
import com.norredex.fitness.utils.StringScore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RealTimeWorkoutsSearchActivity extends RealTimeWorkoutsActivity implements TextWatcher {
    private EditText searchText;
    private Timer searchTimer;

    /**
     * Pairs a workout with its match score so the results can be sorted by score.
     */
    private class WorkoutScore {
        public double score;
        public RealTimeWorkout workout;

        public WorkoutScore(double score, RealTimeWorkout workout) {
            this.score = score;
            this.workout = workout;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchText = findViewById(R.id.ChooseFoodSearchText);
        searchText.addTextChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A search still waiting on its timer is dropped with the screen.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_real_time_workouts_search;
    }

    @Override
    protected void onResume() {
        super.onResume();

        titleTextView.setText("Search for workouts");

        // Rerunning the search on resume makes the list reflect whatever text is already in the
        // field.
        search();
    }

    /**
     * A workout is kept when its score exceeds 0.5 or its name contains the query
     * case-insensitively. For example, a query of "ab" keeps "Abs Blast" even with a low score.
     * The kept items are then sorted by descending score.
     */
    private void fuzzySearch(String query) {
        List<RealTimeWorkout> list = new ArrayList<>();
        list.addAll(unfilteredWorkouts);

        List<WorkoutScore> scores = new ArrayList<>();
        for (RealTimeWorkout workout : list) {
            double score = StringScore.scorePhrase(workout.getName(), query, 0.5, true);

            if (score > 0.5 || (workout.getName() != null && workout.getName().toLowerCase().contains(query.toLowerCase()))) {
                scores.add(new WorkoutScore(score, workout));
            }
        }

        List<RealTimeWorkout> resultList = new ArrayList<>();

        // Collections.sort is stable, so workouts with equal scores keep their order from
        // unfilteredWorkouts.
        Collections.sort(scores, new Comparator<WorkoutScore>() {
            @Override
            public int compare(WorkoutScore o1, WorkoutScore o2) {
                return Double.compare(o2.score, o1.score);
            }
        });

        for (WorkoutScore score : scores) {
            resultList.add(score.workout);
        }

        workoutsAdapter.setWorkouts(resultList);
    }

    /**
     * A new list (another category, the favourites or the downloads) is filtered by the search
     * text too.
     */
    @Override
    protected void showWorkouts(List<RealTimeWorkout> workouts) {
        search();
    }

    /**
     * A later page joins the list the search filters, so the results are filtered again.
     */
    @Override
    protected void showMoreWorkouts(List<RealTimeWorkout> newItems) {
        search();
    }

    private void search() {
        // Text shorter than two characters, including an empty field, restores the full list.
        if (searchText.getText().toString().length() < 2) {
            workoutsAdapter.setWorkouts(unfilteredWorkouts);
        }
        else {
            fuzzySearch(searchText.getText().toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Cancelling the earlier timer drops its pending search, so only an edit followed by 500
        // ms without another edit triggers a search.
        if (searchTimer != null) {
            searchTimer.cancel();
        }

        searchTimer = new Timer();

        TimerTask searchTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so the search and adapter update are
                // posted to the UI thread.
                RealTimeWorkoutsSearchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        search();
                    }
                });
            }
        };

        searchTimer.schedule(searchTask, 500);
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav2Button;
    }
}
