/*
 * Serializable record pairing an id and title with video numbers; the constructor leaves text
 * null.
 */
package com.norredex.fitness.model;

import java.io.Serializable;

public class Achievement implements Serializable {

	public String id;
	public String title;
	public int[] videos;
	public String text;
	
	public Achievement(String id, int[] videos, String title) {
		super();
		this.id = id;
		this.title = title;
		this.videos = videos;
	}
	
}
