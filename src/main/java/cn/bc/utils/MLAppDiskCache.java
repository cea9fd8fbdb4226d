/*
 * Stores the logged-in user, a boolean check flag, photo path data and a WeChat share flag in
 * APP.aCache, each under its own fixed key. Each setter puts the value as given, and each getter
 * reads it back as an Object and casts it, giving null for an absent object and false for an
 * absent flag.
 */
package cn.bc.utils;

import cn.bc.base.APP;

import com.brivotro.model.PhotoPathData;
import com.brivotro.model.UserInfoData;

/**
 * Android缓存管理库
 */
public class MLAppDiskCache {
    //登录用户
    public static void setUser(UserInfoData user) {
        APP.aCache.put("ACACHE_CM_USER", user);
    }

    public static UserInfoData getUser() {
        Object obj = APP.aCache.getAsObject("ACACHE_CM_USER");
        return obj == null ? null : (UserInfoData) obj;
    }

    public static void setCheck(boolean canUse) {
        APP.aCache.put("ACACHE_CM_CAN_USE", canUse);
    }

    public static boolean getCheck() {
        Object obj = APP.aCache.getAsObject("ACACHE_CM_CAN_USE");
        // The null test comes before unboxing, so a flag that was never stored reads as false
        // instead of throwing.
        return obj == null ? false : ((Boolean) obj);
    }
    public static void setPhoto(PhotoPathData data) {
        APP.aCache.put("ACACHE_CM_PHOTO_PATH", data);
    }

    public static PhotoPathData getPhoto() {
        Object obj = APP.aCache.getAsObject("ACACHE_CM_PHOTO_PATH");
        return obj == null ? null : (PhotoPathData) obj;
    }
    //微信分享 是否成功
    public static void setWeixin(boolean canUse) {
        APP.aCache.put("ACACHE_WEIXIN", canUse);
    }

    public static boolean getWeixin() {
        Object obj = APP.aCache.getAsObject("ACACHE_WEIXIN");
        return obj == null ? false : ((Boolean) obj);
    }
}
