/*
 * Holds one response as four String and six int fields, each behind a plain getter and setter with
 * no checks. Fields never set keep the Java defaults, 0 for the ints and null for the Strings, so
 * a 0 flag reads the same as an absent one.
 */
package com.cynolia.flowerlease.entity;

public class EnvelopeEty {

    private int res;
    private String urls;
    private int isusable;
    private int isbinding;
    private int isdeposit;
    private String msg;
    private String code;
    /**
     * redprice is held as an int and deposit as a String, so a value read from one can't be
     * assigned to the other without conversion.
     */
    private int redprice;
    private String deposit;
    private int isred;

    public int getIsdeposit() {
        return isdeposit;
    }

    public void setIsdeposit(int isdeposit) {
        this.isdeposit = isdeposit;
    }

    public int getIsbinding() {
        return isbinding;
    }

    public void setIsbinding(int isbinding) {
        this.isbinding = isbinding;
    }

    public int getIsusable() {
        return isusable;
    }

    public void setIsusable(int isusable) {
        this.isusable = isusable;
    }

    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public int getIsred() {
        return isred;
    }

    public void setIsred(int isred) {
        this.isred = isred;
    }

    public int getRedprice() {
        return redprice;
    }

    public void setRedprice(int redprice) {
        this.redprice = redprice;
    }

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }
}
