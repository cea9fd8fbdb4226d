package com.easemob.easeui.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A chat user (friend, shop or customer service); also kept in the local DB, keyed by id.
 */
public class HxUser implements Serializable {
    @Expose
    public String id;
    /** 聊天账号 */
    @Expose
    public String emId;
    @Expose
    public String name;
    @Expose
    public String kid;
    @Expose
    public String userId;
    @Expose
    public String photo;
}
