package com.easemob.easeui.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A chat group found by name (HX_GROUP_FIND); emId is the chat group id.
 */
public class GroupData implements Serializable {
    @Expose
    public String id;
    @Expose
    public String kid;
    @Expose
    public String name;
    @Expose
    public String emId;
}
