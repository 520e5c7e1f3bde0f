/*
 * Holds a result code, a message and a serial number string, read and written through plain
 * getters and setters.
 */
package com.cynolia.flowerlease.entity;

public class SubmitOrderEty {

    private int res;
    private String msg;
    /**
     * A String, so leading zeros or letters are kept as given.
     */
    private String serialnumber;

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

    public String getSerialnumber() {
        return serialnumber;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }
}
