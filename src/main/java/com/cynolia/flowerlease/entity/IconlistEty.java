/*
 * Holds a result code, a message and a list of entries, each entry a title and an image string,
 * read and written through plain getters and setters that make no checks.
 */
package com.cynolia.flowerlease.entity;

import java.util.List;

public class IconlistEty {

    /**
     * Reads 0 until set.
     */
    private int res;
    private String msg;
    /**
     * Null until set; the setter stores the given list itself.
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
        private String title;
        private String img;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
