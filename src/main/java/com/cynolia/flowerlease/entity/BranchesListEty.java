/*
 * Holds a reply's res and msg and a list of entries, each with an id, names, an image, a position,
 * two numbers, a status name, a referral and jl, all kept as strings.
 */
package com.cynolia.flowerlease.entity;

import java.util.List;

public class BranchesListEty {

    private int res;
    private String msg;
    /**
     * Null until set, so callers must check it before looping.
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
     * Every field is a String with no default, so any field the reply omits reads back as null.
     */
    public static class ElementsBean {
        private String id;
        private String names;
        private String img;
        /**
         * Latitude and longitude stay text and nothing here parses them; a caller that needs
         * numbers must call Double.parseDouble and handle NumberFormatException, as NavigationAty
         * does for its lat and lng extras.
         */
        private String latitude;
        private String longitude;
        /**
         * number and number2 are strings too, so any arithmetic or comparison on them needs
         * parsing first.
         */
        private String number;
        private String number2;
        private String statusesname;
        private String referral;
        private String jl;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNames() {
            return names;
        }

        public void setNames(String names) {
            this.names = names;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getNumber2() {
            return number2;
        }

        public void setNumber2(String number2) {
            this.number2 = number2;
        }

        public String getStatusesname() {
            return statusesname;
        }

        public void setStatusesname(String statusesname) {
            this.statusesname = statusesname;
        }

        public String getReferral() {
            return referral;
        }

        public void setReferral(String referral) {
            this.referral = referral;
        }

        public String getJl() {
            return jl;
        }

        public void setJl(String jl) {
            this.jl = jl;
        }
    }
}
