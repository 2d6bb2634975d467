/*
 * Holds a trainer profile read from a JSON object, with public fields that callers set directly.
 * It also supplies a schedule image address that falls back to a fixed web service address when
 * the trainer has none.
 */
package com.norredex.fitness.model;

import com.norredex.fitness.utils.UserInterfaceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Trainer implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String subtitle;
    public String imageUrl;
    public String bio;
    public String instagram;
    public boolean all;
    public String scheduleImage;
    public List<String> realtimeWorkoutCategories = new ArrayList<>();

    public Trainer(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Exceptions while reading are printed and swallowed, leaving a partly filled trainer;
     * imageUrl and instagram stay null when their nested objects are absent.
     */
    public Trainer(JSONObject object) {
        try {
            this.name = object.optString("name");
            this.subtitle = object.optString("subtitle");
            this.id = object.optString("id");
            if (object.optJSONObject("image_banner") != null) {
                this.imageUrl = object.optJSONObject("image_banner").optString("@2x");
            }
            this.bio = object.optString("bio");
            if (object.optJSONObject("social_profiles") != null) {
                this.instagram = object.optJSONObject("social_profiles").optString("instagram");
            }
            this.all = object.optBoolean("all");
            // The list is replaced only when the array exists, so it is non-null after this
            // constructor.
            JSONArray realtimeCategories = object.optJSONArray("realtime_workout_categories");
            if (realtimeCategories != null) {
                this.realtimeWorkoutCategories = new ArrayList<>();
                for (int i = 0; i < realtimeCategories.length(); i++) {
                    this.realtimeWorkoutCategories.add(realtimeCategories.optString(i));
                }
            }
            this.scheduleImage = object.optString("schedule_image");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing "schedule_image" key reads as an empty string, so both a null trainer and an
     * absent key lead to the fixed address.
     */
    public static String getScheduleImage(Trainer trainer) {
        if (trainer != null && UserInterfaceUtils.isNotBlank(trainer.scheduleImage)) {
            return trainer.scheduleImage;
        }
        return "https://app.fitness-app.example/webservices/v2/ws_fit_get_schedule_image.php";
    }

}
