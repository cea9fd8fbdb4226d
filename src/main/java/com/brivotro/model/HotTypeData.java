/*
 * Type entry with four exposed fields. main is unexposed and has no default, so it starts null.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HotTypeData implements Serializable{

	@Expose
	public int id;
	@Expose
	public String logo;
	@Expose
	public String typeName;
	@Expose
	public int isHot;
	public String main;
}
