/*
 * Gson-mapped record of nine exposed fields. It keeps two image fields as strings, next to
 * address, depot and contact data.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AuthenticatData implements Serializable{
	@Expose
	public String address;
	@Expose
	public String area;
	@Expose
	public String businessLicense;
	@Expose
	public String doorPhoto;
	/**
	 * depotId is an int, so a missing key leaves it at 0.
	 */
	@Expose
	public int depotId;
	@Expose
	public String depotName;
	@Expose
	public int id;
	@Expose
	public String peopleName;
	@Expose
	public String telephone;
}
