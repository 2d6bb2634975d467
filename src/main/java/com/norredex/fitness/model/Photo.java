/*
 * Serializable photo whose date defaults to creation time and whose image starts as an empty
 * CachedBitmap, so getImage is non-null unless it is set to null.
 */
package com.norredex.fitness.model;

import java.io.Serializable;
import java.util.Date;

public class Photo implements Serializable {

	private Date date = new Date();
	private CachedBitmap image = new CachedBitmap();
	private String id;
	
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
