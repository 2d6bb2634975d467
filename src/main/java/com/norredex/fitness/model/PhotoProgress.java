/*
 * Serializable progress entry carrying a photo's date, id and image, plus body measurements stored
 * as strings.
 */
package com.norredex.fitness.model;

import java.io.Serializable;
import java.util.Date;

public class PhotoProgress implements Serializable {

	private Date date = new Date();
	private CachedBitmap image = new CachedBitmap();
	private String id;
	
	public String weight;
	public String bicep;
	public String waist;
	public String hips;
	public String thigh;
	public String back;
	
	public PhotoProgress() {		
	}

	/**
	 * Shares the photo's Date and CachedBitmap references rather than copying them, so a change to
	 * either object shows in both; the measurement fields stay null.
	 */
	public PhotoProgress(Photo photo) {
		this.id = photo.getId();
		this.date = photo.getDate();
		this.image = photo.getImage();
	}
	
	public Date getDate() {
		return date;
	}

	public String getId() {
		return id;
	}
	
	public CachedBitmap getImage() {
		return image;		
	}
	
	public void setDate(Date date) {
		this.date = date;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public void setImage(CachedBitmap image) {
		this.image = image;
	}
	
}
