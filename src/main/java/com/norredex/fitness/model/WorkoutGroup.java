/*
 * Gathers the exercises performed together with a given exercise, using the first grouping label
 * it carries, and tracks progress through that group with public counters. Sets and rest for the
 * whole group are read from its first member.
 */
package com.norredex.fitness.model;

import com.norredex.fitness.utils.UserInterfaceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkoutGroup implements Serializable {
	
	public List<WorkoutExercise> exercises = new ArrayList<WorkoutExercise>();
	public boolean isSuperset = false;
	public boolean isCircuit = false;
	public boolean isPyramid = false;
	public boolean isStretch = false;
	public boolean isDropset = false;
	/**
	 * These are progress counters for callers to advance. Only currentSet is read here, to number
	 * the set label.
	 */
	public int currentSet = 0;
	public int currentExercise = 0;
	
	/**
	 * The first non-blank label decides both the kind of group and its members. Members keep the
	 * order of allExercises and include the primary itself if it is in that list. With no label,
	 * the group holds just the primary.
	 */
	public WorkoutGroup(
		WorkoutExercise primaryExercise,
		List<WorkoutExercise> allExercises
	) {
		if (!UserInterfaceUtils.isBlank(primaryExercise.getSupersetGroup())) {
			this.isSuperset = true;
			for (WorkoutExercise exercise : allExercises) {
				if (primaryExercise.getSupersetGroup().equals(exercise.getSupersetGroup())) {
					this.exercises.add(exercise);
				}
			}
		} else if (!UserInterfaceUtils.isBlank(primaryExercise.getCircuitGroup())) {
			this.isCircuit = true;
			for (WorkoutExercise exercise : allExercises) {
				if (primaryExercise.getCircuitGroup().equals(exercise.getCircuitGroup())) {
					this.exercises.add(exercise);
				}
			}
		} else if (!UserInterfaceUtils.isBlank(primaryExercise.getPyramidSetGroup())) {
			this.isPyramid = true;
			for (WorkoutExercise exercise : allExercises) {
				if (primaryExercise.getPyramidSetGroup().equals(exercise.getPyramidSetGroup())) {
					this.exercises.add(exercise);
				}
			}
		} else if (!UserInterfaceUtils.isBlank(primaryExercise.getStretchGroup())) {
			this.isStretch = true;
			for (WorkoutExercise exercise : allExercises) {
				if (primaryExercise.getStretchGroup().equals(exercise.getStretchGroup())) {
					this.exercises.add(exercise);
				}
			}
		} else if (!UserInterfaceUtils.isBlank(primaryExercise.getDropsetGroup())) {
			this.isDropset = true;
			for (WorkoutExercise exercise : allExercises) {
				if (primaryExercise.getDropsetGroup().equals(exercise.getDropsetGroup())) {
					this.exercises.add(exercise);
				}
			}
		} else {
			this.exercises.add(primaryExercise);
		}
	}
	
	/**
	 * With sets "3" and currentSet 0, this gives "Set 1, " followed by the exercise's own line.
	 * When sets parses to 0, the prefix is dropped.
	 */
	public String getSetsRepsString(WorkoutExercise exercise) {
		if (this.sets() > 0) {
			return "Set " + (this.currentSet + 1) + ", " + exercise.getSetsRepsString();
		}
		return exercise.getSetsRepsString();
	}
	
	/**
	 * An empty group or a non-integer value in the first member yields 0.
	 */
	public int rest() {
		try {
			return Integer.parseInt(this.exercises.get(0).getRest());
		} catch (Exception e) { e.printStackTrace(); }
		return 0;
	}
	
	public int sets() {
		try {
			return Integer.parseInt(this.exercises.get(0).getSets());
		} catch (Exception e) { e.printStackTrace(); }
		return 0;
	}
	
}
