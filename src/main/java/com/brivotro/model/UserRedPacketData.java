/*
 * Holds an int id and two double amounts, fullRedmoney and redMoney.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UserRedPacketData implements Serializable{
	@Expose
	public double fullRedmoney;
	@Expose
	public int id;
	@Expose
	public double redMoney;
}
