/*
 * Shows a pull-to-refresh list of outlets, parsed from JSON passed in the fragment arguments, and
 * opens a bottom dialog with the details of a tapped entry. onViewCreated reads the arguments and
 * calls initview, which wires the refresh frame and list and, if JSON is present, hands it to
 * SetListData. SetListData is also public, so new data can be pushed in from outside. Pulling to
 * refresh only posts an event on the default EventBus. The list changes only when SetListData runs
 * again, and item taps come back through NetworkAdp to onItemClick, which reads the same showdata
 * the adapter displays.
 */
package com.cynolia.flowerlease.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.activitys.NavigationAty;
import com.cynolia.flowerlease.adapter.NetworkAdp;
import com.cynolia.flowerlease.entity.BranchesListEty;
import com.cynolia.flowerlease.entity.IntentServiceResult;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.cynolia.flowerlease.utils.SpacesItemDecoration;
import com.cynolia.flowerlease.utils.T;
import com.cynolia.flowerlease.views.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

/*
* 共享花卖网列表
*
* */
public class ShariningListFragment extends Fragment implements PtrHandler, NetworkAdp.OnRecyclerViewListener {


    /**
     * SetListData dereferences this and recyclerview, so it can only run after onViewCreated has
     * looked them up.
     */
    private PtrClassicFrameLayout ultra_ptr_frame;
    private RecyclerViewForEmpty recyclerview;

    /**
     * Replaced whole by SetListData and given to a new adapter, so positions reported by the
     * current adapter index into this same object.
     */
    private BranchesListEty showdata = new BranchesListEty();
    private NetworkAdp networkAdp;

    /**
     * Empty list put into showdata so getElements() is not null before any data has been set.
     */
    private List<BranchesListEty.ElementsBean> elementsBeans = new ArrayList<>();
    /**
     * Raw JSON from the "listdata" argument; null or empty means no initial list is shown.
     */
    private String listdata;

    /**
     * Holds the most recently built dialog; the navigation click listener reads this field when
     * clicked, not when the listener is created.
     */
    private Dialog networkdialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.fragment_sharininglist, container, false);
        return viewFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // A fresh BranchesListEty may have no element list, so the empty list stands in until real
        // data arrives.
        if (showdata.getElements() == null){
            showdata.setElements(elementsBeans);
        }

        ultra_ptr_frame = (PtrClassicFrameLayout) view.findViewById(R.id.ultra_ptr_frame);
        recyclerview = (RecyclerViewForEmpty) view.findViewById(R.id.recyclerview);

        listdata = arguments.getString("listdata");
        initview();
    }

    private void initview() {
        ultra_ptr_frame.setPtrHandler(this);

        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerview.addItemDecoration(new SpacesItemDecoration(getContext(), 1));


        // TextUtils.isEmpty is true for both null and "", so either skips parsing and leaves the
        // list without an adapter.
        if (!TextUtils.isEmpty(listdata)) {
            BranchesListEty branchesListEty = new Gson().fromJson(listdata, BranchesListEty.class);
            SetListData(branchesListEty);
        }
    }

    /**
     * Ends any running pull-to-refresh, stores the data and builds a new NetworkAdp on each call,
     * so the previous adapter and its listener are dropped rather than updated.
     */
    public void SetListData(BranchesListEty branchesListEty) {

        // This is where a refresh started by onRefreshBegin finishes, since that method itself
        // never completes it.
        if (ultra_ptr_frame.isRefreshing()) ultra_ptr_frame.refreshComplete();
        showdata = branchesListEty;
        networkAdp = new NetworkAdp(getContext(),showdata);


        networkAdp.setOnRecyclerViewListener(this);

        recyclerview.setAdapter(networkAdp);
    }


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // The library helper allows a pull only when the content is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Only posts an IntentServiceResult; the refresh header keeps spinning until SetListData
        // is called.
        EventBus.getDefault().post(new IntentServiceResult(100, "", ""));
    }

    @Override
    public void onItemClick(View view, int position) {
        ShowNetworkDetails(position);
    }

    @Override
    public void startloadmore() {

    }

    /**
     * Builds a new dialog on each tap from the entry at position, which must be a valid index into
     * showdata's elements.
     */
    private void ShowNetworkDetails(final int position) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.network_details_dialog, null);
        view.findViewById(R.id.ll_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app controller's current location; here it only gates navigation, and the
                // coordinates sent are the entry's own.
                double lat = MyApplicaction.getController().getLat();
                double lng = MyApplicaction.getController().getLng();
                // A zero in either coordinate is treated as no location fix: a toast is shown and
                // the dialog stays open.
                if ((lat != 0) && (lng != 0)) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), NavigationAty.class);
                    intent.putExtra("lat",showdata.getElements().get(position).getLatitude());
                    intent.putExtra("lng",showdata.getElements().get(position).getLongitude());

                    startActivity(intent);
                    // networkdialog is assigned below before show(), so by the time this click can
                    // happen it refers to the dialog holding this view.
                    networkdialog.dismiss();
                } else {
                    T.show(getContext(), "定位获取失败");
                }
            }
        });

        networkdialog = new Dialog(getActivity(), R.style.networktransparentFrameWindowStyle);


        BranchesListEty.ElementsBean elementsBean = showdata.getElements().get(position);
        networkdialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ((TextView) view.findViewById(R.id.tv_name)).setText(elementsBean.getNames());
        ((TextView) view.findViewById(R.id.tv_num)).setText(GetNumSpannable(elementsBean.getNumber()));
        ((TextView) view.findViewById(R.id.tv_count)).setText(GetNum2Spannable(elementsBean.getNumber2()));
        ((TextView) view.findViewById(R.id.tv_status)).setText(GetStatusSpannable(String.format("当前状态:%s", elementsBean.getStatusesname())));

        ImageView img_logo = (ImageView) view.findViewById(R.id.img_logo);
        // xUtils loads the image from the entry's img value into the logo view.
        x.image().bind(img_logo, elementsBean.getImg());
        ((TextView) view.findViewById(R.id.tv_referral)).setText(elementsBean.getReferral());
        Window window = networkdialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // x = 0 and y = display height push the window toward the bottom edge; together with the
        // animation style it appears as a bottom sheet.
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
        wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // Applies the changed attributes to the dialog's window before it is shown.
        networkdialog.onWindowAttributesChanged(wl);
        networkdialog.setCanceledOnTouchOutside(true);
        networkdialog.show();
    }

    /**
     * Label "可还花:" is 4 characters, so it takes the first color; for count "3" the text "可还花:\t3"
     * has length 6 and span 4–6 (tab and count) takes the second color.
     */
    private SpannableString GetNum2Spannable(String count) {
        SpannableString count_spanna = new SpannableString(String.format("可还花:\t%s", count));
        count_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        count_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#E86387")), 4, count_spanna.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return count_spanna;
    }

    /**
     * Same pattern with the 6-character label "可共享花卉:"; for count "12" the text has length 9,
     * giving spans 0–6 and 6–9.
     */
    private SpannableString GetNumSpannable(String count) {
        SpannableString count_spanna = new SpannableString(String.format("可共享花卉:\t%s", count));
        count_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        count_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#E86387")), 6, count_spanna.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return count_spanna;
    }

    /**
     * Expects the 5-character prefix "当前状态:", which the caller always includes. For status "空闲"
     * the text has length 7, so 0–5 takes the first color and 5–7 the second.
     */
    private SpannableString GetStatusSpannable(String status) {
        SpannableString status_spanna = new SpannableString(status);
        status_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        status_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#E86387")), 5, status.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return status_spanna;
    }
}
