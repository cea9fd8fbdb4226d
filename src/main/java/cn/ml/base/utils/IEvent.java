/*
 * Generic callback that receives the sender and one typed argument.
 */
package cn.ml.base.utils;

public interface IEvent<T> {

    void onEvent(Object sender, T arg);
}
