/*
 * Extends ForumPost with text overlay styling for a story; the post fields are parsed first by the
 * parent constructor, then overlay_settings, when present, replaces text with its text_content and
 * fills colour, position and size.
 */
package com.norredex.fitness.model.forum;

import org.json.JSONObject;

public class ForumStory extends ForumPost {

    private static final long serialVersionUID = 1L;

    public String textColor = "";
    public String textPosition = "";
    public String textSize = "";

    public ForumStory(JSONObject json) {
        super(json);
        try {
            JSONObject overlaySettings = json.optJSONObject("overlay_settings");
            if (overlaySettings != null) {
                text = overlaySettings.optString("text_content");
                textColor = overlaySettings.optString("text_color");
                textPosition = overlaySettings.optString("text_vertical_position");
                textSize = overlaySettings.optString("text_size");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
