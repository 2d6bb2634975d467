/*
 * Serializable workout video model parsed from JSON, with recorded MP4 and HLS URLs plus
 * live-stream fields. The three cast getters choose among these sources by one rule: with
 * PRIORITISE_MP4 true, a non-blank MP4 URL wins; otherwise the recorded HLS URL, then the live HLS
 * URL. getVideoUrlToUse applies a separate in-app rule that prefers HLS.
 */
package com.norredex.fitness.model;

import com.norredex.fitness.utils.UserInterfaceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimeWorkout implements Serializable {

	private static final long serialVersionUID = -4557510670273750241L;

	/**
	 * Named status strings for the live stream; liveVimeoStatus holds the raw value read from
	 * JSON.
	 */
	public static String VIMEO_STATUS_ENDED = "ended";
	public static String VIMEO_STATUS_LIVE = "live";
	public static String VIMEO_STATUS_NOT_STARTED = "not_yet_started";
	public static String VIMEO_STATUS_UNKNOWN = "unknown";

	private static boolean PRIORITISE_MP4 = true; // if true, the mp4 url is preferred over hls when casting
	
	private String id;
	private String name;
	/**
	 * Seconds or milliseconds as sent under date_posted_timestamp, or -1 when the key is missing
	 * or not a number.
	 */
	private long datePosted;
	private String datePostedString;

	private IDNameObject trainer;
	private List<String> equipmentIds = new ArrayList<String>();
	
	private String videoHlsUrl;
	private String videoUrl;
	
	private String imageBanner;
	private String imageUrl;
	
	public boolean live;
	public String liveVimeoHlsUrl;
	public String liveVimeoChatEmbedUrl;
	public String liveVimeoStatus;
	
	public RealTimeWorkout(JSONObject json) {
		super();
		// An exception part-way is printed, not rethrown, and leaves later fields unset.
		try {
			this.name = json.optString("name");
			this.id = json.optString("id");
			this.videoUrl = json.optString("video_mp4_url");
			this.videoHlsUrl = json.optString("video_hls_url");
			if (json.optJSONObject("image_banner") != null) {
				this.imageBanner = json.optJSONObject("image_banner").optString("@2x");
			}
			if (json.optJSONObject("image_video_thumbnail") != null) {
				this.imageUrl = json.optJSONObject("image_video_thumbnail").optString("@2x");
			}			
			this.datePosted = json.optLong("date_posted_timestamp", -1);
			this.datePostedString = json.optString("date_posted_formatted");
			
			// Each element is read with optString, so numeric ids arrive in their text form.
			equipmentIds.clear();
			JSONArray equipmentArray = json.optJSONArray("equipment_ids");
			if (equipmentArray != null) {
				for (int i = 0; i < equipmentArray.length(); i++) {
					equipmentIds.add(equipmentArray.optString(i));
				}
			}

			this.liveVimeoHlsUrl = json.optString("live_vimeo_hls_url");
			this.liveVimeoChatEmbedUrl = json.optString("live_vimeo_chat_embed_url");
			this.live = json.optBoolean("live");
			this.liveVimeoStatus = json.optString("live_vimeo_status");
			
			// trainer stays null when the JSON has no trainer object.
			if (json.optJSONObject("trainer") != null) {
				String trainerId = json.optJSONObject("trainer").optString("id");
				String trainerName = json.optJSONObject("trainer").optString("name");
				trainer = new IDNameObject(trainerId, trainerName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With PRIORITISE_MP4 true, a non-blank MP4 URL gives video/mp4; otherwise the next condition
	 * cannot hold because it needs !PRIORITISE_MP4, so the HLS type is returned. For example,
	 * blank MP4 and blank HLS URLs still give application/x-mpegURL.
	 */
	public String getCastMimeType() {
		if (UserInterfaceUtils.isNotBlank(videoUrl) && PRIORITISE_MP4) return "video/mp4";
		return (UserInterfaceUtils.isBlank(videoHlsUrl) && UserInterfaceUtils.isBlank(liveVimeoHlsUrl) && !PRIORITISE_MP4) ? "video/mp4" : "application/x-mpegURL";
	}
	
	/**
	 * Mirrors getCastMimeType, returning 0 where that returns video/mp4 and 1 where it returns the
	 * HLS type, so the conditions of both methods must change together.
	 */
	public int getCastStreamType() {
		if (UserInterfaceUtils.isNotBlank(videoUrl) && PRIORITISE_MP4) return 0;
		return (UserInterfaceUtils.isBlank(videoHlsUrl) && UserInterfaceUtils.isBlank(liveVimeoHlsUrl) && !PRIORITISE_MP4) ? 0 : 1;
	}
	
	/**
	 * Tries the MP4 URL when prioritised, then the recorded HLS URL, then the live HLS URL, then
	 * videoUrl. For example, blank MP4, blank HLS and live "x.m3u8" return the live URL, with
	 * stream type 1 and the HLS MIME type.
	 */
	public String getCastVideoUrl() {
		if (UserInterfaceUtils.isNotBlank(videoUrl) && PRIORITISE_MP4) return videoUrl;
		if (UserInterfaceUtils.isNotBlank(videoHlsUrl)) return videoHlsUrl;
		if (UserInterfaceUtils.isNotBlank(liveVimeoHlsUrl)) return liveVimeoHlsUrl;
		return videoUrl;
	}
	
	public long getDatePosted() {
		return datePosted;
	}

	public String getDatePostedString() {
		return datePostedString;
	}

	public List<String> getEquipmentIds() {
		return equipmentIds;
	}

	public String getId() {
		return id;
	}
	
	public String getImageBanner() {
		return imageBanner;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getName() {
		return name;
	}
	
	public IDNameObject getTrainer() {
		return trainer;
	}

	public String getVideoHlsUrl() {
		return videoHlsUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	/**
	 * In-app playback prefers the recorded HLS URL and ignores both PRIORITISE_MP4 and the live
	 * URL.
	 */
	public String getVideoUrlToUse() {
		String videoUrl = this.videoUrl;
		if (UserInterfaceUtils.isNotBlank(videoHlsUrl)) {
			videoUrl = videoHlsUrl;
		}
		return videoUrl;
	}
	
	public void setDatePosted(long datePosted) {
		this.datePosted = datePosted;
	}

	public void setDatePostedString(String datePostedString) {
		this.datePostedString = datePostedString;
	}

	/**
	 * Stores the given list by reference, replacing the one filled by the constructor.
	 */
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

	public void setName(String name) {
		this.name = name;
	}

	public void setTrainer(IDNameObject trainer) {
		this.trainer = trainer;
	}

	public void setVideoHlsUrl(String videoHlsUrl) {
		this.videoHlsUrl = videoHlsUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	
}
