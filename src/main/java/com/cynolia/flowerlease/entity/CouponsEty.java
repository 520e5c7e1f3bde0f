/*
 * Holds a reply's res and msg and a list of entries, each with an id, a price, start and ending
 * dates, a phone and isuse, every one a string.
 */
package com.cynolia.flowerlease.entity;

import java.util.List;

public class CouponsEty {

    private int res;
    private String msg;
    /**
     * Null until set, so it must be checked before looping.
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
        private String id;
        /**
         * Price and the two dates are not parsed here, so comparing them as text goes character by
         * character, and "10" sorts before "9"; parse them first for arithmetic or date checks.
         */
        private String price;
        private String startdate;
        private String endingdate;
        private String phone;
        /**
         * isuse is a string, not a boolean, so tests on it compare text.
         */
        private String isuse;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getStartdate() {
            return startdate;
        }

        public void setStartdate(String startdate) {
            this.startdate = startdate;
        }

        public String getEndingdate() {
            return endingdate;
        }

        public void setEndingdate(String endingdate) {
            this.endingdate = endingdate;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getIsuse() {
            return isuse;
        }

        public void setIsuse(String isuse) {
            this.isuse = isuse;
        }
    }
}
