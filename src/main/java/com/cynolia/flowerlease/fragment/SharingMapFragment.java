/*
 * Shows nearby branches either on a map or as a list, switching between two lazily created child
 * fragments with two buttons. When location permission is available, it takes a single fix through
 * the AMap client and stores the coordinates in the application controller. It then fetches the
 * branch list for those coordinates and passes the sorted result to whichever child fragments
 * exist. It also acts as a map info-window adapter that renders a marker's JSON snippet into a
 * popup. It registers with EventBus in onViewCreated and unregisters in onDestroy; an event with
 * code 100 restarts location. Permission request codes 100 (camera) and 103 (location) are
 * resolved in onRequestPermissionsResult.
 */
package com.cynolia.flowerlease.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.activitys.NavigationAty;
import com.cynolia.flowerlease.activitys.ScanCodeAty;
import com.cynolia.flowerlease.dialog.ProgressDialog;
import com.cynolia.flowerlease.entity.BranchesListEty;
import com.cynolia.flowerlease.entity.IntentServiceResult;
import com.cynolia.flowerlease.utils.ComparatorValues;
import com.cynolia.flowerlease.utils.T;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SharingMapFragment extends Fragment implements View.OnClickListener, AMapLocationListener, AMap.InfoWindowAdapter {
    /**
     * Values for curtype; the screen starts in MAP mode.
     */
    private static final int MAP = 0;
    private static final int LIST = 1;
    private Button btn_network;
    private Button btn_map;
    /**
     * Child fragments created so far, at most one map and one list, so hideAndShowFragment can
     * hide whichever of them is visible.
     */
    private ArrayList<Fragment> mFragmentList;
    private AmapFragment Myamapfragment;
    private ShariningListFragment mShariningListFragment;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private int curtype = MAP;
    private ProgressDialog progressDialog;
    private View infoWindow;
    /**
     * Last parsed branch response. It is also passed as a JSON argument if the list fragment is
     * first created after the data has arrived.
     */
    private BranchesListEty branchesListEty;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.fragment_sharingmap, container, false);
        return viewFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroy, so events such as code 100 reach this fragment
        // only while it is alive.
        EventBus.getDefault().register(this);
        btn_network = (Button) view.findViewById(R.id.btn_network);
        btn_map = (Button) view.findViewById(R.id.btn_map);

        initview();
    }

    private void initview() {


        btn_network.setOnClickListener(this);
        btn_map.setOnClickListener(SharingMapFragment.this);

        mFragmentList = new ArrayList<>();

        // SetCurType runs before the location request, so the map fragment already exists when
        // processbranches hands it the data.
        SetCurType();
        Islocationpermissions();


    }

    /**
     * Colours the active button pink and the other dark, then creates the target child only on
     * first use. The new child is added in its own committed transaction, and the outer
     * transaction then hides any visible sibling and shows the target. A list fragment created
     * before any data has arrived gets an empty bundle and receives the data later through
     * SetListData.
     */
    private void SetCurType() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (curtype == MAP) {
            btn_map.setTextColor(Color.parseColor("#FF627F"));
            btn_network.setTextColor(Color.parseColor("#323232"));
            if (Myamapfragment == null) {
                Myamapfragment = new AmapFragment();
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.ll_home_container, Myamapfragment).commit();
                mFragmentList.add(Myamapfragment);
            }
            hideAndShowFragment(fragmentTransaction, Myamapfragment);
        } else {
            btn_map.setTextColor(Color.parseColor("#323232"));
            btn_network.setTextColor(Color.parseColor("#FF627F"));
            if (mShariningListFragment == null) {
                Bundle mBundle = new Bundle();
                if (branchesListEty != null) {
                    mBundle.putString("listdata", new Gson().toJson(branchesListEty));
                }
                mShariningListFragment = new ShariningListFragment();
                mShariningListFragment.setArguments(mBundle);
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.ll_home_container, mShariningListFragment).commit();
                mFragmentList.add(mShariningListFragment);
            }
            hideAndShowFragment(fragmentTransaction, mShariningListFragment);
        }
    }


    /**
     * Hides every child that is currently visible, then shows the chosen one.
     * commitAllowingStateLoss keeps a switch from throwing after the activity has saved its state.
     */
    private void hideAndShowFragment(FragmentTransaction fragmentTransaction, Fragment fragment) {
        for (int i = 0; i < mFragmentList.size(); i++) {
            if (mFragmentList.get(i).isVisible()) {
                fragmentTransaction.hide(mFragmentList.get(i));
            }
        }
        fragmentTransaction.show(fragment).commitAllowingStateLoss();
    }

    /**
     * On Marshmallow and later a missing coarse-location permission is requested with code 103,
     * and onRequestPermissionsResult starts location if it is granted. Otherwise location starts
     * at once.
     */
    private void Islocationpermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
            } else {
                initlocation();
            }
        } else {
            initlocation();
        }
    }

    /**
     * Uses the coordinates stored by onLocationChanged with a 10 second connect timeout. The
     * doubles are sent as decimal text; for example, a latitude of 30.5 becomes "30.5".
     */
    private void GetBranchesList() {

        RequestParams requestParams = new RequestParams("http://203.0.113.17/Json/branch/list.aspx");
        requestParams.setConnectTimeout(10000);
        double lat = MyApplicaction.getController().getLat();
        double lng = MyApplicaction.getController().getLng();
        requestParams.addQueryStringParameter("latitude", lat + "");
        requestParams.addQueryStringParameter("longitude", lng + "");

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("网点列表", s);

                // The result is kept in branchesListEty so that a list fragment created later can
                // receive it as an argument.
                branchesListEty = new Gson().fromJson(s, BranchesListEty.class);
                processbranches();

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // isAdded guards getString and getContext, which need an attached fragment when
                // the error arrives late.
                if (isAdded()) {
                    T.show(getContext(), getString(R.string.fail));
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * A res of 1 means success. The elements are sorted in place with ComparatorValues before both
     * children receive the same object, so the map and the list see one order. Any other res shows
     * the server's msg; a null response does nothing.
     */
    private void processbranches() {
        if (branchesListEty != null && 1 == branchesListEty.getRes()) {
            Collections.sort(branchesListEty.getElements(), new ComparatorValues());
            if (Myamapfragment != null) {
                Myamapfragment.ShowShopMap(branchesListEty);
            }
            if (mShariningListFragment != null) {
                mShariningListFragment.SetListData(branchesListEty);
            }
        } else if (branchesListEty != null) {
            T.show(getContext(), branchesListEty.getMsg());
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_replace:
                IsCamera();
                break;
            case R.id.btn_map:
                curtype = MAP;
                SetCurType();
                break;
            case R.id.btn_network:
                curtype = LIST;
                SetCurType();
                break;

        }
    }

    /**
     * Same permission pattern as location, with request code 100, which onRequestPermissionsResult
     * maps back to JumpScanCode.
     */
    private void IsCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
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
     * The client and its options are built only once and reused. The options ask for high
     * accuracy, one fix only, the latest fix and an address. startLocation runs on every call, so
     * each call to initlocation triggers one new fix.
     */
    private void initlocation() {
        if (mlocationClient == null) {
            //初始化定位
            mlocationClient = new AMapLocationClient(getContext());

            mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            mLocationOption.setNeedAddress(true);
			/*
			 * 设置定位模式为 AMapLocationMode.Hight_Accuracy，高精度模式。
			 */
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            //设置只定位一次
            mLocationOption.setOnceLocation(true);
            mLocationOption.setOnceLocationLatest(true);
            //给定位客户端对象设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
        }

        mlocationClient.startLocation();

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // An error code of 0 marks a successful fix. The coordinates are stored before
            // GetBranchesList runs, because that method reads them back from the controller.
            if (aMapLocation.getErrorCode() == 0) {
                MyApplicaction.getController().setLat(aMapLocation.getLatitude());
                MyApplicaction.getController().setLng(aMapLocation.getLongitude());
                //获取经纬度，请求网点列表
                GetBranchesList();
            } else {
                //定位失败时，记录错误码和错误信息
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * grantResults[0] is read because each request asks for a single permission. A denial only
     * shows a toast; nothing retries the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    JumpScanCode();
                } else {
                    T.show(getContext(), "很遗憾你把相机权限禁用了。请务必开启相机权限享受我们提供的服务吧。");
                }
                break;
            case 103:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initlocation();
                } else {
                    T.show(getActivity(), "很遗憾你把定位权限禁用了。请务必开启定位权限享受我们提供的服务吧。");
                }
                break;
        }
    }

    /**
     * One view is inflated on the first call and reused for every marker, and render fills it
     * again each time. A non-null result here means the map uses this whole view, so
     * getInfoContents returning null has no effect.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        if (infoWindow == null) {
            infoWindow = LayoutInflater.from(getContext()).inflate(R.layout.amap_infowindow_dialog, null);
        }
        render(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Expects the marker snippet to hold the JSON of one ElementsBean. The navigation click
     * listener is set again on every render, replacing the previous one.
     */
    private void render(Marker marker, View infoWindow) {

        String snippet = marker.getSnippet();
        BranchesListEty.ElementsBean elementsBean = new Gson().fromJson(snippet, BranchesListEty.ElementsBean.class);
        infoWindow.findViewById(R.id.ll_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NavigationAty.class);
                startActivity(intent);
            }
        });
        ((TextView) infoWindow.findViewById(R.id.tv_name)).setText(elementsBean.getNames());
        ((TextView) infoWindow.findViewById(R.id.tv_num)).setText(GetNumSpannable(elementsBean.getNumber()));
        ((TextView) infoWindow.findViewById(R.id.tv_status)).setText(GetStatusSpannable(String.format("当前状态:%s", elementsBean.getStatusesname())));
        ImageView img_logo = (ImageView) infoWindow.findViewById(R.id.img_logo);
        x.image().bind(img_logo, elementsBean.getImg());
        ((TextView) infoWindow.findViewById(R.id.tv_referral)).setText(elementsBean.getReferral());

    }

    /**
     * The first five characters, which are the "当前状态:" prefix added by the caller, are coloured
     * dark and the rest pink. For example, "当前状态:X" gets dark over 0–5 and pink over 5–6.
     */
    private SpannableString GetStatusSpannable(String status) {
        SpannableString status_spanna = new SpannableString(status);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#323232"));
        status_spanna.setSpan(foregroundColorSpan1, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#E86387"));
        status_spanna.setSpan(foregroundColorSpan2, 5, status.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return status_spanna;
    }

    /**
     * The prefix "可共享花奔:" is six characters, so for a count of "12" the text has length 8, with a
     * dark span over 0–6 and a pink span over 6–8.
     */
    private SpannableString GetNumSpannable(String count) {
        SpannableString count_spanna = new SpannableString(String.format("可共享花奔:%s", count));
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#323232"));
        count_spanna.setSpan(foregroundColorSpan1, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#E86387"));
        count_spanna.setSpan(foregroundColorSpan2, 6, count_spanna.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return count_spanna;
    }


    /**
     * Delivered on the main thread. A code of 100 restarts location without checking the
     * permission again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(IntentServiceResult intentServiceResult) {
        if (intentServiceResult.getCode() == 100) {
            initlocation();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering balances the register in onViewCreated, and destroying the location client
        // releases it; it may be null if permission was never granted.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }
}
