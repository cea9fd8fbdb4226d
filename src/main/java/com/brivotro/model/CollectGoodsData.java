/*
 * Goods record whose id fields use snake_case names such as brand_id, unlike the camelCase
 * GroomGoodsData. With Gson's default naming, JSON keys must match these names exactly, or the
 * fields stay at 0 or null.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CollectGoodsData implements Serializable {

    @Expose
    public int id;
    @Expose
    public String name;
    @Expose
    public String spec;
    @Expose
    public double price;
    @Expose
    public int count;
    @Expose
    public int sales;
    @Expose
    public String picture;
    @Expose
    public String content;
    @Expose
    public int brand_id;
    @Expose
    public int category_id;
    @Expose
    public int is_advantage;
    @Expose
    public String goods_type;
    @Expose
    public int company_id;
    @Expose
    public String unit;
    @Expose
    public int is_public;
    /**
     * createTime is kept as a raw string, and no date parsing happens here.
     */
    @Expose
    public String createTime;
}
