/*
 * Gson-mapped profile record of twelve exposed fields. It mixes strings, an id, an isAuthenticate
 * int flag and two double amounts.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MeInfoData implements Serializable{

	@Expose
	public String address;
	@Expose
	public String checkStatus;
	@Expose
	public String depotName;
	@Expose
	public int id;
	@Expose
	public int isAuthenticate;
	@Expose
	public String location;
	@Expose
	public String logo;
	/**
	 * money and authenticateRed are doubles, so absent keys read as 0.0.
	 */
	@Expose
	public double money;
	@Expose
	public String name;
	@Expose
	public String userName;
	@Expose
	public String userPwd;
	@Expose
	public double authenticateRed;
}
