/*
 * Sets up process-wide state when the application starts: a file-backed object cache under the
 * app's private files directory, and the local database helper. Both are reached through static
 * members and stay null until onCreate has run, so nothing may use aCache or MLDBUtils earlier.
 * ACache stores one Java-serialized object per key, as a file named after that key. Its put and
 * getAsObject are synchronized on the cache instance, so a read and a write of the same key don't
 * interleave.
 */
package cn.bc.base;

import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import cn.ml.base.utils.MLDBUtils;
import cn.ml.base.utils.MLLogUtil;

public class APP extends Application {

    /**
     * 磁盘缓存（files/ACache），重启后仍在
     */
    public static ACache aCache;

    /**
     * 最近一次微信支付的订单号
     */
    public static String out_trade_no;

    @Override
    public void onCreate() {
        super.onCreate();
        aCache = new ACache(new File(getFilesDir(), "ACache"));
        MLDBUtils.init(this);
    }

    /**
     * 每个 key 一个文件，内容为序列化后的对象
     */
    public static class ACache {

        private final File mDir;

        public ACache(File dir) {
            mDir = dir;
            mDir.mkdirs();
        }

        public synchronized void put(String key, Serializable value) {
            File file = new File(mDir, key);
            // A null value deletes the key's file, so a later getAsObject for that key returns
            // null, just as for a key never stored.
            if (value == null) {
                file.delete();
                return;
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(value);
            } catch (IOException e) {
                MLLogUtil.d("ACache", "put " + key + ": " + e);
            }
        }

        public synchronized Object getAsObject(String key) {
            File file = new File(mDir, key);
            if (!file.exists()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                MLLogUtil.d("ACache", "get " + key + ": " + e);
                return null;
            }
        }
    }
}
