/*
 * One day of a meal plan with five Recipe slots: breakfast, lunch, snack, post-workout snack and
 * dinner. A slot can be reached by field or by index 0 to 4 through getMealForIndex and
 * setMealForIndex. The macro getters sum the non-null slots. The static helpers map the same
 * indices to display labels and type ids.
 */
package com.norredex.fitness.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MealPlanDay implements Serializable {

	private Recipe breakfast;
	private Recipe lunch;
	private Recipe snack;
	private Recipe postWorkoutSnack;
	private Recipe dinner;
	/**
	 * -1 means no total was supplied; the JSON constructor keeps -1 when total_kcal is absent.
	 */
	private int totalKcal = -1;
	
	public MealPlanDay() {		
	}

	public MealPlanDay(JSONObject json) {
		super();
		// The JSON must hold a "meals" object: if it is missing, optJSONObject returns null and
		// this call throws NullPointerException.
		this.breakfast = new Recipe(json.optJSONObject("meals").optJSONObject("breakfast"));
		this.lunch = new Recipe(json.optJSONObject("meals").optJSONObject("lunch"));
		this.snack = new Recipe(json.optJSONObject("meals").optJSONObject("snack"));
		this.postWorkoutSnack = new Recipe(json.optJSONObject("meals").optJSONObject("post_workout_snack"));
		this.dinner = new Recipe(json.optJSONObject("meals").optJSONObject("dinner"));
		this.totalKcal = json.optInt("total_kcal", -1);
	}

	/**
	 * Indices 2 and 3 both give "snack", so the post-workout slot shares the snack type id; any
	 * index outside 0 to 4 gives null.
	 */
	public static String getTypeIdStringForIndex(int index) {
		String breakfast = "breakfast";
		String lunch = "lunch";
		String snack = "snack";
		String dinner = "dinner";
		switch (index) {
		case 0:
			return breakfast;
		case 1:
			return lunch;
		case 2:
		case 3:
			return snack;
		case 4:
			return dinner;
		}
		return null;
	}

	/**
	 * Gives the display label in the same index order as getMealForIndex; an out-of-range index
	 * gives null.
	 */
	public static String getTypeStringForIndex(int index) {
		String breakfast = "Breakfast";
		String lunch = "Lunch";
		String snack = "Snack";
		String postWorkout = "Post-workout snack";
		String dinner = "Dinner";
		switch (index) {
		case 0:
			return breakfast;
		case 1:
			return lunch;
		case 2:
			return snack;
		case 3:
			return postWorkout;
		case 4:
			return dinner;
		}
		return null;
	}
	
	public Recipe getBreakfast() {
		return breakfast;
	}

	// A meal whose calories do not parse counts as 0
	public int getCalories() {
		int total = 0;
		// Calories are stored as strings and parsed by getCaloriesInt; totalKcal is not used.
		// Breakfast 350, lunch 500, an unparsable snack and dinner 600 give 1450.
		try {
			if (breakfast != null) total += breakfast.getCaloriesInt();
			if (lunch != null) total += lunch.getCaloriesInt();
			if (snack != null) total += snack.getCaloriesInt();
			if (postWorkoutSnack != null) total += postWorkoutSnack.getCaloriesInt();
			if (dinner != null) total += dinner.getCaloriesInt();
		} catch (Exception e) {
		}
		return total;
	}

	/**
	 * Sums carb grams over the non-null slots; if any getter throws, the remaining slots are
	 * skipped and the partial total gathered so far is returned.
	 */
	public double getCarbs() {
		double total = 0;
		try {
			if (breakfast != null) total += breakfast.getGramsCarbs();
			if (lunch != null) total += lunch.getGramsCarbs();
			if (snack != null) total += snack.getGramsCarbs();
			if (postWorkoutSnack != null) total += postWorkoutSnack.getGramsCarbs();
			if (dinner != null) total += dinner.getGramsCarbs();
		} catch (Exception e) {
		}
		return total;
	}

	public Recipe getDinner() {
		return dinner;
	}

	/**
	 * Same summing and partial-total behaviour as getCarbs, for fat grams.
	 */
	public double getFat() {
		double total = 0;
		try {
			if (breakfast != null) total += breakfast.getGramsFat();
			if (lunch != null) total += lunch.getGramsFat();
			if (snack != null) total += snack.getGramsFat();
			if (postWorkoutSnack != null) total += postWorkoutSnack.getGramsFat();
			if (dinner != null) total += dinner.getGramsFat();
		} catch (Exception e) {
		}
		return total;
	}

	public Recipe getLunch() {
		return lunch;
	}

	/**
	 * Index order: 0 breakfast, 1 lunch, 2 snack, 3 post-workout snack, 4 dinner; any other value
	 * returns null.
	 */
	public Recipe getMealForIndex(int mPos) {
		switch (mPos) {
		case 0:
			return breakfast;
		case 1:
			return lunch;
		case 2:
			return snack;
		case 3:
			return postWorkoutSnack;
		case 4:
			return dinner;
		default:
			return null;
		}
	}

	public Recipe getPostWorkoutSnack() {
		return postWorkoutSnack;
	}

	/**
	 * Same summing and partial-total behaviour as getCarbs, for protein grams.
	 */
	public double getProtein() {
		double total = 0;
		try {
			if (breakfast != null) total += breakfast.getGramsProtein();
			if (lunch != null) total += lunch.getGramsProtein();
			if (snack != null) total += snack.getGramsProtein();
			if (postWorkoutSnack != null) total += postWorkoutSnack.getGramsProtein();
			if (dinner != null) total += dinner.getGramsProtein();
		} catch (Exception e) {
		}
		return total;
	}

	public Recipe getSnack() {
		return snack;
	}

	public void setBreakfast(Recipe breakfast) {
		this.breakfast = breakfast;
	}

	public void setDinner(Recipe dinner) {
		this.dinner = dinner;
	}

	public void setLunch(Recipe lunch) {
		this.lunch = lunch;
	}

	/**
	 * Uses the same index order as getMealForIndex; an index outside 0 to 4 changes nothing.
	 */
	public void setMealForIndex(int mPos, Recipe recipe) {
		switch (mPos) {
		case 0:
			breakfast = recipe;
			break;
		case 1:
			lunch = recipe;
			break;
		case 2:
			snack = recipe;
			break;
		case 3:
			postWorkoutSnack = recipe;
			break;
		case 4:
			dinner = recipe;
			break;
		}
	}
	
	public void setPostWorkoutSnack(Recipe postWorkoutSnack) {
		this.postWorkoutSnack = postWorkoutSnack;
	}

	public void setSnack(Recipe snack) {
		this.snack = snack;
	}
	
}
