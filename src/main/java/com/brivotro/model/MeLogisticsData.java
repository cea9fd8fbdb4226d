/*
 * Five exposed string fields, including orderId and logisticsId, kept as text for Gson mapping.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MeLogisticsData implements Serializable{
	@Expose
	public String detail;
	@Expose
	public String logistics;
	@Expose
	public String logisticsId;
	@Expose
	public String mobile;
	@Expose
	public String orderId;
}
