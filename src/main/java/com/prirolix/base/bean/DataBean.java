/*
 * Holds one banner entry. Which constructor is used decides whether imageRes or imageUrl is set,
 * and the other stays null.
 */
package com.prirolix.base.bean;

/**
 * One banner page: a bundled image resource or a remote image URL, with its title and view type.
 */
public class DataBean {
    /**
     * Boxed so that it can be null when the entry uses a URL.
     */
    public Integer imageRes;
    public String imageUrl;
    public String title;
    public int viewType;

    public DataBean(Integer imageRes, String title, int viewType) {
        this.imageRes = imageRes;
        this.title = title;
        this.viewType = viewType;
    }

    public DataBean(String imageUrl, String title, int viewType) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.viewType = viewType;
    }
}
