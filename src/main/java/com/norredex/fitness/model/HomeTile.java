/*
 * Serializable home-screen tile built from fixed values or from JSON, where missing string keys
 * become empty strings and missing booleans become false.
 */
package com.norredex.fitness.model;

import java.io.Serializable;

import org.json.JSONObject;

public class HomeTile implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String id;
	public String image;
	public String title;
	public String text;
	public String colour;
	public String buttonText = "";
	public String buttonAction = "";
	public String externalUrl;
	public boolean enabled = false;
	public boolean doubleWidth = false;
	public boolean blackText = false;
	
	/**
	 * subtitle is ignored, and colour and externalUrl stay null.
	 */
	public HomeTile(String id, String subtitle, String image, String title, String text) {
		super();
		this.id = id;
		this.image = image;
		this.title = title;
		this.text = text;
	}
	
	public HomeTile(JSONObject json) {
		super();
		this.enabled = json.optBoolean("enabled");
		// The title comes from the JSON "name" key, and the id below from "button_action_id"
		// rather than from an "id" key.
		this.title = json.optString("name");
		this.text = json.optString("text");
		this.colour = json.optString("colour");
		if (json.optJSONObject("image") != null) {
			this.image = json.optJSONObject("image").optString("@2x");
		}
		this.buttonText = json.optString("button_text");
		this.buttonAction = json.optString("button_action");
		this.id = json.optString("button_action_id");
		this.externalUrl = json.optString("button_action_external_url");
		this.doubleWidth = json.optBoolean("double_width");
		this.blackText = json.optBoolean("black_text");
	}
	
}
