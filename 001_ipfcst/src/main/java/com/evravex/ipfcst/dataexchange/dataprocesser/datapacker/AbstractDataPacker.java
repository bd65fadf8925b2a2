/*
 * Base for packers that keep a template value t and build a new T from it in packageData; interval
 * defaults to 60 seconds.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser.datapacker;

import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;

public abstract class AbstractDataPacker<T> {
    protected T t;

    public abstract T packageData() throws DataExchangeException, IllegalAccessException;

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }

    /**
     * Returns this packer so that the setting can be chained onto construction.
     */
    public AbstractDataPacker<T> setInterval(Integer interval) {
        this.interval = interval;
        return this;
    }

    public Integer getInterval() {
        return interval;
    }


    /**
     * 数据间隔，或者数据点更新间隔，或者实时/超短期频率,默认60秒
     */
    protected Integer interval = 60;

}
