/*
 * Holds a reply's res and msg, two strings scashpledge and isorder, and a list of entries placed
 * by row and cos, each with an int status, a typename and an isselect flag.
 */
package com.cynolia.flowerlease.entity;

import java.util.List;

public class CabinetListEty {

    private int res;
    private String msg;
    /**
     * Both are kept as text, with no parsing here.
     */
    private String scashpledge;
    private String isorder;
    /**
     * Null until set; callers must check it before looping.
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

    public String getScashpledge() {
        return scashpledge;
    }

    public void setScashpledge(String scashpledge) {
        this.scashpledge = scashpledge;
    }

    public String getIsorder() {
        return isorder;
    }

    public void setIsorder(String isorder) {
        this.isorder = isorder;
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
         * row, cos and status are ints, so a missing value reads 0 rather than null, unlike the
         * string fields.
         */
        private int row;
        private int cos;
        private int status;
        private String typename;
        /**
         * Has a setter as well as the getter, so the flag can change after the entry is built; it
         * starts false.
         */
        private boolean isselect;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getRow() {
            return row;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public int getCos() {
            return cos;
        }

        public void setCos(int cos) {
            this.cos = cos;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public boolean isselect() {
            return isselect;
        }

        public void setIsselect(boolean isselect) {
            this.isselect = isselect;
        }
    }
}
