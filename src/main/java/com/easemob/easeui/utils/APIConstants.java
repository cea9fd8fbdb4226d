/*
 * Holds the base address put before image file names when loading.
 */
package com.easemob.easeui.utils;

public class APIConstants {
    /**
     * 图片地址
     */
    public static final String API_LOAD_IMAGE = "http://203.0.113.1:8080/uploads/";
}
