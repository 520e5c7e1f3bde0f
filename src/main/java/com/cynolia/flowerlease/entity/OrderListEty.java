/*
 * Holds one page of an order list: the status values res, msg and code, the paging numbers count,
 * number and totalpages, and the entries as ElementsBean objects. Everything is reached through
 * plain getters and setters with no validation. The int fields stay 0 and elements stays null
 * until set, so a reader has to handle a null list as well as an empty one.
 */
package com.cynolia.flowerlease.entity;

import java.util.List;

public class OrderListEty {

    private int res;
    private String msg;
    private String code;
    /**
     * count, number and totalpages are stored as given. Nothing here checks that number lies
     * within totalpages or that count matches the list size.
     */
    private int count;
    private int number;
    private int totalpages;
    /**
     * Not initialised, so getElements returns null until setElements is called.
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getTotalpages() {
        return totalpages;
    }

    public void setTotalpages(int totalpages) {
        this.totalpages = totalpages;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * object.
     */
    public List<ElementsBean> getElements() {
        return elements;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list are seen here. Passing null
     * clears the entries.
     */
    public void setElements(List<ElementsBean> elements) {
        this.elements = elements;
    }

    /**
     * Static nested class, so entries can be created without an OrderListEty. It has the same 25
     * String fields as OrderDetailsEty minus that class's res, msg and code, with no shared type
     * between the two.
     */
    public static class ElementsBean {

        /**
         * Every field is a String, numbers and dates included, and each starts as null.
         */
        private String id;
        private String typename;
        private String voucheramount;
        private String paystatus;
        private String pudate;
        /**
         * memberid is a String here, unlike the int memberid in PersonalinfoEty.
         */
        private String memberid;
        private String flowersname;
        /**
         * statuses and statusesname are separate fields, and nothing keeps them consistent.
         */
        private String statuses;
        private String price;
        private String dayses;
        private String statusesname;
        /**
         * outccode, outpudate, namesout and fcodeout each pair with a field ending in two. Each
         * field is set and read on its own.
         */
        private String outccode;
        private String serialnumber;
        private String twoccode;
        private String paydate;
        private String outpudate;
        /**
         * moneyes, price and voucheramount are kept as text, so sorting or summing entries needs
         * parsing first.
         */
        private String moneyes;
        private String statusname;
        private String namesout;
        private String twopudate;
        private String fcodeout;
        private String namestwo;
        private String fcodetwo;
        private String img;
        private String echopudate;

        /**
         * Accessors come in get and set pairs that read or write only their own field, with no
         * trimming or null handling.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNamesout() {
            return namesout;
        }

        public void setNamesout(String namesout) {
            this.namesout = namesout;
        }

        public String getNamestwo() {
            return namestwo;
        }

        public void setNamestwo(String namestwo) {
            this.namestwo = namestwo;
        }

        public String getFcodeout() {
            return fcodeout;
        }

        public void setFcodeout(String fcodeout) {
            this.fcodeout = fcodeout;
        }

        public String getFcodetwo() {
            return fcodetwo;
        }

        public void setFcodetwo(String fcodetwo) {
            this.fcodetwo = fcodetwo;
        }

        public String getOutccode() {
            return outccode;
        }

        public void setOutccode(String outccode) {
            this.outccode = outccode;
        }

        public String getTwoccode() {
            return twoccode;
        }

        public void setTwoccode(String twoccode) {
            this.twoccode = twoccode;
        }

        public String getOutpudate() {
            return outpudate;
        }

        public void setOutpudate(String outpudate) {
            this.outpudate = outpudate;
        }

        public String getTwopudate() {
            return twopudate;
        }

        public void setTwopudate(String twopudate) {
            this.twopudate = twopudate;
        }

        public String getDayses() {
            return dayses;
        }

        public void setDayses(String dayses) {
            this.dayses = dayses;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public String getPaystatus() {
            return paystatus;
        }

        public void setPaystatus(String paystatus) {
            this.paystatus = paystatus;
        }

        public String getMemberid() {
            return memberid;
        }

        public void setMemberid(String memberid) {
            this.memberid = memberid;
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

        public String getPaydate() {
            return paydate;
        }

        public void setPaydate(String paydate) {
            this.paydate = paydate;
        }

        public String getSerialnumber() {
            return serialnumber;
        }

        public void setSerialnumber(String serialnumber) {
            this.serialnumber = serialnumber;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPudate() {
            return pudate;
        }

        public void setPudate(String pudate) {
            this.pudate = pudate;
        }

        public String getVoucheramount() {
            return voucheramount;
        }

        public void setVoucheramount(String voucheramount) {
            this.voucheramount = voucheramount;
        }

        public String getStatuses() {
            return statuses;
        }

        public void setStatuses(String statuses) {
            this.statuses = statuses;
        }

        public String getStatusesname() {
            return statusesname;
        }

        public void setStatusesname(String statusesname) {
            this.statusesname = statusesname;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getEchopudate() {
            return echopudate;
        }

        public void setEchopudate(String echopudate) {
            this.echopudate = echopudate;
        }

        /**
         * The last accessor pair, which like the others passes the value through unchanged.
         */
        public String getFlowersname() {
            return flowersname;
        }

        public void setFlowersname(String flowersname) {
            this.flowersname = flowersname;
        }
    }
}
