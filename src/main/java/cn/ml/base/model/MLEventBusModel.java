/*
 * Event value with an integer kind and any number of payload objects, kept in the varargs array.
 */
package cn.ml.base.model;

/**
 * EventBus 事件：type 区分事件，obj 为携带的数据
 */
public class MLEventBusModel {

    public int type;
    public Object[] obj;

    public MLEventBusModel(int type, Object... obj) {
        this.type = type;
        this.obj = obj;
    }
}
