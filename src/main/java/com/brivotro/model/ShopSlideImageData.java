/*
 * Slide entry of six exposed fields. orderNum is an int, and goodsId and linkAddress are separate
 * fields.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ShopSlideImageData implements Serializable {

	
	@Expose
	public int goodsId;
	@Expose
	public int id;
	@Expose
	public String linkAddress;
	@Expose
	public int orderNum;
	@Expose
	public String picture;
	@Expose
	public String remindType;
}
