package com.cynolia.flowerlease.entity;

public class LoginEty {

    private int res;
    private String msg;
    private String memberid;
    private String name;
    private String faceimg;
    private int isopenid;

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

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFaceimg() {
        return faceimg;
    }

    public void setFaceimg(String faceimg) {
        this.faceimg = faceimg;
    }

    public int getIsopenid() {
        return isopenid;
    }

    public void setIsopenid(int isopenid) {
        this.isopenid = isopenid;
    }
}
