package com.cynolia.flowerlease.entity;

/**
 * A log-in's answer: the member as registering answers it, and whether a WeChat account is bound (isopenid 1).
 */
public class LoginEty extends RegisterEty {

    private int isopenid;

    public int getIsopenid() {
        return isopenid;
    }

    public void setIsopenid(int isopenid) {
        this.isopenid = isopenid;
    }
}
