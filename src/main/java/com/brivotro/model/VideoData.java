/*
 * Three exposed strings, content, link and name, for Gson mapping.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class VideoData implements Serializable{
	@Expose
	public String content;
	@Expose
	public String link;
	@Expose
	public String name;
}
