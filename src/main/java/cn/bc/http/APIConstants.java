/*
 * Holds the app identifier and the base URL that BaseHttpService.post puts before each request
 * type's name.
 */
package cn.bc.http;

public class APIConstants {

    public static String APP_ID = "wx0000000000000000";

    /**
     * 接口地址：API_URL + 请求类型名
     */
    public static final String API_URL = "http://203.0.113.10:8080/api/";
}
