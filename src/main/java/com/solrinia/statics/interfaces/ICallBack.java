package com.solrinia.statics.interfaces;

/**
 * @Description:异步数据返回处理接口
 */
public interface ICallBack<T> {

    /**
     * 异步返回处理数据接口
     *
     * @param data 数据对象
     */
    void callback(T data);
}
