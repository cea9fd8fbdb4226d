/*
 * Plain holder of one address record. Gson fills its exposed fields by matching JSON keys to field
 * names.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AccountsAddressData implements Serializable{

	@Expose
	public String address;
	@Expose
	public String area;
	/**
	 * addressId is an int, so it reads as 0 when the key is absent.
	 */
	@Expose
	public int addressId;
	@Expose
	public String mobile;
	@Expose
	public String name;
}
