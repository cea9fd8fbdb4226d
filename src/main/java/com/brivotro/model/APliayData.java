/*
 * Plain holder of four exposed string fields, including an order number, mapped by Gson and usable
 * with Java serialization.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class APliayData implements Serializable{
    @Expose
    public String out_trade_no;
    @Expose
    public String alipay;
    @Expose
    public String orderId; // 单号
    @Expose
    public String payInfo;
}
