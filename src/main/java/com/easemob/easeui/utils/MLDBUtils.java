package com.easemob.easeui.utils;

import com.lidroid.xutils.db.sqlite.Selector;

/**
 * The chat kit's access to the local DB: the same database as cn.ml.base.utils.MLDBUtils.
 */
public class MLDBUtils {

    /** The first row the selector matches, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T getFirst(Selector selector) {
        return (T) cn.ml.base.utils.MLDBUtils.getFirst(selector.getEntityType(), selector.getWhereColumn(),
                selector.getWhereOp(), selector.getWhereValue());
    }

    public static void saveOrUpdate(Object entity) {
        cn.ml.base.utils.MLDBUtils.saveOrUpdate(entity);
    }
}
