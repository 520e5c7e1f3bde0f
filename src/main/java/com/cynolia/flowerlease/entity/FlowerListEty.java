/*
 * Holds a reply's res and msg and a list of entries, each with an id, a flowername, an img, a
 * describe text and urls.
 */
package com.cynolia.flowerlease.entity;

import java.util.List;

public class FlowerListEty {

    private int res;
    private String msg;
    /**
     * Null until set, so check it before looping.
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

    /**
     * Every entry field is a String and reads back null when it is missing.
     */
    public static class ElementsBean {
        private String id;
        private String flowername;
        private String img;
        private String describe;
        /**
         * urls is a single String, and nothing here splits it into separate addresses.
         */
        private String urls;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFlowername() {
            return flowername;
        }

        public void setFlowername(String flowername) {
            this.flowername = flowername;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getUrls() {
            return urls;
        }

        public void setUrls(String urls) {
            this.urls = urls;
        }
    }
}
