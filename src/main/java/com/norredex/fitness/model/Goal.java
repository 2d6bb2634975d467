package com.norredex.fitness.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A fitness goal from the server's goal list. profileName is the value a user profile stores as
 * its goal (for example "lose_weight"), so it links the profile to the goal ids on categories.
 */
public class Goal implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String profileName;

	/**
	 * Missing keys give empty strings.
	 */
	public Goal(JSONObject json) {
		this.id = json.optString("id");
		this.name = json.optString("name");
		this.profileName = json.optString("profile_name");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getProfileName() {
		return profileName;
	}

}
