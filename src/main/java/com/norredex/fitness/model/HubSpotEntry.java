/*
 * Serializable named event holding a parameter map and the time at which the object was created.
 */
package com.norredex.fitness.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HubSpotEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public Map<String, Object> parameters;
	public Date date = new Date();
	
	public HubSpotEntry(String name, Map<String, Object> parameters) {
		super();
		this.name = name;
		this.parameters = parameters;
		// A null map is replaced by an empty HashMap, so parameters is non-null right after
		// construction.
		if (this.parameters == null) {
			this.parameters = new HashMap<String, Object>();
		}
	}
	
}
