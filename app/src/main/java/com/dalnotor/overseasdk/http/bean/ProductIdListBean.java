/*
 * DataBean adds no fields, so each entry holds just the two product ids of ProductIdBean.
 */
package com.dalnotor.overseasdk.http.bean;

import java.util.List;

/** Product id list answer. */
public class ProductIdListBean {
    public int code;
    public String message;
    public List<DataBean> data;

    public static class DataBean extends ProductIdBean {
    }
}
