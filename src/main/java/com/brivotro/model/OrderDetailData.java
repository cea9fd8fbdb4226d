/*
 * Detailed order record of nineteen exposed fields. It nests an OrderCompanyHxData object under
 * companyHx, which Gson maps recursively.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OrderDetailData implements Serializable{
	@Expose
	public String address;
	/**
	 * companyId and depotId are Strings here, while other classes hold them as ints.
	 */
	@Expose
	public String companyId;
	@Expose
	public String companyName;
	@Expose
	public String companyPhones;
	@Expose
	public String companyPic;
	@Expose
	public String createTime;
	@Expose
	public String goodUnit;
	@Expose
	public int goodsCount;
	@Expose
	public int goodsId;
	@Expose
	public String goodsName;
	@Expose
	public String goodsPic;
	@Expose
	public String kid;
	@Expose
	public String leaveMessage;
	@Expose
	public int number;
	@Expose
	public String orderState;
	@Expose
	public double price;
	@Expose
	public String depotId;
	@Expose
	public String payType;
	/**
	 * For Java serialization, this nested type must also be Serializable, or writing the order
	 * fails.
	 */
	@Expose
	public OrderCompanyHxData companyHx;
}
