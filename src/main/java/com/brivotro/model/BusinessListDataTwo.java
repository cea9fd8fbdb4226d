/*
 * Has exactly the same six exposed fields as BusinessListData, so the same JSON maps into either
 * class.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BusinessListDataTwo implements Serializable{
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
