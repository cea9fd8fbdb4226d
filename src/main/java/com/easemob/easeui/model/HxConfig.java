package com.easemob.easeui.model;

/**
 * Local chat settings, one row with id "1".
 */
public class HxConfig {
    public String id;
    public boolean isNewNotify;
}
