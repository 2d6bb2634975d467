/*
 * Describes one exercise parsed from JSON: media links, prescription text (sets, reps, rest,
 * weight, time), grouping labels and required equipment. Numeric helpers parse the prescription
 * strings and fall back to 0 on any parse failure. getSetsRepsString joins the non-blank parts
 * into one display line. Completion is not stored here: isComplete builds a record id from the
 * exercise's place in the plan and looks it up in the shared workout records held by DataManager.
 */
package com.norredex.fitness.model;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkoutExercise implements Serializable {
	
	/**
	 * An explicit version id, so Java serialization does not derive one from the class shape.
	 */
	private static final long serialVersionUID = -1163005998530988502L;
	
	private String id;
	private String category;
	private String name;
	private String title;
	private String videoUrl;
	private String videoHlsUrl;
	private String videoThumbnail;
	private String imageBanner;
	private String imageUrl;
	private String method;
	private String weight;
	private String sets;
	private String reps;
	private String rest;
	private String time;
	/**
	 * These are group labels, and WorkoutGroup checks them in this same order, from superset to
	 * dropset. Exercises that share a non-blank label in the first field it finds are gathered
	 * together.
	 */
	private String supersetGroup;
	private String circuitGroup;
	private String pyramidSetGroup;
	private String stretchGroup;
	private String dropsetGroup;
	private List<String> equipmentIds = new ArrayList<String>();
	
	public WorkoutExercise() {
	}
	
	public WorkoutExercise(JSONObject json) {
		try {
			this.name = json.optString("name");
			this.id = json.optString("id");
			this.videoUrl = json.optString("video_mp4_url");
			this.videoHlsUrl = json.optString("video_hls_url");
			this.videoThumbnail = json.optString("image_video_thumbnail");
			if (json.optJSONObject("image_banner") != null) {
				this.imageBanner = json.optJSONObject("image_banner").optString("@2x");
			}
			if (json.optJSONObject("image_video_thumbnail") != null) {
				this.imageUrl = json.optJSONObject("image_video_thumbnail").optString("@2x");
			}
			
			this.method = json.optString("method");
			this.sets = json.optString("sets");
			this.reps = json.optString("reps");
			this.rest = json.optString("rest");
			this.time = json.optString("time");
			this.weight = json.optString("weight");
			this.supersetGroup = json.optString("superset_group");
			this.circuitGroup = json.optString("circuit_group");
			this.pyramidSetGroup = json.optString("pyramidset_group");
			this.stretchGroup = json.optString("stretch_group");
			this.dropsetGroup = json.optString("dropset_group");
			
			// The list is cleared before filling, so it holds exactly the ids from equipment_ids.
			this.equipmentIds.clear();
			JSONArray equipmentIdsArray = json.optJSONArray("equipment_ids");
			if (equipmentIdsArray != null) {
				for (int x = 0; x < equipmentIdsArray.length(); x ++) {
					this.equipmentIds.add(equipmentIdsArray.optString(x));
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public String getCategory() {
		return category;
	}
	
	public String getCircuitGroup() {
		return circuitGroup;
	}
	
	public String getDropsetGroup() {
		return dropsetGroup;
	}
	
	public List<String> getEquipmentIds() {
		return equipmentIds;
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getImageBanner() {
		return this.imageBanner;
	}
	
	public String getImageUrl() {
		return this.imageUrl;
	}
	
	public String getMethod() {
		return method;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getPyramidSetGroup() {
		return pyramidSetGroup;
	}
	
	public String getReps() {
		return reps;
	}
	
	public String getRest() {
		return rest;
	}
	
	/**
	 * Returns 0 when rest is null, blank or not a plain integer; for example, "60" gives 60 but
	 * "60s" gives 0.
	 */
	public int getRestInt() {
		try {
			return Integer.parseInt(rest);
		} catch (Exception e) { e.printStackTrace(); }
		return 0;
	}
	
	public String getSets() {
		return sets;
	}
	
	/**
	 * Uses the same fallback as getRestInt: anything Integer.parseInt rejects yields 0.
	 */
	public int getSetsInt() {
		try {
			return Integer.parseInt(sets);
		} catch (Exception e) { e.printStackTrace(); }
		return 0;
	}
	
	public String getSetsRepsString() {
		return getSetsRepsString(false);
	}
	
	/**
	 * Appends each non-blank part in a fixed order and inserts " / " only once something is
	 * already present; rest is shown only when showingGroup is true. For example, sets "3", reps
	 * "10", rest "60", weight "20kg" and a blank time give "3 Sets / 10 Reps / 20kg", or "3 Sets /
	 * 10 Reps / 60 Rest / 20kg" with showingGroup true.
	 */
	public String getSetsRepsString(boolean showingGroup) {
		String string = "";
		if (!UserInterfaceUtils.isBlank(this.sets)) {
			string += this.sets + " Sets";
		}
		
		if (!UserInterfaceUtils.isBlank(this.reps)) {
			if (UserInterfaceUtils.isNotBlank(string)) {
				string += " / ";
			}
			string += this.reps + " Reps";
		}
		
		if (!UserInterfaceUtils.isBlank(this.rest) && showingGroup) {
			if (UserInterfaceUtils.isNotBlank(string)) {
				string += " / ";
			}
			string += this.rest + " Rest";
		}
		
		if (!UserInterfaceUtils.isBlank(this.weight)) {
			if (UserInterfaceUtils.isNotBlank(string)) {
				string += " / ";
			}
			string += this.weight;
		}
		
		if (!UserInterfaceUtils.isBlank(this.time)) {
			if (UserInterfaceUtils.isNotBlank(string)) {
				string += " / ";
			}
			string += this.time + " Time";
		}
		return string;
	}
	
	public String getStretchGroup() {
		return stretchGroup;
	}
	
	public String getSupersetGroup() {
		return supersetGroup;
	}
	
	public String getTime() {
		return time;
	}
	
	/**
	 * Picks a multiplier from the unit letter, checking "m" before "h", then strips s, m and h and
	 * parses what is left. "5m" gives 300, "45s" gives 45 and "1h" gives 3600. A null time or
	 * leftover text such as a space makes parsing fail, and the result is 0.
	 */
	public int getTimeInSeconds() {
		try {
			int multi = 1;
			if (this.time.contains("m")) {
				multi = 60;
			} else if (this.time.contains("h")) {
				multi = 60 * 60;
			}
			return multi * Integer.parseInt(this.time.replace("s", "").replace("m", "").replace("h", ""));
		} catch (Exception e) { e.printStackTrace(); }
		return 0;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getVideoHlsUrl() {
		return videoHlsUrl;
	}
	
	public String getVideoThumbnail() {
		return videoThumbnail;
	}
	
	public String getVideoUrl() {
		return this.videoUrl;
	}
	
	/**
	 * Complete means DataManager's workout records hold a key equal to the id SearchOptions
	 * derives from the given category, phase, week, day and this exercise. Callers higher up pass
	 * null for the levels they skip.
	 */
	public boolean isComplete(WorkoutCategory category, WorkoutPhase phase, WorkoutWeek week, WorkoutDay day) {
		String id = SearchOptions.getStaticWorkoutRecordId(category, phase, week, day, this);
		return DataManager.getSharedInstance(MyApplication.THIS).getWorkoutRecords().containsKey(id);
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public void setCircuitGroup(String circuitGroup) {
		this.circuitGroup = circuitGroup;
	}
	
	public void setDropsetGroup(String dropsetGroup) {
		this.dropsetGroup = dropsetGroup;
	}
	
	public void setEquipmentIds(List<String> equipmentIds) {
		this.equipmentIds = equipmentIds;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setImageBanner(String imageBanner) {
		this.imageBanner = imageBanner;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public void setMethod(String method) {
		this.method = method;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPyramidSetGroup(String pyramidSetGroup) {
		this.pyramidSetGroup = pyramidSetGroup;
	}
	
	public void setReps(String reps) {
		this.reps = reps;
	}
	
	public void setRest(String rest) {
		this.rest = rest;
	}
	
	public void setSets(String sets) {
		this.sets = sets;
	}
	
	public void setStretchGroup(String stretchGroup) {
		this.stretchGroup = stretchGroup;
	}
	
	public void setSupersetGroup(String supersetGroup) {
		this.supersetGroup = supersetGroup;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setVideoHlsUrl(String videoHlsUrl) {
		this.videoHlsUrl = videoHlsUrl;
	}
	
	public void setVideoThumbnail(String videoThumbnail) {
		this.videoThumbnail = videoThumbnail;
	}
	
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	
}
