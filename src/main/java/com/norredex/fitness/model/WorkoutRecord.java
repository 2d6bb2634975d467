/*
 * Holds per-set results for one workout as a list of WorkoutSetRecord, sized up front to the
 * number of sets. deepCopy produces an independent list of copied set records.
 */
package com.norredex.fitness.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkoutRecord implements Serializable {
	
	private String workoutId;
	private List<WorkoutSetRecord> records = new ArrayList<WorkoutSetRecord>();
	
	public WorkoutRecord(int size) {
		for (int j = 0; j < size; j ++) {
			records.add(new WorkoutSetRecord());
		}
	}
	
	/**
	 * A null or non-integer size is swallowed and gives an empty list, while "3" gives three blank
	 * set records.
	 */
	public WorkoutRecord(String size) {
		int sizeInt = 0;
		try {
			sizeInt = Integer.parseInt(size);
		} catch (Exception e) { }
		
		for (int j = 0; j < sizeInt; j ++) {
			records.add(new WorkoutSetRecord());
		}
	}
	
	public WorkoutRecord deepCopy() {
		WorkoutRecord copy = new WorkoutRecord(0);
		for (WorkoutSetRecord record : this.records) {
			copy.getRecords().add(record.deepCopy());
		}
		return copy;
	}
	
	public List<WorkoutSetRecord> getRecords() {
		return records;
	}
	
	public String getWorkoutId() {
		return workoutId;
	}
	
	public void setRecords(List<WorkoutSetRecord> records) {
		this.records = records;
	}
	
	public void setWorkoutId(String workoutId) {
		this.workoutId = workoutId;
	}
	
}
