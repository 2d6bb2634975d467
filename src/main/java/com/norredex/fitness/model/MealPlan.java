/*
 * Serializable plan prefilled with seven empty days; getDays returns the live list, so a caller's
 * changes alter the plan itself.
 */
package com.norredex.fitness.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MealPlan implements Serializable {

	private List<MealPlanDay> days;
	
	public MealPlan() {
		super();
		this.days = new ArrayList<MealPlanDay>();
		days.add(new MealPlanDay());
		days.add(new MealPlanDay());
		days.add(new MealPlanDay());
		days.add(new MealPlanDay());
		days.add(new MealPlanDay());
		days.add(new MealPlanDay());
		days.add(new MealPlanDay());
	}

	public List<MealPlanDay> getDays() {
		return days;
	}

	public void setDays(List<MealPlanDay> days) {
		this.days = days;
	}
		
}
