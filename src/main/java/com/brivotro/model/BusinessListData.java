/*
 * Gson-mapped summary record of six exposed fields. BusinessDetailData carries the same six fields
 * plus more.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BusinessListData implements Serializable{
	@Expose
	public String address;
	@Expose
	public String companyName;
	@Expose
	public int id;
	@Expose
	public String majorName;
	@Expose
	public String userPhones;
	@Expose
	public String userPhoto;
}
