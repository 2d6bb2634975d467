/*
 * Holds one day of a workout plan parsed from JSON: a name, an id, a banner image and the flat
 * list of exercises done that day. Its completion check passes the enclosing category, phase and
 * week down together with itself, so each exercise can look up its own stored record.
 */
package com.norredex.fitness.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkoutDay implements Serializable {
	
	private String id;
	private String name;
	private String imageBanner;
	private boolean requiresGymEquipment;
	private List<WorkoutExercise> exercises = new ArrayList<WorkoutExercise>();
	
	public WorkoutDay(JSONObject json) {
		try {
			this.name = json.optString("name");
			this.id = json.optString("id");
			JSONObject imageObject = json.optJSONObject("image_banner");
			if (imageObject != null) {
				this.imageBanner = imageObject.optString("@2x");
			}
			
			this.exercises = new ArrayList<WorkoutExercise>();
			JSONArray exercisesArray = json.optJSONArray("exercises_partial");
			for (int y = 0; y < exercisesArray.length(); y ++) {
				this.exercises.add(new WorkoutExercise(exercisesArray.optJSONObject(y)));
			}
			
			this.requiresGymEquipment = json.optBoolean("requires_gym_equipment");
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public List<WorkoutExercise> getExercises() {
		return this.exercises;
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getImageBanner() {
		return this.imageBanner;
	}
	
	public String getName() {
		return this.name;
	}
	
	/**
	 * The result starts true, so a day with a null or empty exercise list counts as complete.
	 * After the first incomplete exercise, the short-circuit skips further record lookups.
	 */
	public boolean isComplete(
		WorkoutCategory category,
		WorkoutPhase phase,
		WorkoutWeek week
	) {
		boolean isComplete = true;
		if (this.exercises != null) {
			for (WorkoutExercise exercise : this.exercises) {
				if (!isComplete || !exercise.isComplete(category, phase, week, this)) {
					isComplete = false;
				}
			}
		}
		return isComplete;
	}
	
	public boolean isRequiresGymEquipment() {
		return requiresGymEquipment;
	}
	
	public void setExercises(List<WorkoutExercise> exercises) {
		this.exercises = exercises;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setImageBanner(String imageBanner) {
		this.imageBanner = imageBanner;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setRequiresGymEquipment(boolean requiresGymEquipment) {
		this.requiresGymEquipment = requiresGymEquipment;
	}
	
}
