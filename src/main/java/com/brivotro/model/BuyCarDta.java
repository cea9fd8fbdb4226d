/*
 * Gson-mapped record that nests one AccountsAddressData and a list of CarAccountsGoodsListData,
 * next to three double amounts.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class BuyCarDta  implements Serializable{
	@Expose
	public double allMoney;
	@Expose
	public AccountsAddressData address;
	@Expose
	public List<CarAccountsGoodsListData> products;
	@Expose
	public double balance;
	@Expose
	public double redMoney;
}
