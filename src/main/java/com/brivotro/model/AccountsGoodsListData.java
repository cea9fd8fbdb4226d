/*
 * Holds one product line mapped by Gson. FastPayData nests a list of these.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AccountsGoodsListData implements Serializable{

	@Expose
	public int count;
	@Expose
	public int id;
	@Expose
	public String picture;
	/**
	 * Price is a double here, while CarAccountsGoodsListData keeps price as a String.
	 */
	@Expose
	public double price;
	@Expose
	public String unit;
	@Expose
	public String name;
	@Expose
	public String images;
	@Expose
	public int number;
}
