package com.easemob.easeui.utils;

/**
 * Callback that takes a source object and a typed payload T.
 */
public interface IEvent<T> {

    /**
     * dom对象
     *
     * @param dom
     * @param obj
     */
    void onEvent(Object dom, T obj);
}
