/*
 * Searches exercises by the text typed in a search box and lists the results. Pressing Enter or
 * the keyboard's search action hides the keyboard and calls search. That logs an analytics event,
 * runs the web request on a new thread and hands the reply back to the UI thread in
 * completeLoadItems. Tapping a result opens ExerciseViewActivity with that exercise, a group built
 * from all results, and the shared searchOptions.
 */
package com.norredex.fitness.activities.fitness;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseActivity;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.activities.adapters.WorkoutSearchAdapter;
import com.norredex.fitness.model.SearchOptions;
import com.norredex.fitness.model.WorkoutCategory;
import com.norredex.fitness.model.WorkoutExercise;
import com.norredex.fitness.model.WorkoutGroup;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkoutSearchActivity extends BaseNavBarActivity implements TextWatcher, View.OnKeyListener, TextView.OnEditorActionListener {

    private EditText searchText;
    private Timer searchTimer;

    private ListView exerciseDayList;
    private TextView emptyView;
	private WorkoutSearchAdapter searchAdapter;

	/**
	 * One options object, passed to the adapter with every result set and to every opened
	 * exercise.
	 */
	private SearchOptions searchOptions = new SearchOptions(new WorkoutCategory(null));

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	/**
	 * Runs on the UI thread. A null response leaves the list as it was; otherwise the list is
	 * replaced by whatever parses. optInt yields 0 when responseCode is absent, so only an
	 * explicit 1 loads items, and any other code shows an empty list. Each exercise is parsed on
	 * its own, so a bad entry is logged and skipped without losing the rest.
	 */
	private void completeLoadItems(JSONObject response) {

		hideProgress();

        // Set only once a search completes, so the empty view shows nothing before the first
        // search.
        emptyView.setText("There were no workouts that matched your search.");

		if (response != null) {

			List<WorkoutExercise> exercises = new ArrayList<WorkoutExercise>();

			int responseCode = response.optInt("responseCode");
			if (responseCode == 1) {

				JSONArray jsonArray = response.optJSONArray("exercises");
				for (int i = 0; i < jsonArray.length(); i++) {

					try {

						JSONObject exerciseJson = jsonArray.getJSONObject(i);
						WorkoutExercise exercise = new WorkoutExercise(exerciseJson);
						exercises.add(exercise);

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}

			searchAdapter.setItems(exercises, searchOptions);
		}
	}

	/**
	 * Shows progress and logs the query with search type workouts, then calls WebService off the
	 * UI thread. The result comes back through runOnUiThread because completeLoadItems updates
	 * views.
	 */
	private void loadItems() {
		showProgress("Loading...");

		Map<String, Object> parameters = new HashMap<String,Object>();
		parameters.put("af_search_string", searchText.getText().toString());
		parameters.put("af_search_type", "workouts");
		UserInterfaceUtils.logAppsFlyer(this, "af_search", parameters);

		new Thread(new Runnable() {
			public void run() {

				final JSONObject response = WebService.getInstance().searchExercises(WorkoutSearchActivity.this, searchText.getText().toString());

				runOnUiThread(new Runnable() {
					public void run() {

						completeLoadItems(response);
					}
				});
			}
		}).start();
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav2Button;
    }

    @Override
    public String[] getHelpDetails() {
        return new String[]{"All Workouts", "all_workouts"};
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_search);

		exerciseDayList = findViewById(R.id.ExerciseDayList);

        emptyView = findViewById(R.id.emptyElement);
        emptyView.setText("");
        exerciseDayList.setEmptyView(emptyView);

		searchAdapter = new WorkoutSearchAdapter(this) {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// Positions map straight to items because this list has no header.
				WorkoutExercise exercise = this.items.get(arg2);

				Intent intent = new Intent(WorkoutSearchActivity.this, ExerciseViewActivity.class);
				intent.putExtra(BaseActivity.FROM_ALL_EXERCISES_KEY, WorkoutSearchActivity.this.fromAllExercises);
				// The group bundles the tapped exercise with the full result list.
				intent.putExtra("exerciseGroup", new WorkoutGroup(exercise, this.items));
				intent.putExtra("exercise", exercise);
				intent.putExtra("options", searchOptions);
				startActivity(intent);
			}
		};

		exerciseDayList.setAdapter(searchAdapter);
		exerciseDayList.setOnItemClickListener(searchAdapter);

		searchText = findViewById(R.id.WorkoutSearchEditText);
		searchText.addTextChangedListener(this);

		// Focuses the box and asks for the soft keyboard so typing can start at once.
		searchText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);

		searchText.setOnKeyListener(this);
		searchText.setOnEditorActionListener(this);
    }

	/**
	 * Key events other than key-down return false and are not consumed. The search, done and plain
	 * Enter (IME_NULL) actions run a search, and any other action id is consumed without one.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN){
            return false;
        }

		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {

            InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);

            v.clearFocus();

			search();
		}

		return true;
	}

	/**
	 * Enter hides the keyboard, drops focus and runs a search; any other key returns false, so the
	 * EditText still handles it.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// Only the key-down searches; the key-up of the same press is consumed alone.
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}

            InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);

            v.clearFocus();

			search();
			return true;
		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the current results on return without making a new request.
		searchAdapter.notifyDataSetChanged();
	}

    /**
     * Single entry point for both the key and editor-action paths.
     */
    private void search() {

        loadItems();
    }

    @Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}
}
