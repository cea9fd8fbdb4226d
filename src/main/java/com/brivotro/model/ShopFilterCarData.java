/*
 * Four exposed fields: three ints and a name. FilterToData holds two of these.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ShopFilterCarData implements Serializable{

	@Expose
	public int id;
	@Expose
	public int modelId;
	@Expose
	public String name;
	@Expose
	public int sid;
}
