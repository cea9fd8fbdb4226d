/*
 * Carries one pending notification as four public strings that Gson reads through @Expose.
 */
package com.easemob.easeui.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A pending notification (HX_TODO_LIST).
 */
public class TodoData implements Serializable {
    @Expose
    public String id;
    @Expose
    public String kid;
    @Expose
    public String name;
    @Expose
    public String content;
}
