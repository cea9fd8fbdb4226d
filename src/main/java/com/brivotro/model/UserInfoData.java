/*
 * User record where phone and pwd lack @Expose, so an exposed-only Gson skips them, while the
 * other seven fields are mapped.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UserInfoData implements Serializable {
    public String phone;
    public String pwd;
    @Expose
    public String hxKid;
    @Expose
    public String hxLoginId;
    @Expose
    public String hxPwd;
    @Expose
    public int id;
    @Expose
    public String name;
    @Expose
    public int isAuthenticate;
    @Expose
    public String photo;
}
