/*
 * Shows a map of branch locations as flower markers, each carrying its branch record as JSON in
 * the marker snippet so that one shared info window can rebuild and show that record when the
 * marker is tapped. onViewCreated creates the MapView, takes its AMap and centers the camera, but
 * markers appear only when a caller passes data to ShowShopMap. The refresh button starts a
 * spinning animation and posts an event on EventBus, and the spin keeps going until the next
 * ShowShopMap call clears it. The repair and scan buttons first check for a logged-in member id,
 * and without one they open the login screen.
 */
package com.cynolia.flowerlease.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.activitys.LoginAty;
import com.cynolia.flowerlease.activitys.MalfunctionRepairAty;
import com.cynolia.flowerlease.activitys.NavigationAty;
import com.cynolia.flowerlease.activitys.ScanCodeAty;
import com.cynolia.flowerlease.entity.BranchesListEty;
import com.cynolia.flowerlease.entity.IntentServiceResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

/*高德地图*/
public class AmapFragment extends Fragment implements View.OnClickListener, AMap.InfoWindowAdapter {

    /**
     * A single info window view, inflated on first use and reused for every marker; render refills
     * its contents each time.
     */
    private View infoWindow;
    private MapView mMapView;
    /**
     * Set in onViewCreated from the MapView; ShowShopMap and ShowCurLocation use it, so they may
     * only run after the view has been created.
     */
    private AMap aMap;   //高德实现类
    private ImageView img_refresh;
    private ImageView img_repairs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.fragment_amap, container, false);
        return viewFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        img_repairs = (ImageView) view.findViewById(R.id.img_repairs);
        img_repairs.setOnClickListener(this);

        mMapView = (MapView) view.findViewById(R.id.map);
        // Passing savedInstanceState lets the map restore what onSaveInstanceState stored; the
        // lifecycle methods at the end of the class pass on the remaining calls.
        mMapView.onCreate(savedInstanceState);// 此方法就是让地图呈现

        aMap = mMapView.getMap();

        img_refresh = (ImageView) view.findViewById(R.id.img_refresh);
        img_refresh.setOnClickListener(this);
        view.findViewById(R.id.btn_replace).setOnClickListener(this);

        initview();
    }

    /**
     * Registers this fragment as the info window adapter and adds a marker tap handler, then
     * places the camera at a fixed point with zoom 12 and no tilt or rotation.
     */
    private void initview() {

        //自定义 InfoWindow
        aMap.setInfoWindowAdapter(this);

        //Marker 点击事件
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                //判断Infowindow是否被显示（用于InfowWindow显示时，点击地图关闭InfoWindow）
                boolean isshow = false;
                // Returning true uses up the tap, so the map skips its own handling and a second
                // tap closes the open window. Returning false while the window is hidden lets the
                // map show it through getInfoWindow.
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    isshow=true;
                }
                return isshow;
            }
        });

        /**
         * 移动到指定坐标
         */
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(31.196099, 121.339766), 12, 0, 0));
        aMap.moveCamera(cameraUpdate);

    }

    /**
     * Turns on the user's location layer; ShowShopMap calls this after aMap.clear(), so the
     * location dot appears again along with the new markers.
     */
    private void ShowCurLocation() {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(1);
        myLocationStyle.interval(0);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_repairs:
                // A null or empty member id means no one is logged in, so the login screen opens
                // with isback set to true instead of the repair screen.
                String memberid = MyApplicaction.getController().getMemberid();
                Intent intent = new Intent();
                if (TextUtils.isEmpty(memberid)) {
                    intent.setClass(getContext(), LoginAty.class);
                    intent.putExtra("isback", true);
                    startActivity(intent);
                } else {
                    intent.setClass(getContext(), MalfunctionRepairAty.class);
                    startActivity(intent);
                }
                break;
            case R.id.img_refresh:
                // The spin started here is only stopped by clearAnimation in ShowShopMap, so it
                // lasts until new branch data is drawn.
                SetRefreshAnim();
                // This class loads no data itself: it posts code 100 with empty strings to
                // EventBus subscribers and waits for ShowShopMap to be called with the result.
                EventBus.getDefault().post(new IntentServiceResult(100, "", ""));
                break;
            case R.id.btn_replace:
                String memberid2 = MyApplicaction.getController().getMemberid();
                if (TextUtils.isEmpty(memberid2)) {
                    Intent intent2 = new Intent();
                    intent2.setClass(getActivity(), LoginAty.class);
                    intent2.putExtra("isback", true);
                    startActivity(intent2);
                } else {
                    IsCamera();
                }
                break;
        }
    }

    /**
     * Below API 23 the camera permission is granted at install, so the scanner opens at once. From
     * API 23 it opens at once only if the permission is already granted; otherwise a runtime
     * request with code 100 is made through the host activity.
     */
    private void IsCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 100);
            } else {
                JumpScanCode();
            }
        } else {
            JumpScanCode();
        }
    }

    private void JumpScanCode() {
        Intent intent = new Intent();
        intent.setClass(getContext(), ScanCodeAty.class);
        startActivity(intent);
    }

    /**
     * The linear interpolator keeps the rotation at a constant speed instead of easing in and out.
     */
    private void SetRefreshAnim() {
        Animation circle_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        circle_anim.setInterpolator(interpolator);
        if (circle_anim != null) {
            img_refresh.startAnimation(circle_anim);
        }
    }

    /**
     * 监听自定义infowindow窗口的infowindow事件回调
     */
    @Override
    public View getInfoWindow(final Marker marker) {
        if (infoWindow == null) {
            infoWindow = LayoutInflater.from(getContext()).inflate(R.layout.amap_infowindow_dialog, null);
        }
        // render must run on every call, because the shared view still holds whichever marker was
        // shown last.
        render(marker, infoWindow);
        return infoWindow;
    }

    /**
     * 监听自定义infowindow窗口的infocontents事件回调
     */
    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow always returns a view, so the map uses that as the whole window and this
        // content callback adds nothing.
        return null;
    }

    /**
     * 自定义infowinfow窗口
     */
    private void render(final Marker marker, View infoWindow) {

        // The snippet is the JSON of one branch record written by ShowShopMap; every marker added
        // there carries one.
        String snippet = marker.getSnippet();
        BranchesListEty.ElementsBean elementsBean = new Gson().fromJson(snippet, BranchesListEty.ElementsBean.class);

        // The view is shared, so this listener is replaced on each render. It parses the snippet
        // again when clicked so that navigation uses the tapped marker's coordinates, passed on as
        // the stored strings.
        infoWindow.findViewById(R.id.ll_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String snippet = marker.getSnippet();
                BranchesListEty.ElementsBean elementsBean = new Gson().fromJson(snippet, BranchesListEty.ElementsBean.class);

                Intent intent=new Intent();
                intent.setClass(getActivity(),NavigationAty.class);
                intent.putExtra("lat",elementsBean.getLatitude());
                intent.putExtra("lng",elementsBean.getLongitude());
                startActivity(intent);
            }
        });

        ((TextView) infoWindow.findViewById(R.id.tv_name)).setText(elementsBean.getNames());
        ((TextView) infoWindow.findViewById(R.id.tv_num)).setText(GetNumSpannable(elementsBean.getNumber()));
        ((TextView) infoWindow.findViewById(R.id.tv_count)).setText(GetNum2Spannable(elementsBean.getNumber2()));
        ((TextView) infoWindow.findViewById(R.id.tv_status)).setText(GetStatusSpannable("当前状态:" + elementsBean.getStatusesname()));

        ImageView img_logo = (ImageView) infoWindow.findViewById(R.id.img_logo);
        // xUtils loads the logo in the background, so the image may appear after the window is
        // first shown.
        x.image().bind(img_logo, elementsBean.getImg());

        ((TextView) infoWindow.findViewById(R.id.tv_referral)).setText(elementsBean.getReferral());

    }

    /**
     * Colors the first five characters, the "当前状态:" label that render puts in front, in the label
     * color and the status name after it in the highlight color. Callers must keep that prefix,
     * because a string shorter than five characters makes setSpan throw.
     */
    private SpannableString GetStatusSpannable(String status) {
        SpannableString status_spanna = new SpannableString(status);
        status_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        status_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#E86387")), 5, status.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return status_spanna;
    }

    /**
     * The label "可共享花卉:" has six characters, so index 6 splits label from value. For count "12"
     * the text is "可共享花卉:\t12" with length 9, and characters 6 to 9, the tab and "12", get the
     * highlight color.
     */
    private SpannableString GetNumSpannable(String count) {
        SpannableString count_spanna = new SpannableString(String.format("可共享花卉:\t%s", count));
        count_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        count_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#E86387")), 6, count_spanna.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return count_spanna;
    }

    /**
     * Same pattern with the four-character label "可还花:". For count "3" the length is 6 and the
     * span from 4 to 6 is highlighted.
     */
    private SpannableString GetNum2Spannable(String count) {
        SpannableString count_spanna = new SpannableString(String.format("可还花:\t%s", count));
        count_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        count_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#E86387")), 4, count_spanna.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return count_spanna;
    }

    /**
     * ////////////////ShowMap//////////////
     */
    public void ShowShopMap(BranchesListEty branchesListEty) {
        /*门店地图*/
        aMap.clear();
        // After aMap.clear() removes earlier markers, each call replaces the map's contents
        // instead of adding to them. Stopping the spin here ends a refresh that started in
        // onClick.
        img_refresh.clearAnimation();//清除动画
        ShowCurLocation(); //可以同定位小蓝点同时显示

        final ArrayList<MarkerOptions> markerOptionlst = new ArrayList<>();
        markerOptionlst.clear();

        // Every element needs latitude and longitude strings that parse as doubles, because
        // parseDouble throws on anything else. Markers are only added after the loop, so one bad
        // element means none are added.
        List<BranchesListEty.ElementsBean> elements = branchesListEty.getElements();
        for (int i = 0; i < elements.size(); i++) {
            BranchesListEty.ElementsBean elementsBean = elements.get(i);

            double flower_lat = Double.parseDouble(elementsBean.getLatitude());
            double flower_lng = Double.parseDouble(elementsBean.getLongitude());

            LatLng latLng = new LatLng(flower_lat, flower_lng);
            // Anchor (0.5, 0) puts the top center of the icon on the coordinate. The snippet
            // stores the whole element as JSON, which render and its navigation click decode
            // again.
            MarkerOptions draggable = new MarkerOptions()
                    .anchor(0.5f, 0)
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_amap_flower)))
                    .snippet(new Gson().toJson(elementsBean))   //Snippet 传对象(一般用于InfoWindow与Marker绑定)
                    .draggable(true);

            markerOptionlst.add(draggable);
        }

        // The true flag asks the map to move the camera so that the added markers come into view.
        aMap.addMarkers(markerOptionlst, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView must get each lifecycle call of its host; this one frees the map together
        // with the fragment.
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

}
