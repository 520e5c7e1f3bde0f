/*
 * Stand-in for the AMap SDK (the served one needs Android native libraries and AMap's servers).
 */
package com.amap.api.services.help;

public class InputtipsQuery {
    private final String keyword;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
    }

    /** With a city given, only its places: the shipped places are all in one city, so all of them. */
    public void setCityLimit(boolean cityLimit) {
    }

    public String getKeyword() {
        return keyword;
    }
}
