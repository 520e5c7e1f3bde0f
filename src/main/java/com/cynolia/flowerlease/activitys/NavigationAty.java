/*
 * Shows a map with a marker for a branch and, when one is known, a marker for the user's last
 * stored position, plus the distance between them along the earth's surface. The branch position
 * arrives as text extras and the start comes from the shared Controller; bad extras end the screen
 * at once. The MapView's lifecycle calls are forwarded from onCreate, onResume, onPause and
 * onDestroy. The activity stays registered with the ActivityManager for its whole life.
 */
package com.cynolia.flowerlease.activitys;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.T;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 导航: the way from the user's place to a branch (extras "lat" and "lng", the branch's position).
 */
public class NavigationAty extends AppCompatActivity {
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.map)
    private MapView map;
    @ViewInject(R.id.tv_distance)
    private TextView tv_distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        // Every use of the @ViewInject fields, including map below, comes after this inject call.
        x.view().inject(this);
        // The MapView gets the saved state here and its onResume, onPause and onDestroy forwarded
        // below, so it can draw and release its resources.
        map.onCreate(savedInstanceState);
        initview();
    }

    private void initview() {
        tv_titlebar_name.setText("导航");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
        double startLat = MyApplicaction.getController().getLat();
        double startLng = MyApplicaction.getController().getLng();
        double endLat, endLng;
        // A missing extra makes parseDouble throw NullPointerException and a non-numeric one
        // NumberFormatException; both are RuntimeExceptions caught below, and return stops the
        // rest of the method from running on a finishing screen.
        try {
            endLat = Double.parseDouble(getIntent().getStringExtra("lat"));
            endLng = Double.parseDouble(getIntent().getStringExtra("lng"));
        } catch (RuntimeException e) {
            T.show(this, "网点位置有误");
            finish();
            return;
        }
        ArrayList<MarkerOptions> points = new ArrayList<>();
        // 0.0 in either coordinate is taken to mean the Controller never got a position, so no
        // start marker is drawn.
        if (startLat != 0 && startLng != 0) {
            points.add(new MarkerOptions().position(new LatLng(startLat, startLng)).snippet("我的位置"));
        }
        points.add(new MarkerOptions().position(new LatLng(endLat, endLng)).snippet("网点")
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_amap_flower))));
        AMap aMap = map.getMap();
        aMap.setMyLocationEnabled(true);
        aMap.addMarkers(points, true);
        // Same test as for the start marker; for example, a start at (30.0, 120.0) and a branch at
        // (31.0, 120.0) give 距网点约111.19km.
        if (startLat != 0 && startLng != 0) {
            tv_distance.setText(String.format("距网点约%.2fkm", distanceKm(startLat, startLng, endLat, endLng)));
        } else {
            tv_distance.setText("定位获取失败");
        }
    }

    private void SetTitleBarSize() {
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        // The bar is 24dp taller from KITKAT on, with view_head shown, matching onCreate, which
        // calls setTranslucentStatus only from that version on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int h = ScreenSize.dip2px(this, 64);
            view_head.setVisibility(View.VISIBLE);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = h;
        } else {
            view_head.setVisibility(View.GONE);
            int h = ScreenSize.dip2px(this, 40);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = h;
        }
        rl_titlebar.setLayoutParams(layoutParams);
    }

    /** The great-circle distance between two places, in km. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        // Haversine on a sphere of radius 6371 km: a is the squared half-chord and atan2 gives the
        // central angle in radians. With lat1 30, lat2 31 and equal longitudes, dLat is 0.017453,
        // a is 0.0000762 and the result is about 111.19 km.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    @Event({R.id.img_left_btn})
    private void OnClick(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        map.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        map.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        map.onDestroy();
        // Pairs with the push in onCreate so the ActivityManager does not keep a destroyed
        // activity.
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
