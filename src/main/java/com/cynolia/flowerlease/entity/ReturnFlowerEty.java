/*
 * Holds a result code, a message and an order id string, each read and written through a plain
 * getter and setter; res reads 0 until set.
 */
package com.cynolia.flowerlease.entity;

public class ReturnFlowerEty {

    private int res;
    private String msg;
    private String orderid;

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

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
