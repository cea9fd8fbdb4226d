/*
 * Eight exposed fields, of which version, platform and isEnforce are ints.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class VesionInfoData implements Serializable{
	@Expose
	public int id;
	@Expose
	public int version;
	/**
	 * Initialised to an empty string, so it is not null when the JSON omits the key.
	 */
	@Expose
	public String detail = "";
	@Expose
	public String downloadLink;
	@Expose
	public String status;
	@Expose
	public int platform;
	@Expose
	public int isEnforce;
	@Expose
	public String createTime;
}
