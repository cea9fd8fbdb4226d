/*
 * Pairs a CategoryMoreData with a ShopSmallCategoryData through plain getters and setters.
 * FilterResultData holds one of these.
 */
package com.brivotro.model;

import java.io.Serializable;

public class BigAndSmallData implements Serializable{
	CategoryMoreData bigData;
	ShopSmallCategoryData smallData;

	public CategoryMoreData getBigData() {
		return bigData;
	}

	public void setBigData(CategoryMoreData bigData) {
		this.bigData = bigData;
	}

	public ShopSmallCategoryData getSmallData() {
		return smallData;
	}

	public void setSmallData(ShopSmallCategoryData smallData) {
		this.smallData = smallData;
	}


}
