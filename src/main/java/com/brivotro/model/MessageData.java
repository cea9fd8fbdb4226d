/*
 * Gson-mapped message entry of seven exposed fields. Only id is numeric, and users is a single
 * string.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MessageData implements Serializable{
	@Expose
	public String remark;
	@Expose
	public String content;
	@Expose
	public String createTime;
	@Expose
	public int id;
	@Expose
	public String picture;
	@Expose
	public String title;
	@Expose
	public String users;
}
