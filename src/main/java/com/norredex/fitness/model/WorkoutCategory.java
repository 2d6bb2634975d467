/*
 * Parses a top-level workout category from JSON into a tree of phases, each holding weeks, plus an
 * optional flat exercise list and goal ids, then answers progress questions over that tree.
 * Completion is resolved downward: a category with its own exercises checks those directly, and
 * otherwise it asks each phase, which in turn asks its weeks. filter walks the same tree and, when
 * gym equipment is excluded, prunes flagged children after each child has filtered its own
 * contents.
 */
package com.norredex.fitness.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkoutCategory implements Serializable {
	
	private String id;
	private String name;
	private String imageBanner;
	/**
	 * Only setLocalImage assigns this; no JSON key fills it, so it stays 0 unless set.
	 */
	private int localImage;
	private boolean requiresGymEquipment;
	private List<WorkoutPhase> phases = new ArrayList<WorkoutPhase>();
	private List<WorkoutExercise> exercises = new ArrayList<WorkoutExercise>();
	private List<String> goalIds = new ArrayList<String>();
	
	public WorkoutCategory() {
	}
	
	public WorkoutCategory(String id, String name) {
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Each list is rebuilt from its JSON array, and a missing array leaves it empty rather than
	 * null. Missing string keys come back from optString as empty strings. Any exception is
	 * printed and leaves only the fields assigned before it.
	 */
	public WorkoutCategory(JSONObject json) {
		try {
			this.name = json.optString("name");
			this.id = json.optString("id");
			
			JSONObject imageObject = json.optJSONObject("image_banner");
			if (imageObject != null) {
				this.imageBanner = imageObject.optString("@2x");
			}
			
			this.phases = new ArrayList<WorkoutPhase>();
			JSONArray phasesArray = json.optJSONArray("phases");
			if (phasesArray != null) {
				for (int x = 0; x < phasesArray.length(); x ++) {
					this.phases.add(new WorkoutPhase(phasesArray.optJSONObject(x)));
				}
			}
			
			this.exercises = new ArrayList<WorkoutExercise>();
			JSONArray exercisesArray = json.optJSONArray("exercises_partial");
			if (exercisesArray != null) {
				for (int x = 0; x < exercisesArray.length(); x ++) {
					this.exercises.add(new WorkoutExercise(exercisesArray.optJSONObject(x)));
				}
			}
			
			this.goalIds = new ArrayList<String>();
			JSONArray goalIdsArray = json.optJSONArray("goal_ids");
			if (goalIdsArray != null) {
				for (int x = 0; x < goalIdsArray.length(); x ++) {
					this.goalIds.add(goalIdsArray.optString(x));
				}
			}
			
			this.requiresGymEquipment = json.optBoolean("requires_gym_equipment");
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Children filter first, so a phase kept here has already dropped its own gym-only weeks. With
	 * false, nothing is removed at this level.
	 */
	public void filter(boolean withoutGymEquipment) {
		for (WorkoutPhase phase : this.phases) {
			phase.filter(withoutGymEquipment);
		}
		
		if (withoutGymEquipment) {
			List<WorkoutPhase> filtered = new ArrayList<WorkoutPhase>();
			for (WorkoutPhase phase : this.phases) {
				if (!phase.isRequiresGymEquipment()) {
					filtered.add(phase);
				}
			}
			
			// The list is replaced rather than edited in place, so a list obtained earlier from
			// getPhases still holds the old phases.
			this.phases = filtered;
		}
	}
	
	public List<WorkoutExercise> getExercises() {
		return this.exercises;
	}
	
	public List<String> getGoalIds() {
		return this.goalIds;
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getImageBanner() {
		return this.imageBanner;
	}
	
	public int getLocalImage() {
		return this.localImage;
	}
	
	public String getName() {
		return this.name;
	}
	
	public List<WorkoutPhase> getPhases() {
		return this.phases;
	}
	
	/**
	 * A non-empty exercise list takes precedence, and phases are consulted only otherwise; an
	 * empty phase list counts as complete. Once one child is incomplete, the short-circuit skips
	 * record lookups for the rest.
	 */
	public boolean isComplete() {
		if (this.exercises != null && !this.exercises.isEmpty()) {
			boolean isComplete = true;
			for (WorkoutExercise exercise : this.exercises) {
				if (!isComplete || !exercise.isComplete(this, null, null, null)) {
					isComplete = false;
				}
			}
			return isComplete;
		} else if (this.phases != null) {
			boolean isComplete = true;
			for (WorkoutPhase phase : this.phases) {
				if (!isComplete || !phase.isComplete(this)) {
					isComplete = false;
				}
			}
			return isComplete;
		}
		return true;
	}
	
	/**
	 * The threshold uses integer division of the child count: with 5 exercises it is 5/2 = 2, so 2
	 * completed returns true and 1 returns false.
	 */
	public boolean isMidway() {
		if (this.exercises != null && !this.exercises.isEmpty()) {
			int completed = 0;
			for (WorkoutExercise exercise : this.exercises) {
				completed += exercise.isComplete(this, null, null, null) ? 1 : 0;
			}
			
			if (completed < this.exercises.size() / 2) {
				return false;
			} else {
				return true;
			}
		} else if (this.phases != null) {
			int completed = 0;
			for (WorkoutPhase phase : this.phases) {
				completed += phase.isComplete(this) ? 1 : 0;
			}
			
			if (completed < this.phases.size() / 2) {
				return false;
			} else {
				return true;
			}
		}
		return false;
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
	
	public void setLocalImage(int localImage) {
		this.localImage = localImage;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPhases(List<WorkoutPhase> phases) {
		this.phases = phases;
	}
	
	public void setRequiresGymEquipment(boolean requiresGymEquipment) {
		this.requiresGymEquipment = requiresGymEquipment;
	}
	
}
