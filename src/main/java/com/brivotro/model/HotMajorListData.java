/*
 * id and sid are Strings here rather than ints. MajorListData shares the same five exposed fields.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HotMajorListData implements Serializable{
	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public String picture;
	@Expose
	public String pinyin;
	@Expose
	public String sid;
}
