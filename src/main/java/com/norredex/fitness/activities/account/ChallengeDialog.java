/*
 * Presents a full-screen challenge with an image, text, a skip button and an action button, and
 * limits it to one showing per day. Building the dialog records the current day plus the challenge
 * id, and shouldShow refuses while that pair matches. The action button routes on buttonAction.
 * Some actions set a static selection on a target activity and call showNav at once. The
 * realtime_workout and workout_category actions first fetch on a background thread behind the
 * loading view, then finish on the UI thread in the matching complete method.
 */
package com.norredex.fitness.activities.account;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.activities.fitness.HomeActivity;
import com.norredex.fitness.activities.fitness.RealTimeWorkoutsActivity;
import com.norredex.fitness.activities.nutrition.RecipesAndFoodActivity;
import com.norredex.fitness.model.Challenge;
import com.norredex.fitness.model.IDNameObject;
import com.norredex.fitness.model.RealTimeWorkout;
import com.norredex.fitness.model.WorkoutCategory;
import com.norredex.fitness.utils.StorageUtils;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChallengeDialog extends Dialog implements android.view.View.OnClickListener {

	public BaseNavBarActivity activity;
	public Dialog d;

	public Button skipButton;
	public Button viewButton;
	public TextView title;
	public TextView textView;
	public ImageView imageView;

	public static String LAST_VIEWED_ID = "LastChallengeLastViewedId";
	public static String TRACKING_KEY = "LastChallengeTracking";

	/**
	 * A day-level pattern: combined with an id, it forms a key that changes once per calendar day,
	 * so the daily limit resets each new day.
	 */
	public static SimpleDateFormat dateFormatter = UserInterfaceUtils.getSimpleDateFormat("dd-MM-yyyy");

	private Challenge challenge;

	public ChallengeDialog(BaseNavBarActivity activity, Challenge challenge) {
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.challenge = challenge;
		this.activity = activity;

		// Marks the challenge as shown today as soon as the dialog is constructed, whether or not
		// it is displayed or acted on.
		StorageUtils.storeObject(activity, dateFormatter.format(new Date()) + challenge.id, TRACKING_KEY);
	}

	public static boolean shouldShow(Context context, Challenge challenge){
		String lastViewed = (String)StorageUtils.retrieveObject(context, LAST_VIEWED_ID);
		if(lastViewed != null && lastViewed.equals(challenge.id)){
		}

		// For id 42 the key is the formatted day followed by 42; if the stored key is the same
		// string, the dialog was already built today. A new day or a different id gives a new key,
		// and a missing stored value cannot match because the key always holds the day.
		String key = dateFormatter.format(new Date()) + challenge.id;
		String previousKey = (String)StorageUtils.retrieveObject(context, TRACKING_KEY);

		if(key.equals(previousKey == null ? "" : previousKey)){
			// already shown today
			return false;
		}

		return challenge.enabled;
	}

	@Override
	public void onClick(View view) {
		if(view == skipButton){
			dismiss();
		}
		else if(view == viewButton){
			// Disabled at once so a second tap cannot start another fetch or navigation; nothing
			// in this dialog enables it again.
			viewButton.setEnabled(false);
			StorageUtils.storeObject(activity, challenge.id, LAST_VIEWED_ID);
			if("realtime_workouts_category".equals(challenge.buttonAction)){
				// The challenge id is used here as the category id, and in the branches below as
				// the workout, recipe or category id.
				RealTimeWorkoutsActivity.SELECTED_CATEGORY_TO_LOAD = new IDNameObject(challenge.id, "Featured Category");
				activity.showNav(2);
			}
			else if("realtime_workout".equals(challenge.buttonAction)){
				loadingView.setVisibility(View.VISIBLE);
				// The web call runs off the main thread, and its result is posted back with
				// runOnUiThread because views may only be changed on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final JSONObject results = WebService.getInstance().getRealTimeWorkouts(activity, 1, null, challenge.id, null);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								completeLoadRealtimeWorkout(results);
							}
						});
					}
				}).start();
			}
			else if("meal".equals(challenge.buttonAction)){
				RecipesAndFoodActivity.SELECTED_RECIPE_TO_LOAD = challenge.id;
				activity.showNav(3);
				dismiss();
			}
			else if("meal_category".equals(challenge.buttonAction)){
				RecipesAndFoodActivity.SELECTED_CATEGORY_TO_SHOW = new IDNameObject(challenge.id, "Featured Category");
				activity.showNav(3);
				dismiss();
			}
			else if("workout_category".equals(challenge.buttonAction)){
				if(UserInterfaceUtils.isNotBlank(challenge.id)){
					loadingView.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						@Override
						public void run() {
							final JSONObject results = WebService.getInstance().getWorkoutCategory(activity, challenge.id);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									completeLoadWorkoutCategory(results);
								}
							});
						}
					}).start();
				}
				else{
					activity.showNav(2);
				}
			}
			else{
				// Unrecognised or null actions just close the dialog.
				dismiss();
			}
		}
	}

	private View loadingView;

	private void completeLoadRealtimeWorkout(JSONObject results){
		// The spinner is hidden first so that it clears on every outcome, including a null result.
		loadingView.setVisibility(View.GONE);

		if(results != null) {
			List<RealTimeWorkout> realTimeWorkouts = new ArrayList<RealTimeWorkout>();
			// Any responseCode other than 1 leaves the list empty. Entries that fail to parse are
			// logged and skipped, so one bad entry does not drop the rest.
			if (results.optInt("responseCode") == 1) {
				JSONArray jsonArray = results.optJSONArray("realtime_workouts");
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject jobject = jsonArray.getJSONObject(i);
						realTimeWorkouts.add(new RealTimeWorkout(jobject));
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Only the first parsed workout is kept. With none, showNav still runs without a
			// preselected workout.
			if (realTimeWorkouts.size() > 0) {
				RealTimeWorkoutsActivity.SELECTED_WORKOUT_TO_SHOW = realTimeWorkouts.get(0);
			}
		}

		activity.showNav(2);
	}

	private void completeLoadWorkoutCategory(JSONObject results){
		loadingView.setVisibility(View.GONE);

		if(results != null) {
			List<WorkoutCategory> categories = new ArrayList<WorkoutCategory>();
			if (results.optInt("responseCode") == 1) {
				JSONArray jsonArray = results.optJSONArray("categories");
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject jobject = jsonArray.getJSONObject(i);
						categories.add(new WorkoutCategory(jobject));
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// As with workouts, only the first category is used, and showNav(1) runs whatever the
			// outcome.
			if(categories.size() > 0) {
				HomeActivity.CATEGORY_TO_SHOW = categories.get(0);
			}
		}

		activity.showNav(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_challenge);
		skipButton = (Button) findViewById(R.id.ChallengeSkipButton);
		skipButton.setOnClickListener(this);

		viewButton = (Button) findViewById(R.id.ChallengeViewButton);
		viewButton.setOnClickListener(this);
		viewButton.setText(challenge.buttonText);

		title = (TextView)findViewById(R.id.ChallengeTitle);
		title.setText(challenge.title);

		textView = (TextView)findViewById(R.id.ChallengeText);
		textView.setText(challenge.text);

		imageView = (ImageView)findViewById(R.id.ChallengeImageView);
		Picasso.with(activity).load(challenge.image).into(imageView);

		loadingView = (View)findViewById(R.id.ChallengeLoadingView);
		// Stays hidden until an action starts a fetch.
		loadingView.setVisibility(View.GONE);

		ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		// Tints the indeterminate spinner with the app text colour; SRC_IN keeps the drawable's
		// shape and replaces its colour.
		progressBar.getIndeterminateDrawable().setColorFilter( activity.getResources().getColor(R.color.color_norredex_text), PorterDuff.Mode.SRC_IN);
		progressBar.setIndeterminate(true);
	}
}
