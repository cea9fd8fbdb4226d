/*
 * Order summary of eleven exposed fields. allMoney and price are doubles, count and number are
 * ints, and orderState and payType stay strings.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MeOrderByStateData implements Serializable{
	@Expose
	public double allMoney;
	@Expose
	public int count;
	@Expose
	public String createTime;
	@Expose
	public String kid;
	@Expose
	public String name;
	@Expose
	public String orderState;
	@Expose
	public double price;
	@Expose
	public String picture;
	@Expose
	public String unit;
	@Expose
	public int number;
	@Expose
	public String payType;
}
