/*
 * Models one phase of a workout category, parsed from JSON into a list of weeks and an optional
 * direct exercise list. Completion and equipment filtering recurse into the weeks the same way the
 * category recurses into phases. The parent category is passed down so exercise records can be
 * looked up.
 */
package com.norredex.fitness.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkoutPhase implements Serializable {
	
	private String id;
	private String name;
	private String imageBanner;
	private boolean requiresGymEquipment;
	private List<WorkoutWeek> weeks = new ArrayList<WorkoutWeek>();
	private List<WorkoutExercise> exercises = new ArrayList<WorkoutExercise>();
	
	/**
	 * Creates an id-only instance: name and banner stay null, and both lists stay empty.
	 */
	public WorkoutPhase(String id) {
		this.id = id;
	}
	
	/**
	 * Absent arrays leave the lists empty, and absent strings read as "". Any exception is printed
	 * and stops parsing at that point.
	 */
	public WorkoutPhase(JSONObject json) {
		try {
			this.name = json.optString("name");
			this.id = json.optString("id");
			
			JSONObject imageObject = json.optJSONObject("image_banner");
			if (imageObject != null) {
				this.imageBanner = imageObject.optString("@2x");
			}
			
			this.weeks = new ArrayList<WorkoutWeek>();
			JSONArray weeksArray = json.optJSONArray("weeks");
			if (weeksArray != null) {
				for (int x = 0; x < weeksArray.length(); x ++) {
					this.weeks.add(new WorkoutWeek(weeksArray.optJSONObject(x)));
				}
			}
			
			this.exercises = new ArrayList<WorkoutExercise>();
			JSONArray exercisesArray = json.optJSONArray("exercises_partial");
			if (exercisesArray != null) {
				for (int x = 0; x < exercisesArray.length(); x ++) {
					this.exercises.add(new WorkoutExercise(exercisesArray.optJSONObject(x)));
				}
			}
			
			this.requiresGymEquipment = json.optBoolean("requires_gym_equipment");
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Weeks filter their own content first. Then, only when excluding gym equipment, weeks flagged
	 * as needing it are dropped, and the list is replaced rather than edited in place.
	 */
	public void filter(boolean withoutGymEquipment) {
		for (WorkoutWeek week : this.weeks) {
			week.filter(withoutGymEquipment);
		}
		
		if (withoutGymEquipment) {
			List<WorkoutWeek> filtered = new ArrayList<WorkoutWeek>();
			for (WorkoutWeek week : this.weeks) {
				if (!week.isRequiresGymEquipment()) {
					filtered.add(week);
				}
			}
			
			this.weeks = filtered;
		}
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
	
	public List<WorkoutWeek> getWeeks() {
		return this.weeks;
	}
	
	/**
	 * Direct exercises, when present, decide the result alone; otherwise every week must be
	 * complete, and having no weeks counts as complete. Exercises are checked with a null week and
	 * day, and weeks receive this phase as their parent.
	 */
	public boolean isComplete(WorkoutCategory category) {
		if (this.exercises != null && !this.exercises.isEmpty()) {
			boolean isComplete = true;
			for (WorkoutExercise exercise : this.exercises) {
				if (!isComplete || !exercise.isComplete(category, this, null, null)) {
					isComplete = false;
				}
			}
			return isComplete;
		} else if (this.weeks != null) {
			boolean isComplete = true;
			for (WorkoutWeek week : this.weeks) {
				if (!isComplete || !week.isComplete(category, this)) {
					isComplete = false;
				}
			}
			return isComplete;
		}
		return true;
	}
	
	public boolean isRequiresGymEquipment() {
		return requiresGymEquipment;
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
	
	public void setWeeks(List<WorkoutWeek> weeks) {
		this.weeks = weeks;
	}
	
}
