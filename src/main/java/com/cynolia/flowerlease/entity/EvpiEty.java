/*
 * Holds a reply's res and msg and a faceimg string, the same type as the Controller's faceimg that
 * setFaceimg stores.
 */
package com.cynolia.flowerlease.entity;

public class EvpiEty {

    private int res;
    private String msg;
    private String faceimg;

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

    public String getFaceimg() {
        return faceimg;
    }

    public void setFaceimg(String faceimg) {
        this.faceimg = faceimg;
    }
}
