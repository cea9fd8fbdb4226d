/*
 * Gson-mapped goods record with fifteen exposed fields. Its field set matches GroomGoodsData
 * exactly, so one JSON shape fits both classes.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CategoryGoodsDetailData implements Serializable{

	@Expose
	public int id;
	@Expose
	public String name;
	@Expose
	public String spec;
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
	/**
	 * isAdvantage and isPublic are int flags, read as numbers rather than booleans.
	 */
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
