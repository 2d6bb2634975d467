package com.norredex.fitness.activities.fitness;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.activities.account.ChallengeDialog;
import com.norredex.fitness.activities.account.NewsletterPopupDialog;
import com.norredex.fitness.activities.account.SettingsActivity;
import com.norredex.fitness.activities.nutrition.RecipesAndFoodActivity;
import com.norredex.fitness.model.Challenge;
import com.norredex.fitness.model.HomeTile;
import com.norredex.fitness.model.IDNameObject;
import com.norredex.fitness.model.RealTimeWorkout;
import com.norredex.fitness.model.WorkoutCategory;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Nav tab 1: the home tiles from the server, each with a button that opens what its action names,
 * and the pop-ups that follow a log-in or sign-up.
 */
public class HomeDashboardActivity extends BaseNavBarActivity {

	//set from the walkthrough videos opened from settings, so settings shows again afterwards
	public static boolean SHOW_SETTINGS_ON_RESUME = false;

	private LinearLayout tilesContainer;
	private boolean showPopupsWhenUpdated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_dashboard);

		tilesContainer = (LinearLayout) findViewById(R.id.HomeDashboardTiles);
		setupTiles();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (SHOW_SETTINGS_ON_RESUME) {
			SHOW_SETTINGS_ON_RESUME = false;
			showSettings(null);
		} else if (HomeActivity.CATEGORY_TO_SHOW != null) {
			// HomeActivity opens the category and clears it
			startActivity(new Intent(this, HomeActivity.class));
		} else if (HomeActivity.SHOW_POPUP) {
			HomeActivity.SHOW_POPUP = false;
			// once the feed has arrived, so that a first log-in has its daily challenge too
			showPopupsWhenUpdated = true;
		}

		DataManager.getSharedInstance(this).updateHomeTiles(this);
	}

	/**
	 * Called by DataManager once new tiles are stored.
	 */
	public void updated(DataManager dataManager) {
		setupTiles();
		if (showPopupsWhenUpdated) {
			showPopupsWhenUpdated = false;
			showPopups();
		}
	}

	/**
	 * The daily challenge, then the newsletter question on top of it if the user has not answered it.
	 */
	private void showPopups() {
		Challenge challenge = DataManager.getSharedInstance(this).getCurrentChallenge();
		if (challenge != null && ChallengeDialog.shouldShow(this, challenge)) {
			new ChallengeDialog(this, challenge).show();
		}
		if (MyApplication.user != null && UserInterfaceUtils.TESTING_NEWSLETTER_ENABLED
				&& (UserInterfaceUtils.TESTING_NEWSLETTER_ALWAYS_SHOW || MyApplication.user.getNewsletterSignedUp() == -1)) {
			new NewsletterPopupDialog(this).show();
		}
	}

	/**
	 * Enabled tiles, two to a row; a double-width tile fills its row.
	 */
	private void setupTiles() {
		tilesContainer.removeAllViews();
		LinearLayout row = null;
		for (final HomeTile tile : DataManager.getSharedInstance(this).homeTiles) {
			if (!tile.enabled) {
				continue;
			}
			if (row == null || tile.doubleWidth || row.getChildCount() == 2) {
				row = new LinearLayout(this);
				tilesContainer.addView(row);
			}
			View tileView = getLayoutInflater().inflate(R.layout.row_home_tile, row, false);
			try {
				tileView.setBackgroundColor(Color.parseColor(tile.colour.startsWith("#") ? tile.colour : "#" + tile.colour));
			} catch (Exception e) {
				//keep the layout's colour
			}

			ImageView image = (ImageView) tileView.findViewById(R.id.HomeTileImage);
			image.setVisibility(UserInterfaceUtils.isNotBlank(tile.image) ? View.VISIBLE : View.GONE);
			if (UserInterfaceUtils.isNotBlank(tile.image)) {
				Picasso.with(this).load(tile.image).into(image);
			}

			int textColour = tile.blackText ? Color.BLACK : Color.WHITE;
			TextView title = (TextView) tileView.findViewById(R.id.HomeTileTitle);
			title.setText(tile.title);
			title.setTextColor(textColour);
			TextView text = (TextView) tileView.findViewById(R.id.HomeTileText);
			text.setText(tile.text);
			text.setTextColor(textColour);

			Button button = (Button) tileView.findViewById(R.id.HomeTileButton);
			button.setText(tile.buttonText);
			button.setVisibility(UserInterfaceUtils.isNotBlank(tile.buttonText) ? View.VISIBLE : View.GONE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTileAction(tile);
				}
			});

			row.addView(tileView);
			if (tile.doubleWidth) {
				row = null;
			}
		}
	}

	/**
	 * The button actions of the daily challenge (ChallengeDialog), with the tile's id as the item's
	 * id; any other action opens the tile's external URL.
	 */
	private void showTileAction(final HomeTile tile) {
		if ("realtime_workouts_category".equals(tile.buttonAction)) {
			RealTimeWorkoutsActivity.SELECTED_CATEGORY_TO_LOAD = new IDNameObject(tile.id, "Featured Category");
			showNav(2);
		} else if ("meal".equals(tile.buttonAction)) {
			RecipesAndFoodActivity.SELECTED_RECIPE_TO_LOAD = tile.id;
			showNav(3);
		} else if ("meal_category".equals(tile.buttonAction)) {
			RecipesAndFoodActivity.SELECTED_CATEGORY_TO_SHOW = new IDNameObject(tile.id, "Featured Category");
			showNav(3);
		} else if ("workout_category".equals(tile.buttonAction) && UserInterfaceUtils.isBlank(tile.id)) {
			showNav(2);
		} else if ("realtime_workout".equals(tile.buttonAction) || "workout_category".equals(tile.buttonAction)) {
			showProgress("Loading...");
			new Thread(new Runnable() {
				public void run() {
					final JSONObject results = "realtime_workout".equals(tile.buttonAction)
							? WebService.getInstance().getRealTimeWorkouts(HomeDashboardActivity.this, 1, null, tile.id, null)
							: WebService.getInstance().getWorkoutCategory(HomeDashboardActivity.this, tile.id);
					runOnUiThread(new Runnable() {
						public void run() {
							completeTileAction(tile, results);
						}
					});
				}
			}).start();
		} else if (UserInterfaceUtils.isNotBlank(tile.externalUrl)) {
			showUrl(tile.externalUrl);
		}
	}

	/**
	 * Opens the first workout or category of the answer.
	 */
	private void completeTileAction(HomeTile tile, JSONObject results) {
		hideProgress();
		boolean realtime = "realtime_workout".equals(tile.buttonAction);
		JSONArray items = (results == null || results.optInt("responseCode") != 1) ? null
				: results.optJSONArray(realtime ? "realtime_workouts" : "categories");
		if (items == null || items.length() == 0) {
			UserInterfaceUtils.showToastMessage(this, results == null ? "Please check your connection." : "Not found, please try again later.");
			return;
		}
		try {
			if (realtime) {
				showRealtimeWorkout(new RealTimeWorkout(items.getJSONObject(0)));
			} else {
				HomeActivity.CATEGORY_TO_SHOW = new WorkoutCategory(items.getJSONObject(0));
				startActivity(new Intent(this, HomeActivity.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showSettings(View view) {
		startActivity(new Intent(this, SettingsActivity.class));
	}
}
