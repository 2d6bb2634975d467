/*
 * Lists the achievements the user has attained. Tapping one logs a watch event to AppsFlyer and
 * opens an AchievementDialog to play its video. The list is refilled from AchievementManager on
 * every resume, so achievements attained while the screen was hidden appear on return.
 */
package com.norredex.fitness.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.activities.adapters.AchievementsAdapter;
import com.norredex.fitness.model.Achievement;
import com.norredex.fitness.model.WorkoutCategory;
import com.norredex.fitness.utils.AchievementManager;
import com.norredex.fitness.utils.UserInterfaceUtils;

import java.util.HashMap;
import java.util.Map;

public class AchievementsActivity extends BaseNavBarActivity {

	public static WorkoutCategory staticCategory = null;

	private AchievementsAdapter adapter;
	private ListView listView;

	@Override
	protected ImageButton getButtonToHighlight(){
		return nav1Button;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achievements);

		listView = (ListView) findViewById(R.id.ListView);

		// The adapter is also the list's item-click listener (set below), so tap handling lives in
		// this anonymous subclass and reads the tapped entry by position from the adapter's items.
		adapter = new AchievementsAdapter(this){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Achievement achievement = items.get(position);

				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_content_id", achievement.id);
				eventValue.put("af_video_message", achievement.title);
				UserInterfaceUtils.logAppsFlyer(AchievementsActivity.this, "af_watch_video_message", eventValue);

				new AchievementDialog(AchievementsActivity.this, achievement).show();
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This runs on every resume, not just once after onCreate, so the list always reflects the
		// manager's current state.
		adapter.setItems(AchievementManager.getSharedInstance(this).getAchievementsAttained());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls see the newest launch rather
		// than the one that created the activity.
		setIntent(intent);
	}
}
