/*
 * Carries a reply's res code and msg text and nothing else; the accessors do no checking.
 */
package com.cynolia.flowerlease.entity;

public class BandingWxEty {

    private int res;
    private String msg;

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
}
