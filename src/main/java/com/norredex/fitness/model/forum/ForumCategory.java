package com.norredex.fitness.model.forum;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Parsed from a forum category JSON object. Fields left unset keep their defaults.
 */
public class ForumCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id = null;
    public String name = null;
    public int postCount = 0;
    public String image = null;
    public String banner = null;

    public ForumCategory() {

    }

    public ForumCategory(JSONObject json) {
        try {
            id = json.optString("id");
            name = json.optString("name");
            postCount = json.optInt("post_count", 0);
            // If "image" is missing, this chain throws and the catch below leaves image and banner
            // null. A missing thumbnail leaves only image null.
            JSONObject thumbnail = json.optJSONObject("image").optJSONObject("thumbnail");
            image = thumbnail == null ? null : thumbnail.optString("@2x");
            banner = json.optJSONObject("image").optJSONObject("banner").optString("@2x");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
