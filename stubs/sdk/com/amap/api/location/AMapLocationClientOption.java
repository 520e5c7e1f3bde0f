/*
 * Stand-in for the AMap SDK (the served one needs Android native libraries and AMap's servers).
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    private boolean needAddress;
    private boolean onceLocation;
    private AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return mode;
    }
}
