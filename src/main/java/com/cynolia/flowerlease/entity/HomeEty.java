/*
 * Holds a reply's res and msg and two lists: slideshows, each an img and a url, and types, each an
 * int id, a typesname and an img.
 */
package com.cynolia.flowerlease.entity;

import java.util.List;

public class HomeEty {

    private int res;
    private String msg;
    /**
     * Both lists are null until set and do not depend on each other, so either can be present
     * without the other.
     */
    private List<SlideshowsBean> slideshows;
    private List<TypesBean> types;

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

    public List<SlideshowsBean> getSlideshows() {
        return slideshows;
    }

    public void setSlideshows(List<SlideshowsBean> slideshows) {
        this.slideshows = slideshows;
    }

    public List<TypesBean> getTypes() {
        return types;
    }

    public void setTypes(List<TypesBean> types) {
        this.types = types;
    }

    /**
     * Each slide pairs an img string with a url string, both null when missing.
     */
    public static class SlideshowsBean {
        private String img;
        private String url;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class TypesBean {
        /**
         * This id is an int, unlike the String ids of the other entries in this package, so an
         * absent id reads 0.
         */
        private int id;
        private String typesname;
        private String img;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTypesname() {
            return typesname;
        }

        public void setTypesname(String typesname) {
            this.typesname = typesname;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
