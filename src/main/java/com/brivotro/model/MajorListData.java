/*
 * Has the same five exposed fields as HotMajorListData plus sortLetters, which Gson's exposed-only
 * mode leaves null.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MajorListData implements Serializable{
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
	public String sortLetters;
}
