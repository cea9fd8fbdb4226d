/*
 * Address entry with seven exposed fields. isDefault is an int flag, so a missing key reads as 0.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MeAddressData implements Serializable{
	@Expose
	public String address;
	@Expose
	public String area;
	@Expose
	public int depotId;
	@Expose
	public int id;
	@Expose
	public int isDefault;
	@Expose
	public String name;
	@Expose
	public String phone;
}
