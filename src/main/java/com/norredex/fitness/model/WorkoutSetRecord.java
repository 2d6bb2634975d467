/*
 * Stores what was logged for one set as strings, plus a timestamp that defaults to the moment the
 * record is created.
 */
package com.norredex.fitness.model;

import java.io.Serializable;
import java.util.Date;

public class WorkoutSetRecord implements Serializable {
	
	private String reps;
	private String weight;
	private String time;
	private String unit;
	private Date date = new Date();
	
	/**
	 * The copy holds references to the same field values. Strings cannot change, but the Date
	 * object is shared, so changing it through one record also changes the other.
	 */
	public WorkoutSetRecord deepCopy() {
		WorkoutSetRecord copy = new WorkoutSetRecord();
		copy.reps = this.reps;
		copy.weight = this.weight;
		copy.time = this.time;
		copy.unit = this.unit;
		copy.date = this.date;
		return copy;
	}
	
	public Date getDate() {
		return date;
	}
	
	public String getReps() {
		return reps;
	}
	
	public String getTime() {
		return time;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public String getWeight() {
		return weight;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	public void setReps(String reps) {
		this.reps = reps;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public void setWeight(String weight) {
		this.weight = weight;
	}
	
}
