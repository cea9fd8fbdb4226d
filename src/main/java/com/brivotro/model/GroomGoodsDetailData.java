/*
 * Extended goods record: the fifteen GroomGoodsData fields plus oldPrice, carerPrice, three
 * company fields, images and isCollection, all exposed to Gson.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GroomGoodsDetailData implements Serializable{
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
	/**
	 * Both extra prices are doubles, unlike CarAccountsGoodsListData, which keeps oldPrice as a
	 * String.
	 */
	@Expose
	public double oldPrice;
	@Expose
	public double carerPrice;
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
	@Expose
	public String companyName;
	@Expose
	public String companyHeadPic;
	@Expose
	public String companyPhone;
	@Expose
	public String images;
	/**
	 * An int flag with its annotation on the same line. A missing key yields 0.
	 */
	@Expose public int isCollection;
}
