/*
 * Holds an id, a logo and a name from JSON. sortLetters lacks @Expose, so an exposed-only Gson
 * leaves it null.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CarFilterData implements Serializable{

	@Expose
	public int id;
	@Expose
	public String logo;
	@Expose
	public String name;
	public String sortLetters;
}
