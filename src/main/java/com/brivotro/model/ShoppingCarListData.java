/*
 * List entry of eight exposed fields plus an unexposed isChecked flag.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ShoppingCarListData implements Serializable{
	/**
	 * Starts false and is not among the exposed JSON fields.
	 */
	public boolean isChecked = false;

	@Expose
	public int count;
	@Expose
	public int goodsId;
	@Expose
	public int id;
	@Expose
	public String name;
	@Expose
	public int number;
	@Expose
	public String picture;
	@Expose
	public double price;
	@Expose
	public String unit;
}
