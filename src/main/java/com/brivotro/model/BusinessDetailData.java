/*
 * Gson-mapped detail record of nine exposed fields. It has the BusinessListData fields plus
 * content, photos and isCollection.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BusinessDetailData implements Serializable{
	@Expose
	public String address;
	@Expose
	public String companyName;
	@Expose
	public String content;
	@Expose
	public int id;
	/**
	 * isCollection is an int flag, not a boolean, so it follows the numeric value in the JSON.
	 */
	@Expose
	public int isCollection;
	@Expose
	public String majorName;
	@Expose
	public String photos;
	@Expose
	public String userPhones;
	@Expose
	public String userPhoto;
}
