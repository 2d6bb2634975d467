/*
 * Serializable video category read from the JSON name, id and banner image.
 */
package com.norredex.fitness.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class HelpVideoCategory implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String name;
	public String id;
	public String imageUrl;
	/**
	 * Not filled by the constructor, so it stays null until assigned.
	 */
	public List<HelpVideo> videos;
	
	public HelpVideoCategory(JSONObject json) {
		try {
			this.name = json.optString("name");
			this.id = json.optString("id");
			if (json.optJSONObject("image_banner") != null) {
				this.imageUrl = json.optJSONObject("image_banner").optString("@2x");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
