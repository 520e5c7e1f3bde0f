/*
 * Holds one member's profile response in 19 fields, each behind a plain getter and setter with no
 * validation. Three fields are int: res, memberid and loveflowers. The rest, including cashpledge,
 * scashpledge, symoney and redpacket, are Strings that stay null until set.
 */
package com.cynolia.flowerlease.entity;

public class PersonalinfoEty {

    private int res;
    /**
     * memberid is an int here but a String in the order entities, so comparing the two needs a
     * conversion.
     */
    private int memberid;
    private String msg;
    private String code;
    private String cashpledge;
    private String sex;
    private String name;
    private String lovecolor;
    private String img;
    private String loveflowersv;
    /**
     * ispush is held as a String rather than a boolean, and no parsing happens here.
     */
    private String ispush;
    private String nicheng;
    /**
     * loveflowers is an int while loveflowersv is a String. The two are set separately, and
     * nothing here keeps them consistent.
     */
    private int loveflowers;
    private String birthday;
    private String redpacket;
    private String pudate;
    /**
     * scashpledge and cashpledge are separate String fields, so setting one leaves the other
     * unchanged.
     */
    private String scashpledge;
    private String symoney;
    private String phone;

    /**
     * Accessors don't follow field order, and each pair reads and writes only its own field.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNicheng() {
        return nicheng;
    }

    public void setNicheng(String nicheng) {
        this.nicheng = nicheng;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPudate() {
        return pudate;
    }

    public void setPudate(String pudate) {
        this.pudate = pudate;
    }

    public String getScashpledge() {
        return scashpledge;
    }

    public void setScashpledge(String scashpledge) {
        this.scashpledge = scashpledge;
    }

    public String getSymoney() {
        return symoney;
    }

    public void setSymoney(String symoney) {
        this.symoney = symoney;
    }

    public String getCashpledge() {
        return cashpledge;
    }

    public void setCashpledge(String cashpledge) {
        this.cashpledge = cashpledge;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getLovecolor() {
        return lovecolor;
    }

    public void setLovecolor(String lovecolor) {
        this.lovecolor = lovecolor;
    }

    public String getLoveflowersv() {
        return loveflowersv;
    }

    public void setLoveflowersv(String loveflowersv) {
        this.loveflowersv = loveflowersv;
    }

    public String getIspush() {
        return ispush;
    }

    public void setIspush(String ispush) {
        this.ispush = ispush;
    }

    public int getLoveflowers() {
        return loveflowers;
    }

    public void setLoveflowers(int loveflowers) {
        this.loveflowers = loveflowers;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getMemberid() {
        return memberid;
    }

    public void setMemberid(int memberid) {
        this.memberid = memberid;
    }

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

    /**
     * The last pair, where redprice's counterpart redpacket is held as a String and passed through
     * unchanged.
     */
    public String getRedpacket() {
        return redpacket;
    }

    public void setRedpacket(String redpacket) {
        this.redpacket = redpacket;
    }
}
