/*
 * Similar to BuyCarDta, but its products list holds AccountsGoodsListData, whose price is a
 * double, and it has no allMoney field.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class FastPayData implements Serializable {
	@Expose public List<AccountsGoodsListData> products;
	@Expose public AccountsAddressData address;
	@Expose public double balance;
	@Expose public double redMoney;

}
