package com.norredex.fitness.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An id paired with a display name: a trainer, or a workout or meal category. Callers also build
 * local pseudo entries with negative ids, such as "-1" for All.
 */
public class IDNameObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public IDNameObject(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Missing keys give empty strings.
	 */
	public IDNameObject(JSONObject json) {
		this.id = json.optString("id");
		this.name = json.optString("name");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
