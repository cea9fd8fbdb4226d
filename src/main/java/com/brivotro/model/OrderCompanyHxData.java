/*
 * A serializable record of three string fields that Gson reads and writes only because each is
 * marked @Expose.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 订单所属商家的聊天账号
 */
public class OrderCompanyHxData implements Serializable {
    @Expose
    public String id;
    @Expose
    public String emId;
    @Expose
    public String name;
}
