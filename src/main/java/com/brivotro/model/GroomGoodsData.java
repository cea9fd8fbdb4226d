/*
 * Gson-mapped goods record of fifteen exposed fields. GroomGoodsDetailData repeats them and adds
 * prices, company details, images and a collection flag.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GroomGoodsData implements Serializable{
	@Expose
	public int id;
	@Expose
	public String name;
	@Expose
	public String spec;
	/**
	 * price is a double, and count and sales are ints, so absent keys read as 0.
	 */
	@Expose
	public double price;
	@Expose
	public int count;
	@Expose
	public int sales;
	@Expose
	public String picture;
	@Expose
	public String content;
	@Expose
	public int brandId;
	@Expose
	public int categoryId;
	@Expose
	public int isAdvantage;
	@Expose
	public String goodsType;
	@Expose
	public int companyId;
	@Expose
	public String unit;
	@Expose
	public int isPublic;
}
