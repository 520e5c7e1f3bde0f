/*
 * Stand-in for the AMap SDK (the served one needs Android native libraries and AMap's servers).
 */
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's state: camera, markers, the marker whose info window shows, and the listeners.
 */
public class AMap {
    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.908, 116.397), 10, 0, 0);
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private boolean myLocationEnabled;
    private Marker shown;

    AMap(MapView view) {
        this.view = view;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void clear() {
        showInfoWindow(null);
        markers.clear();
        view.invalidate();
    }

    /**
     * Adds the markers; with moveToCenter the camera moves so that all of them show: to their
     * middle, zoomed (3 to 20) until they span half the screen's shorter side.
     */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<>();
        double south = 90, north = -90, west = 180, east = -180;
        for (MarkerOptions option : options) {
            Marker marker = new Marker(this, option);
            added.add(marker);
            if (option.getPosition() != null) {
                south = Math.min(south, option.getPosition().latitude);
                north = Math.max(north, option.getPosition().latitude);
                west = Math.min(west, option.getPosition().longitude);
                east = Math.max(east, option.getPosition().longitude);
            }
        }
        markers.addAll(added);
        if (moveToCenter && north >= south) {
            double span = Math.max(north - south, east - west);
            android.util.DisplayMetrics screen = view.getResources().getDisplayMetrics();
            // a degree is 2^zoom / 4 pixels (MapView)
            float zoom = span == 0 ? camera.zoom : (float) Math.max(3, Math.min(20,
                    Math.log(Math.min(screen.widthPixels, screen.heightPixels) * 2 / span) / Math.log(2)));
            camera = new CameraPosition(new LatLng((south + north) / 2, (west + east) / 2), zoom, 0, 0);
        }
        view.invalidate();
        return added;
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    /** A tap on a marker: the listener decides; when it does not take the tap, the info window shows. */
    public void clickMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    public Marker getShownMarker() {
        return shown;
    }

    public void showInfoWindow(Marker marker) {
        shown = marker;
        View window = null;
        if (marker != null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        view.showInfoWindow(window);
    }
}
