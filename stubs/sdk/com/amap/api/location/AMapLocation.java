/*
 * Stand-in for the AMap SDK (the served one needs Android native libraries and AMap's servers).
 */
package com.amap.api.location;

import android.location.Location;

/** A position, or an error code when none could be had (0 is a good position). */
public class AMapLocation extends Location {
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;
    private int errorCode;
    private String errorInfo = "success";

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
