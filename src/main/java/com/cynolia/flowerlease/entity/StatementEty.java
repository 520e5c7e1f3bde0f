/*
 * Holds a result code, a message and a list of rows, each a typename, paydate, statusname and
 * moneyes string; every field passes through plain getters and setters unchanged.
 */
package com.cynolia.flowerlease.entity;

import java.util.List;

public class StatementEty {

    private int res;
    private String msg;
    /**
     * Null until setElements is called; the setter keeps the given list itself rather than a copy.
     */
    private List<ElementsBean> elements;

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

    public List<ElementsBean> getElements() {
        return elements;
    }

    public void setElements(List<ElementsBean> elements) {
        this.elements = elements;
    }

    public static class ElementsBean {
        private String typename;
        /**
         * Kept as text; a caller that needs a Date can pass it to DateUtil.parseStringToDate.
         */
        private String paydate;
        private String statusname;
        /**
         * Kept as text, the form MoneyUtil's methods take for amounts.
         */
        private String moneyes;

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public String getPaydate() {
            return paydate;
        }

        public void setPaydate(String paydate) {
            this.paydate = paydate;
        }

        public String getStatusname() {
            return statusname;
        }

        public void setStatusname(String statusname) {
            this.statusname = statusname;
        }

        public String getMoneyes() {
            return moneyes;
        }

        public void setMoneyes(String moneyes) {
            this.moneyes = moneyes;
        }
    }
}
