/*
 * Stand-in for the AMap SDK (the served one needs Android native libraries and AMap's servers).
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;

/**
 * A plain map: a light ground with the markers drawn where they lie around the camera
 * (a degree of longitude is 2^zoom / 4 pixels, as a rough Mercator), a dot at the middle when
 * my location shows, and the info window of the tapped marker at the top middle, clear of what
 * lies over the map's sides and lower part.
 */
public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View infoWindow;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(233, 240, 228));
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    private float[] toScreen(double lat, double lng) {
        CameraPosition camera = map.getCameraPosition();
        double scale = Math.pow(2, camera.zoom) / 4;
        return new float[]{(float) (getWidth() / 2f + (lng - camera.target.longitude) * scale),
                (float) (getHeight() / 2f - (lat - camera.target.latitude) * scale)};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map.isMyLocationEnabled()) {
            paint.setColor(Color.rgb(0, 120, 255));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 12, paint);
        }
        for (Marker marker : map.getMapScreenMarkers()) {
            float[] p = toScreen(marker.getPosition().latitude, marker.getPosition().longitude);
            Bitmap icon = marker.getOptions().getIcon() == null ? null : marker.getOptions().getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight() / 2f, null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(p[0], p[1], 16, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        for (Marker marker : map.getMapScreenMarkers()) {
            float[] p = toScreen(marker.getPosition().latitude, marker.getPosition().longitude);
            if (Math.abs(p[0] - event.getX()) < 40 && Math.abs(p[1] - event.getY()) < 40) {
                map.clickMarker(marker);
                return true;
            }
        }
        if (map.getShownMarker() != null) {
            map.getShownMarker().hideInfoWindow();
        }
        return true;
    }

    void showInfoWindow(View window) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = window;
        if (window != null) {
            if (window.getParent() != null) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        invalidate();
    }
}
