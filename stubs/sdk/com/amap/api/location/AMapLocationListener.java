/*
 * Stand-in for the AMap SDK (the served one needs Android native libraries and AMap's servers).
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
