/*
 * Serializable help video read from JSON; getVideoUrlToUse picks between its MP4 and HLS URLs.
 */
package com.norredex.fitness.model;

import com.norredex.fitness.utils.UserInterfaceUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class HelpVideo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String name;
	public String id;
	public String imageUrl;
	public String imageVideoThumbnail;
	public String videoUrl;
	public String videoHlsUrl;
	public String method;
	
	public HelpVideo(JSONObject json) {
		// An exception part-way is printed, not rethrown, and leaves later fields at their
		// defaults.
		try {
			this.name = json.optString("name");
			this.id = json.optString("id");
			if (json.optJSONObject("image_banner") != null) {
				this.imageUrl = json.optJSONObject("image_banner").optString("@2x");
			}
			if (json.optJSONObject("image_video_thumbnail") != null) {
				this.imageVideoThumbnail = json.optJSONObject("image_video_thumbnail").optString("@2x");
			}
			this.videoUrl = json.optString("video_mp4_url");
			this.videoHlsUrl = json.optString("video_hls_url");
			this.method = json.optString("method");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the HLS URL when UserInterfaceUtils.isNotBlank accepts it, otherwise the MP4 URL;
	 * for example, MP4 "a.mp4" with a blank HLS value gives "a.mp4".
	 */
	public String getVideoUrlToUse() {
		String videoUrl = this.videoUrl;
		if (UserInterfaceUtils.isNotBlank(videoHlsUrl)) {
			videoUrl = videoHlsUrl;
		}
		return videoUrl;
	}
	
}
