/*
 * Holds a response made of an int res, an authcode String, a message and an int regstates. Each
 * field is read and written through a plain getter and setter with no checks or conversion, and
 * the ints stay 0 until set.
 */
package com.cynolia.flowerlease.entity;

public class AuthcodeEty {

    private int res;
    private String authcode;
    private String msg;
    private int regstates;

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public String getAuthcode() {
        return authcode;
    }

    public void setAuthcode(String authcode) {
        this.authcode = authcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getRegstates() {
        return regstates;
    }

    public void setRegstates(int regstates) {
        this.regstates = regstates;
    }
}
