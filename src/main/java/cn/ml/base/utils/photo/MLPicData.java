/*
 * Serializable picture record with a path, an id and a Bitmap, each marked @Expose.
 */
package cn.ml.base.utils.photo;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MLPicData  implements Serializable{

    @Expose
    public String path;// 路径

    @Expose
    public int id;

    @Expose
    public Bitmap mBitMap;

}
