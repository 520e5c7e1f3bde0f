/*
 * Holds a result code, a message and four strings, titles, urls, img and context, each read and
 * written through a plain getter and setter with no checks or parsing.
 */
package com.cynolia.flowerlease.entity;

public class ShareEty {

    private int res;
    private String msg;
    private String titles;
    private String urls;
    private String img;
    /**
     * Null until setContext is called, like every String field here; res, an int, reads 0 instead.
     */
    private String context;

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTitles() {
        return titles;
    }

    public void setTitles(String titles) {
        this.titles = titles;
    }

    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
