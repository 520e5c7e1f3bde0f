/*
 * Stand-in for the AMap SDK (the served one needs Android native libraries and AMap's servers).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports the device's position from Android's LocationManager (the newest fix of GPS or network),
 * on the main thread, or error 12 when there is none or no permission for it.
 */
public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        final AMapLocation result = locate();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(result);
                }
            }
        });
    }

    /** Ends the client: a position still on its way reaches no listener. */
    public void onDestroy() {
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation("lbs", AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no location permission");
        }
        return best == null ? new AMapLocation("lbs", AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no position yet")
                : new AMapLocation(best);
    }
}
