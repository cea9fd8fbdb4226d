/*
 * Product line nested in BuyCarDta's products list, mapped by Gson from its exposed fields.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CarAccountsGoodsListData implements Serializable{

	@Expose
	public int count;
	@Expose
	public int id;
	@Expose
	public String name;
	/**
	 * oldPrice and price are Strings here, so callers must parse them before doing any arithmetic.
	 */
	@Expose
	public String oldPrice;
	@Expose
	public String price;
	@Expose
	public String unit;
	@Expose
	public int number;
	@Expose
	public String picture;
}
