/*
 * Gson-mapped text entry with an id, a companyId link, a title, content, and a createTime kept as
 * a string.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BusinessInfoData implements Serializable{
	@Expose
	public int companyId;
	@Expose
	public String content;
	@Expose
	public String createTime;
	@Expose
	public int id;
	@Expose
	public String title;
}
