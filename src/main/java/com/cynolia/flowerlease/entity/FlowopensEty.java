/*
 * Holds one flat reply with no nested list: res and msg, then branch, img, flowersname, sdate,
 * edate and price as strings, and count as an int.
 */
package com.cynolia.flowerlease.entity;

public class FlowopensEty {

    private int res;
    private String msg;
    private String branch;
    private String img;
    private String flowersname;
    /**
     * sdate and edate stay text, so any date arithmetic must parse them first.
     */
    private String sdate;
    private String edate;
    /**
     * price is text too, so it must be parsed before any sum.
     */
    private String price;
    /**
     * The only int besides res, so a missing count reads 0 while missing strings read null.
     */
    private int count;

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

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getFlowersname() {
        return flowersname;
    }

    public void setFlowersname(String flowersname) {
        this.flowersname = flowersname;
    }

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public String getEdate() {
        return edate;
    }

    public void setEdate(String edate) {
        this.edate = edate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
