/*
 * Four exposed fields plus sortLetters, which lacks @Expose. BigAndSmallTypeData wraps one of
 * these.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ShopHotTypeData implements Serializable {
    @Expose
    public int id;
    @Expose
    public int isHot;
    @Expose
    public String logo;
    @Expose
    public String name;
    public String sortLetters;
}
