/*
 * Has the same six exposed category fields as ShopSmallCategoryData. BigAndSmallData holds one of
 * these as its big entry.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CategoryMoreData implements Serializable{
	@Expose
	public int id;
	@Expose
	public int sid;
	@Expose
	public String name;
	@Expose
	public String flag;
	@Expose
	public int isHot;
	@Expose
	public String logo;
}
