/*
 * Serializable card model built either from fixed values or from JSON, where a missing key falls
 * back to the org.json default of false or an empty string.
 */
package com.norredex.fitness.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Challenge implements Serializable {

	public String id;
	public String image;
	public String title;
	public String text;
	public String buttonText = "";
	public String buttonAction = "";
	public boolean enabled = false;
	
	/**
	 * subtitle is accepted but not stored.
	 */
	public Challenge(String id, String subtitle, String image, String title, String text) {
		super();
		this.id = id;
		this.image = image;
		this.title = title;
		this.text = text;
	}
	
	public Challenge(JSONObject json) {
		super();
		this.enabled = json.optBoolean("enabled");
		this.title = json.optString("title");
		this.text = json.optString("body_text");
		// Only the "@2x" image variant is kept; without an image object, image stays null.
		if (json.optJSONObject("image") != null) {
			this.image = json.optJSONObject("image").optString("@2x");
		}
		this.buttonText = json.optString("button_text");
		this.buttonAction = json.optString("button_action");
		// The id comes from "button_action_id", not from an "id" key.
		this.id = json.optString("button_action_id");
	}

}
