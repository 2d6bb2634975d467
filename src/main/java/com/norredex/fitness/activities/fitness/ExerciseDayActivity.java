/*
 * Shows the exercises of one workout day, chosen by the SearchOptions in the "options" extra,
 * along with a horizontal strip of the equipment they use. On each resume the list is cleared, and
 * loadItems fetches exercise details from WebService on a background thread. completeLoadItems
 * then runs on the UI thread, parses the exercises, fills the adapter and rebuilds the equipment
 * strip. Tapping a row opens ExerciseViewActivity with a WorkoutGroup built from all the items.
 * When a planner date is set, addToWorkoutPlanner stores the options as an entry in that day and
 * returns to HomeActivity.
 */
package com.norredex.fitness.activities.fitness;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseActivity;
import com.norredex.fitness.activities.BaseNavBarWorkoutPlannerActivity;
import com.norredex.fitness.activities.adapters.EquipmentAdapter;
import com.norredex.fitness.activities.adapters.ExerciseDayAdapter;
import com.norredex.fitness.model.Equipment;
import com.norredex.fitness.model.SearchOptions;
import com.norredex.fitness.model.WorkoutExercise;
import com.norredex.fitness.model.WorkoutGroup;
import com.norredex.fitness.model.workoutplanner.WorkoutEntryDay;
import com.norredex.fitness.model.workoutplanner.WorkoutEntryItem;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseDayActivity extends BaseNavBarWorkoutPlannerActivity {

    private ListView exerciseDayList;
    private TextView title;
    private ExerciseDayAdapter exerciseDayAdapter;
    private SearchOptions options;
    private View equipmentContainer;
    private RecyclerView equipmentRecyclerView;
    private EquipmentAdapter equipmentAdapter;
    private View addToWorkoutPlanner;

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav2Button;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_day);

        exerciseDayList = (ListView) findViewById(R.id.ExerciseDayList);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.header_exercise_day, null);
        // The header takes list position 0, which is why the click handler below subtracts one
        // from the position.
        exerciseDayList.addHeaderView(view);

        title = (TextView) findViewById(R.id.Title);
        addToWorkoutPlanner = findViewById(R.id.ExerciseDayAddToWorkout);
        exerciseDayAdapter = new ExerciseDayAdapter(this) {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is offset by the list header
                if (position == 0) return;
                WorkoutExercise workoutExercise = items.get(position-1);
                Intent intent = new Intent(ExerciseDayActivity.this, ExerciseViewActivity.class);
                intent.putExtra(BaseActivity.FROM_ALL_EXERCISES_KEY, fromAllExercises);
                // The group is built from the tapped exercise together with the whole day's list.
                WorkoutGroup group = new WorkoutGroup(workoutExercise, items);
                intent.putExtra("exerciseGroup", group);
                // The group's current exercise is sent when currentExercise is within range;
                // otherwise the tapped exercise is sent.
                intent.putExtra("exercise", group.exercises.size() > group.currentExercise ? group.exercises.get(group.currentExercise) : workoutExercise);
                intent.putExtra("options", options);
                startActivity(intent);
            }
        };
        exerciseDayList.setAdapter(exerciseDayAdapter);
        // The same object is both adapter and click listener, so the onItemClick override above
        // handles row taps.
        exerciseDayList.setOnItemClickListener(exerciseDayAdapter);

        equipmentContainer = findViewById(R.id.ExerciseDayEquipmentContainer);
        equipmentRecyclerView = (RecyclerView) findViewById(R.id.ExerciseDayEquipmentRecyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        equipmentRecyclerView.setLayoutManager(mLayoutManager);

        equipmentAdapter = new EquipmentAdapter(this, new ArrayList<Equipment>());
        // Light titles on the screen's dark background.
        equipmentAdapter.titleColor = Color.WHITE;
        equipmentRecyclerView.setAdapter(equipmentAdapter);

        // The adapter holds no items yet, so no equipment ids are collected here; the strip is
        // rebuilt after loading.
        setupEquipment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The stored intent is replaced so that onResume reads the new "options" extra instead of
        // the one the activity started with.
        setIntent(intent);
    }

    protected void onResume() {
        super.onResume();

        options = (SearchOptions) getIntent().getSerializableExtra("options");
        // The list is cleared first so the previous day's rows do not stay visible while the new
        // request runs.
        exerciseDayAdapter.setItems(new ArrayList<WorkoutExercise>(), options);
        addToWorkoutPlanner.setVisibility(workoutEntryDate != null ? View.VISIBLE : View.GONE);
        loadItems();
    }

    private void loadItems() {
        showProgress("Loading...");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread, and its result may be null.
                final JSONObject result = WebService.getInstance().getExerciseDetails(ExerciseDayActivity.this, options);

                // The adapter and views may only be touched on the UI thread, so the result is
                // handed back there.
                ExerciseDayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeLoadItems(result);
                    }
                });
            }
        });

        thread.start();
    }

    private void completeLoadItems(JSONObject result) {
        hideProgress();
        // A null result only hides the progress and leaves the list empty, as it was cleared in
        // onResume.
        if (result != null) {
            List<WorkoutExercise> list = new ArrayList<>();

            // Only responseCode 1 is read as success; any other code produces an empty list, which
            // still replaces the adapter's contents.
            if (result.optInt("responseCode") == 1) {
                JSONArray jsonArray = result.optJSONArray("exercises");
                for (int index = 0; index < jsonArray.length(); index++) {
                    try {
                        JSONObject json = jsonArray.getJSONObject(index);
                        WorkoutExercise workout = new WorkoutExercise(json);
                        list.add(workout);
                    }
                    catch (Exception e) { e.printStackTrace(); }

                }
            }

            exerciseDayAdapter.setItems(list, options);
            setupEquipment();
        }
    }

    /**
     * Collects distinct equipment ids across all loaded exercises in first-seen order; for
     * example, exercises with [a, b] and [b, c] give [a, b, c].
     */
    private void setupEquipment() {
        List<String> ids = new ArrayList<>();
        for (WorkoutExercise exercise : exerciseDayAdapter.items) {
            for (String eid : exercise.getEquipmentIds()) {
                if (!ids.contains(eid)) {
                    ids.add(eid);
                }
            }
        }

        List<Equipment> equipment = DataManager.getSharedInstance(this).getEquipmentByIds(ids);
        // The whole equipment section is hidden when DataManager finds no equipment for the ids.
        equipmentContainer.setVisibility(equipment.isEmpty() ? View.GONE : View.VISIBLE);
        equipmentAdapter.setEquipment(equipment);
    }


    public void addToWorkoutPlanner(View view) {
        WorkoutEntryItem item = new WorkoutEntryItem();
        item.setSearchOptions(options);

        // The entry goes into the day at workoutEntryDayIndex of the diary for workoutEntryDate,
        // and then all diaries are saved.
        WorkoutEntryDay planEntryDay = DataManager.getSharedInstance(this).getOrCreateWorkoutDiary(this, workoutEntryDate).getDays().get(workoutEntryDayIndex);
        planEntryDay.getEntries().add(item);
        DataManager.getSharedInstance(this).saveWorkoutDiaries(this);

        // Analytics events
        Map<String, Object> afEventValues = new HashMap<>();
        // The same combined id is reported to both analytics calls.
        afEventValues.put("af_workout_content", options.getCombinedId());
        UserInterfaceUtils.logAppsFlyer(this, "af_add_workout_planner", afEventValues);
        HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe25585202_add_workout_planner", "add_workout_planner", "workout_id", options.getCombinedId());


        // The static flag is set before the stack is cleared and HomeActivity is started again.
        HomeActivity.SHOW_WORKOUT_PLANNER = true;
        clearStackAndShowIntent(new Intent(this, HomeActivity.class));
    }
}
