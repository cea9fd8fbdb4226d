/*
 * Groups a HotMajorListData list and a MajorListData list from one JSON object. An absent key
 * leaves its list null.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class BusinessMajorData implements Serializable{
	@Expose
	public List<HotMajorListData> hotMajorList;
	@Expose
	public List<MajorListData> majorList;
}
