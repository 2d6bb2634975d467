package com.norredex.fitness.activities.fitness;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarWorkoutPlannerActivity;
import com.norredex.fitness.activities.help.HelpVideosActivity;
import com.norredex.fitness.activities.nutrition.RecipesAndFoodActivity;
import com.norredex.fitness.model.Equipment;
import com.norredex.fitness.model.Goal;
import com.norredex.fitness.model.SearchOptions;
import com.norredex.fitness.model.User;
import com.norredex.fitness.model.WorkoutCategory;
import com.norredex.fitness.model.WorkoutExercise;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.StorageUtils;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkoutDashboardActivity extends BaseNavBarWorkoutPlannerActivity {
	
	//flags set from other screens to customize what happens on resuming this dashboard
	public static boolean SHOW_POPUP = false;
	public static boolean SHOW_SETTINGS_ON_RESUME = false;
	public static boolean SHOW_WORKOUT_PLANNER = false;
	
	//item set from other activities that should be loaded when resumed
	public static WorkoutCategory CATEGORY_TO_SHOW = null;
	
	protected ImageButton getButtonToHighlight(){
		return nav2Button;
	}
	
	private ListView homeList;
	private ProgressBar spinner;
	
	//reference to a specific search phrase, day, week or exercise(?) to show when this activity is reached
	private List<WorkoutCategory> fixedWorkouts = new ArrayList<WorkoutCategory>();
	public static SearchOptions SEARCH_OPTIONS_TO_SHOW;
	
	private TextView switchLabel;
	private TextView switchButton;
	
	private static int LOAD_COUNT = 0;
	protected boolean homeOnly;

	protected WorkoutDashboardAdapter homeAdapter;
	
	/**
	 * used to load the complete list of workout categories from the webservice
	 */
	private void loadItems(){
		if(DataManager.loading){
			//already trying to load them
			if(UserInterfaceUtils.isBlank(DataManager.getSharedInstance(WorkoutDashboardActivity.this).getWorkouts())){
				//make the spinner visible if no workouts are actually loaded
				spinner.setVisibility(View.VISIBLE);
			}
		}else{
			//trigger the loading and start the spinner
			DataManager.loading = true;
			if(UserInterfaceUtils.isBlank(DataManager.getSharedInstance(WorkoutDashboardActivity.this).getWorkouts())){
				//make the spinner visible if no workouts are actually loaded
				spinner.setVisibility(View.VISIBLE);
			}
			// Each load takes a new sequence number so that only the most recent request's results
			// reach the adapter. A response from an older load that finishes later is dropped in
			// completeLoadItems.
			final int thisLoadCount = ++LOAD_COUNT;
			new Thread(new Runnable() {
				public void run() {
					final JSONObject results = WebService.getInstance().getExercises(WorkoutDashboardActivity.this);
					completeLoadItems(results, thisLoadCount);
				}
			}).start();	
		}
	}
	
	/**
	 * once all categories have been loaded on the other thread
	 * the results get set to the adapter on the main thread
	 * @param results
	 */
	private void completeLoadItems(final JSONObject results, int thisCount){
		// This runs on the background thread, so the flag is cleared and the spinner hidden even
		// when the results are stale or failed. Only the UI change is posted to the main thread.
		DataManager.loading = false;
		runOnUiThread(new Runnable() {
			public void run() {
				spinner.setVisibility(View.GONE);
			}
		});
			
		
		// Results are applied only if this is still the latest load. For example, if load 1 is
		// still running when completeSwitch starts load 2, load 1's response is ignored here.
		if(results != null && thisCount == LOAD_COUNT){
			if(results != null && results.optInt("responseCode") == 1){
				
				// The refresh timestamp is set only on a successful response, so a failed load is
				// retried on the next resume.
				DataManager.lastUpdated = new Date();
				
				final List<WorkoutCategory> categories = new ArrayList<WorkoutCategory>();
				JSONArray categoriesArray = results.optJSONArray("categories");
				for(int i=0; i<categoriesArray.length(); i++){
					try {
						JSONObject oneCategory = categoriesArray.getJSONObject(i);
						categories.add(new WorkoutCategory(oneCategory));
					} catch (Exception e) {
						//quietly ignore single file issues
						e.printStackTrace();
					}
				}
				
				final List<Goal> goals = new ArrayList<Goal>();
				JSONArray goalsArray = results.optJSONArray("all_goals");
				for(int i=0; i<goalsArray.length(); i++){
					try {
						JSONObject oneItem = goalsArray.getJSONObject(i);
						goals.add(new Goal(oneItem));
					} catch (Exception e) {
						//quietly ignore single file issues
						e.printStackTrace();
					}
				}

				final List<Equipment> equipment = new ArrayList<Equipment>();
				JSONArray equipmentArray = results.optJSONArray("all_equipment");
				for(int i=0; i<equipmentArray.length(); i++){
					try {
						JSONObject oneItem = equipmentArray.getJSONObject(i);
						equipment.add(new Equipment(oneItem));
					} catch (Exception e) {
						//quietly ignore single file issues
						e.printStackTrace();
					}
				}
				
				// Parsing stays on the background thread; only storing the lists and updating the
				// adapter happen on the main thread.
				runOnUiThread(new Runnable() {
					public void run() {
						completeLoadItemsOnMainThread(categories, goals, equipment);
					}
				});
			}
		}
	}
	
	private void completeLoadItemsOnMainThread(List<WorkoutCategory> categories, List<Goal> goals, List<Equipment> equipment){
		DataManager.getSharedInstance(WorkoutDashboardActivity.this).setEquipment(WorkoutDashboardActivity.this, equipment);
		DataManager.getSharedInstance(WorkoutDashboardActivity.this).setWorkouts(WorkoutDashboardActivity.this, categories);
		DataManager.getSharedInstance(WorkoutDashboardActivity.this).setGoals(WorkoutDashboardActivity.this, goals);
		setAdapterItems(categories);
	}
	
	protected void setAdapterItems(List<WorkoutCategory> categories){
		List<Goal> goals = DataManager.getSharedInstance(WorkoutDashboardActivity.this).getGoals();
		
		//try to use profile fitness goal else use all
		String fitnessGoal = null;
		if(goals != null && MyApplication.user != null && MyApplication.user.getFitnessGoal() != null){
			// If several goals share the profile name, the last match wins.
			for(Goal oneGoal : goals){
				if(MyApplication.user.getFitnessGoal().equals(oneGoal.getProfileName())){
					fitnessGoal = oneGoal.getId();
				}
			}
		}
		
		//get the 'all' goal
		String allGoal = null;
		if(goals != null){
			for(Goal oneGoal : goals){
				if(oneGoal.getName() != null && oneGoal.getName().trim().toLowerCase().equals("all")){
					allGoal = oneGoal.getId();
				}
			}
		}
		
		//filter by goals
		List<WorkoutCategory> visibleCategories = new ArrayList<WorkoutCategory>();
		// A category is kept if it has the profile's goal, or if it has the 'all' goal. It is also
		// kept when no profile goal was matched. For example, with profile goal g1 and 'all' goal
		// g0, a category with goal ids [g2] is hidden and one with [g0] is shown.
		for(WorkoutCategory category : categories){
			//if category does not match preferred goal
			//then check if it has the 'all' goal
			if(fitnessGoal != null && (category.getGoalIds() == null || !category.getGoalIds().contains(fitnessGoal))){
				//if category has 'all' goal then show it
				if(allGoal != null && category.getGoalIds() != null && category.getGoalIds().contains(allGoal)){
					visibleCategories.add(category);
				} 
				//else don't include this category
			}else{
				//category matches preferred goal or no goal is preferred
				visibleCategories.add(category);
			}
		}
		
		// Fixed workouts always go at the end and are never filtered by goal.
		visibleCategories.addAll(fixedWorkouts);
		
		homeAdapter.setItems(visibleCategories);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This replaces the stored intent, so later getIntent calls see the newest launch instead
		// of the one that created the activity.
		this.setIntent(intent);
	}

	/**
	 * used to trigger a new load to obtain full list of categories when the screen appears
	 * the last updated date is used to limit refreshes to keep the adapter from flickering
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// toggled when we float over to the food dashboard
		// throws a lookup on the map to clear the selected date if present
		RecipesAndFoodActivity.NEEDS_TO_SET_SELECTED_WEEK_INDEX = true;
		if(!SHOW_WORKOUT_PLANNER && workoutEntryDate == null){
			// do not clear when user jumps here from workout entry
			WorkoutPlannerActivity.NEEDS_TO_SET_SELECTED_WEEK_INDEX = true;
		}
		
		// make sure spinner is not visible
		spinner.setVisibility(View.GONE);
		
		//check if needs to invoke other stuff
		if(SHOW_WORKOUT_PLANNER){
			// The flag is cleared before the planner opens so that returning here does not open
			// the planner again.
			SHOW_WORKOUT_PLANNER = false;
			showWorkoutPlanner(null);
		}
		
		//hide the planner button while a workout entry date is set
		if(workoutEntryDate != null){
			View plannerButton = findViewById(R.id.WorkoutPlannerButton);
			if(plannerButton != null){
				plannerButton.setVisibility(View.GONE);
			}
		}

		setupSwitch();
		
		// this overrides other triggers
		if(CATEGORY_TO_SHOW != null){
			// one of the topic categories
			showCategory(CATEGORY_TO_SHOW);
			// The static is cleared after use so the category opens only once, not on every later
			// resume.
			CATEGORY_TO_SHOW = null;
		}else if(RealTimeWorkoutsActivity.SELECTED_WORKOUT_TO_SHOW != null){
			showRealtimeWorkout(RealTimeWorkoutsActivity.SELECTED_WORKOUT_TO_SHOW);
			RealTimeWorkoutsActivity.SELECTED_WORKOUT_TO_SHOW = null;
		}else if(RealTimeWorkoutsActivity.SELECTED_CATEGORY_TO_LOAD != null){
			//show trainer list when loading previous category
			startActivity( new Intent(this, TrainersActivity.class) );
		}else if(RealTimeWorkoutsActivity.SELECTED_TRAINER_TO_SHOW != null){
			//show trainer list when loading assignee
			startActivity( new Intent(this, TrainersActivity.class) );
		}else if(SEARCH_OPTIONS_TO_SHOW != null){
			showSearchOptions();
		}
		
		// 1800000 ms is 30 × 60 × 1000, so the cached workouts are reused for thirty minutes after
		// the last successful load. Otherwise the workouts, user and shared categories are all
		// refreshed.
		if(UserInterfaceUtils.isNotBlank(DataManager.getSharedInstance(WorkoutDashboardActivity.this).getWorkouts()) 
				&& DataManager.lastUpdated != null && DataManager.USE_LOCAL_WORKOUT_CACHE_CONTROL
				&& System.currentTimeMillis() < DataManager.lastUpdated.getTime() + 1800000L){
			//do not refresh workouts more than every thirty minutes
		}else{
			loadItems();
			updateUser();
			//update the categories for other activities, sometimes this happens too early
			DataManager.getSharedInstance(this).updateMealCategories(this);
			DataManager.getSharedInstance(this).updateWorkoutCategories(this);
		}
	}
	
	private class WorkoutDashboardAdapter extends BaseAdapter{
		public List<WorkoutCategory> items = new ArrayList<WorkoutCategory>();
		
		protected LayoutInflater inflater;
		private View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				WorkoutCategory clickedItem = items.get(position);
				showCategory(clickedItem);
			}
		};
		
		public WorkoutDashboardAdapter(Context context){
			super();
			this.inflater = LayoutInflater.from(context);
		}
		
		private void setCategoryImage(ImageView image, WorkoutCategory item){
			//check the fixed categories first
			if("realtime".equalsIgnoreCase(item.getId())){
				image.setImageResource(R.drawable.groupphoto);
			}else if("workoutplanner".equalsIgnoreCase(item.getId())){
				image.setImageResource(R.drawable.workoutplanner);
			}else if("howto".equalsIgnoreCase(item.getId())){
				image.setImageResource(R.drawable.how_to);
			}else if("allworkouts".equalsIgnoreCase(item.getId())){
				image.setImageResource(R.drawable.realtime);
			}else{
				//ensure the null images do not show the image placeholder
				image.setImageBitmap(null);
				// Clearing the bitmap first stops a recycled row from showing the previous
				// category's image while Picasso loads the new one.
				Picasso.with(WorkoutDashboardActivity.this).load(item.getImageBanner()).into(image);
			}
		}
		public int getCount() {
			// Rows are pairs of items, rounded up. For example, 5 items give 3 rows, and the last
			// row has no second item.
			return (int) Math.ceil( items.size() / 2.0 );
		}
		public Object getItem(int position) {
			return items.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * gets the 2nd column item by incrementing the index +1 and returning that useableIndex
		 * @param position
		 * @return
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			//used to index the items advance twice as fast
			position = position * 2;
			
			// The adapter works in rows of two. Row r shows items 2r and 2r+1, so row 2 shows
			// items 4 and 5.
			WorkoutCategory item1 = items.get(position);
			
			if(convertView == null){
				convertView = inflater.inflate(R.layout.row_workout_dashboard, parent, false);
			}
			
			View container1 = convertView.findViewById(R.id.WorkoutDashboardContainer1);
			// The tag holds the item index rather than the row index, so the click listener can
			// index into items directly.
			container1.setTag(position);
			container1.setOnClickListener(clickListener);
			
			View container2 = convertView.findViewById(R.id.WorkoutDashboardRowContainer2);
			position++;
			container2.setTag(position);
			container2.setOnClickListener(clickListener);
			
			ImageView image1 = (ImageView) convertView.findViewById(R.id.WorkoutDashboardRowImage1);
			ImageView image2 = (ImageView) convertView.findViewById(R.id.WorkoutDashboardRowImage2);
			TextView title1 = (TextView) convertView.findViewById(R.id.WorkoutDashboardRowName1);
			TextView title2 = (TextView) convertView.findViewById(R.id.WorkoutDashboardRowName2);
			
			setCategoryImage(image1, item1);
			title1.setText(item1.getName().toUpperCase());
			// Recycled rows may still have the second cell visible from earlier use. It is hidden
			// first and shown again only when the item exists, which covers an odd count.
			container2.setVisibility(View.INVISIBLE);
			
			if(items.size() > position){
				WorkoutCategory item2 = items.get(position);
				container2.setVisibility(View.VISIBLE);
				setCategoryImage(image2, item2);
				title2.setText(item2.getName().toUpperCase());
			}
			
			return convertView;
		}
		public void setItems(List<WorkoutCategory> items){
			this.items = items;
			this.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workout_dashboard);
		
		//set up fixed workouts
		fixedWorkouts.clear();
		// These ids must match the strings checked in setCategoryImage and showCategory. Those
		// methods route fixed entries to local images and screens instead of the webservice.
		fixedWorkouts.add(new WorkoutCategory("realtime", "REAL TIME"));
		fixedWorkouts.add(new WorkoutCategory("workoutplanner", "WORKOUT PLANNER"));
		fixedWorkouts.add(new WorkoutCategory("howto", "HOW TO VIDEOS"));
		fixedWorkouts.add(new WorkoutCategory("allworkouts", "ALL WORKOUTS"));
		
		homeList = (ListView) this.findViewById(R.id.HomeList);
		//add header
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.header_workout_dashboard, null);
		// The header and footer are added before setAdapter because older platform versions do not
		// allow adding them afterwards.
		homeList.addHeaderView(headerView);
		
		//add footer so scroll can reach the bottom
		View footerView = inflater.inflate(R.layout.footer_50, null);
		homeList.addFooterView(footerView);
		
		//add labels
		spinner = (ProgressBar) this.findViewById(R.id.HomeSpinner);
		switchLabel = (TextView) this.findViewById(R.id.HomeSwitchLabel);
		switchButton = (TextView) this.findViewById(R.id.HomeSwitchButton);
		
		//add adapter
		homeAdapter = new WorkoutDashboardAdapter(this);
		homeList.setAdapter(homeAdapter);
		setAdapterItems(DataManager.getSharedInstance(WorkoutDashboardActivity.this).getWorkouts());
	}

	public void showSearch(View view){
		Intent intent = new Intent(this, WorkoutSearchActivity.class);
		startActivity(intent);
	}
	
	public void showWorkoutPlanner(View view){
		Intent intent = new Intent(this, WorkoutPlannerActivity.class);
		startActivity(intent);
	}
	
	/**
	 * opens the screen for the given category: one of the fixed screens,
	 * the phase selection, or the full exercise list
	 * @param category
	 */
	private void showCategory(WorkoutCategory category){
		
		//show workout planner directly
		if("workoutplanner".equalsIgnoreCase(category.getId())){
			Intent intent = new Intent(this, WorkoutPlannerActivity.class);
			startActivity(intent);
		}else if("realtime".equalsIgnoreCase(category.getId())){
			startActivity(new Intent(this, TrainersActivity.class));
		}else if("howto".equalsIgnoreCase(category.getId())){
			startActivity(new Intent(this, HelpVideosActivity.class));
		}else if("allworkouts".equalsIgnoreCase(category.getId())){
			startActivity(new Intent(this, AllExercisesActivity.class));
		}else{
			List<WorkoutExercise> exercises = category.getExercises();
			
			//if this category has phases and exercises are not defined yet
			if(!UserInterfaceUtils.isBlank(category.getPhases()) && (exercises == null || exercises.isEmpty())){
				Intent intent = new Intent(this, SelectPhaseActivity.class);
				//this needs to wrap a seperate copy of the category in case the user makes a shuffle that pollutes
				//the original category causing the home adapter to show filtered views of this category
				if(homeOnly){
					StorageUtils.storeObjectOnThisThread(this, category, "tempCategory");
					category = (WorkoutCategory) StorageUtils.retrieveObject(this, "tempCategory");
					category.filter(true);
				}
				// The next screen reads the category from this static field. When homeOnly is set,
				// that is the filtered copy, so the adapter's category is left unchanged.
				SelectPhaseActivity.staticCategory = category;
				intent.putExtra("options", new SearchOptions(category));
				setupIntent(intent);
				startActivity(intent);
				
			}else{
				//else show them all
				Intent intent = new Intent(this, ExerciseDayActivity.class);
				intent.putExtra("exercises", (Serializable) exercises);
				intent.putExtra("options", new SearchOptions(category));
				setupIntent(intent);
				startActivity(intent);
			}
		}			
	}
		
	private void showSearchOptions(){
		
		//show from day
		if(SEARCH_OPTIONS_TO_SHOW.getDay() != null){
			
			// Checks go from most to least specific: day, then week, then phase, then the whole
			// category. Only the first one present is used.
			Intent intent = new Intent(this, ExerciseDayActivity.class);
			intent.putExtra("day", SEARCH_OPTIONS_TO_SHOW.getDay());
			
			intent.putExtra("options", SEARCH_OPTIONS_TO_SHOW);
			startActivity(intent);
			
		}else if(SEARCH_OPTIONS_TO_SHOW.getWeek() != null){ //show from week
			
			Intent intent = new Intent(this, SelectDayActivity.class);
			SelectDayActivity.staticWeek = SEARCH_OPTIONS_TO_SHOW.getWeek();
			
			intent.putExtra("options", SEARCH_OPTIONS_TO_SHOW);
			startActivity(intent);
			
		}else if(SEARCH_OPTIONS_TO_SHOW.getPhase() != null){ //show from phase
			
			Intent intent = new Intent(this, SelectWeekActivity.class);
			SelectWeekActivity.staticPhase = SEARCH_OPTIONS_TO_SHOW.getPhase();
			
			intent.putExtra("options", SEARCH_OPTIONS_TO_SHOW);
			startActivity(intent);
			
		}else{ //show all from category
			showCategory(SEARCH_OPTIONS_TO_SHOW.getCategory());
		}
		
		//nullify static search options
		SEARCH_OPTIONS_TO_SHOW = null;
	}
	
	public void switchProfile(View view){
		if(MyApplication.user != null){
			final User profile = MyApplication.user;
			final String location = profile.getWorkoutLocation();
			// Only "home" and "gym" are toggled. Any other location is sent to the webservice
			// unchanged.
			if("home".equalsIgnoreCase(profile.getWorkoutLocation())){
				profile.setWorkoutLocation("gym");
			}else if("gym".equalsIgnoreCase(profile.getWorkoutLocation())){
				profile.setWorkoutLocation("home");
			}
			
			showProgress("Updating...");
			new Thread(new Runnable() {
				public void run() {
					final JSONObject results = WebService.getInstance().updateUser(WorkoutDashboardActivity.this, profile);
					runOnUiThread(new Runnable() {
						public void run() {
							// A failed update keeps the location the server still holds.
							if(results == null || results.optInt("responseCode") != 1){
								profile.setWorkoutLocation(location);
							}
							completeSwitch(results);
						}
					});
				}
			}).start();
			
		}
	}
	
	private void completeSwitch(JSONObject results){
		hideProgress();
		if(results == null){
			UserInterfaceUtils.showToastMessage(WorkoutDashboardActivity.this, "Please check your connection.");
		}else if(results.optInt("responseCode") == 1){
				
			//get the workout cache still hanging around
			//grr it causes too many issues if we do not
			WebService.getInstance().clearCache();
			
			//trigger a reload immediately because we are
			//swapping workout types	
			DataManager.loading = false;
			// The flag is cleared so that loadItems below starts a new load even if one is still
			// running. The sequence number then discards the older result.
			final User profile = new User(results.optJSONObject("loginData"));
			// The old workouts are reset and shown before the new user is stored, so categories
			// from the previous location are not left on screen while the reload runs.
			DataManager.getSharedInstance(WorkoutDashboardActivity.this).resetWorkouts(WorkoutDashboardActivity.this);
			setAdapterItems(DataManager.getSharedInstance(WorkoutDashboardActivity.this).getWorkouts());
			MyApplication.loginUser(profile, this);
			loadItems();
			setupSwitch();
			
		}else{
			UserInterfaceUtils.showToastMessage(WorkoutDashboardActivity.this, "Unknown error, please try again.");
		}
	}
	
	private void setupSwitch(){
		if(switchLabel != null){
			// Any location other than "home", including none or no user, is shown as gym.
			final boolean home = (MyApplication.user != null && "home".equalsIgnoreCase(MyApplication.user.getWorkoutLocation()));
			switchLabel.setText(home? "Home Workouts" : "Gym Workouts" );
			switchButton.setText(home? "Switch to Gym?" : "Switch to Home?" );
		}
	}
	
	/**
	 * refreshes the user profile from the webservice, must happen in thread
	 * to prevent hanging while working with profile response
	 */
	public void updateUser(){
		if(MyApplication.user != null){
			
			// 7200000 ms is 2 × 60 × 60 × 1000, so the profile is refreshed at most every two
			// hours.
			if(DataManager.lastUpdatedProfile != null && DataManager.USE_LOCAL_CACHE_CONTROL
					&& System.currentTimeMillis() < (DataManager.lastUpdatedProfile.getTime() + 7200000L)){
				//do not refresh more than the last two hours
				return;
			}
			
			new Thread(new Runnable() {
				public void run() {
					final JSONObject response = WebService.getInstance().retrieveUser(WorkoutDashboardActivity.this, MyApplication.user);
					runOnUiThread(new Runnable() {
						public void run() {
							completeLoadUser(response);
						}
					});
				}
			}).start();
		}
	}
	
	/**
	 * called by the update thread to save the data
	 * @param response
	 */
	private void completeLoadUser(JSONObject response){
		if(response != null && response.optInt("responseCode") == 1){
			User responseUser = new User(response.optJSONObject("loginData"));
			// The timestamp is only set on success, so a failed profile fetch is retried on the
			// next resume.
			DataManager.lastUpdatedProfile = new Date();

			MyApplication.loginUser(responseUser, this);
		}
	}
}
