/*
 * Holds a result code, a message, a version string and an apk URL string, with plain getters and
 * setters.
 */
package com.cynolia.flowerlease.entity;

public class VersionEty {

    private int res;
    private String msg;
    /**
     * Text, not a number, so comparing versions is left to the caller.
     */
    private String versions;
    private String apkurl;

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

    public String getVersions() {
        return versions;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }

    public String getApkurl() {
        return apkurl;
    }

    public void setApkurl(String apkurl) {
        this.apkurl = apkurl;
    }
}
