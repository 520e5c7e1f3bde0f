/*
 * Holds a result code, a message and two strings, toid and types, with plain getters and setters.
 */
package com.cynolia.flowerlease.entity;

public class ScanEty {

    private int res;
    private String msg;
    private String toid;
    /**
     * Kept as text, so a caller compares it as a string rather than as a number.
     */
    private String types;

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

    public String getToid() {
        return toid;
    }

    public void setToid(String toid) {
        this.toid = toid;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }
}
