package com.norredex.fitness.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A piece of equipment that exercises and real time workouts refer to by id.
 */
public class Equipment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String imageUrl;

	/**
	 * imageUrl stays null when image_banner is absent; other missing keys give empty strings.
	 */
	public Equipment(JSONObject json) {
		this.id = json.optString("id");
		this.title = json.optString("title");
		if (json.optJSONObject("image_banner") != null) {
			this.imageUrl = json.optJSONObject("image_banner").optString("@2x");
		}
	}

	public String getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

}
