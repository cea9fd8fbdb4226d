/*
 * Six exposed fields with id as the only int. The others, link and createTime included, are
 * strings.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MeShareAppData implements Serializable{
	@Expose
	public String content;
	@Expose
	public String createTime;
	@Expose
	public int id;
	@Expose
	public String link;
	@Expose
	public String summary;
	@Expose
	public String title;
}
