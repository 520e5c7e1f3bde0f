/*
 * Holds a reply's res code, msg text and a sign string; the accessors just store and return them,
 * and nothing here builds or checks sign.
 */
package com.cynolia.flowerlease.entity;

public class AlipayEty {

    private int res;
    private String msg;
    private String sign;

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

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
