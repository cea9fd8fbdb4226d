/*
 * Category record with six exposed fields plus three unexposed ones, which Gson's exposed-only
 * mode never fills.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CategoryData implements Serializable{

	@Expose
	public int id;
	@Expose
	public int sid;
	@Expose
	public String name;
	@Expose
	public String flag;
	@Expose
	public int isHot;
	@Expose
	public String logo;
	/**
	 * Starts as an empty string rather than null.
	 */
	public String main = "";
	public int brandId; // 品牌id
	public int typeId; // 分类id
}
