/*
 * One Gson-mapped money entry: billType and orderId as strings, money as a double, and createTime
 * as text.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class IncomeAndExpensesData implements Serializable{
	@Expose
	public int depotId;
	@Expose
	public String billType;
	@Expose
	public int id;
	@Expose
	public String orderId;
	@Expose
	public double money;
	@Expose
	public String createTime;
}
