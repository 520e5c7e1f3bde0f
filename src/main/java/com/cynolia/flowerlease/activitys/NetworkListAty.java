/*
 * Shows a pull-to-refresh, paged list of branches near a location passed in as a JSON Tip under
 * the "tip" extra, plus a bottom dialog with one branch's details. A pull (status 1000) and a
 * load-more from the adapter (status 1001) both go through GetBranchesList, which requests page
 * curpage of 10 items. processbranches then either replaces showdata and builds a new adapter, or
 * appends to showdata and notifies the existing one. curpage, showdata and networkAdp are shared
 * by these paths, so a load-more relies on an earlier refresh having created the adapter. The
 * details dialog reads the chosen element from showdata by position.
 */
package com.cynolia.flowerlease.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.adapter.NetworkAdp;
import com.cynolia.flowerlease.entity.BranchesListEty;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.SpacesItemDecoration;
import com.cynolia.flowerlease.utils.T;
import com.cynolia.flowerlease.views.RecyclerViewForEmpty;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NetworkListAty extends AppCompatActivity implements PtrHandler, NetworkAdp.OnRecyclerViewListener, View.OnClickListener {

    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.ultra_ptr_frame)
    private PtrClassicFrameLayout ultra_ptr_frame;
    @ViewInject(R.id.recyclerview)
    private RecyclerViewForEmpty recyclerview;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;

    private NetworkAdp networkAdp;
    /**
     * Next page to request. onRefreshBegin resets it to 1 and each response with res 1 adds one,
     * so after a refresh that loaded page 1 a load-more asks for pn=2.
     */
    private int curpage = 1;
    /**
     * Most recent details dialog, kept so the navigation listener can dismiss it after starting
     * navigation.
     */
    private Dialog networkdialog;
    /**
     * Search location parsed from the "tip" extra; its point supplies the latitude and longitude
     * of every list request, so it must be set before the first refresh runs.
     */
    private Tip tip;

    /**
     * Data behind the adapter: a refresh replaces it with the response object, a load-more appends
     * that response's elements to it, and the details dialog indexes into its elements.
     */
    private BranchesListEty showdata = new BranchesListEty();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_list_aty);
        // The translucent status bar is only requested on KitKat and later, matching the taller
        // title bar chosen in SetTitleBarSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(NetworkListAty.this);
        }
        // Registered with the app's activity manager here and removed again in onDestroy.
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        // Injection has to run before initview, which uses the @ViewInject fields.
        x.view().inject(this);
        initview();
    }

    private void initview() {
        String str_tip = getIntent().getStringExtra("tip");
        // Gson rebuilds the Tip from the JSON string carried in the intent.
        tip = new Gson().fromJson(str_tip, Tip.class);
        ultra_ptr_frame.setPtrHandler(this);
        tv_titlebar_name.setText("网点列表");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new SpacesItemDecoration(this, 1));
        // The first load is an automatic refresh posted 100 ms later, so it runs after onCreate
        // returns and goes through onRefreshBegin like a manual pull.
        ultra_ptr_frame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ultra_ptr_frame.autoRefresh();
            }
        }, 100);
    }

    /**
     * Sets the title bar to 64 dp with view_head shown when the status bar is translucent (KitKat
     * and later), otherwise to 40 dp with view_head hidden.
     */
    private void SetTitleBarSize() {
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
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

    /**
     * xUtils binds this method to clicks on the back button, which closes the activity.
     */
    @Event(value = {R.id.img_left_btn}, type = View.OnClickListener.class)
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.img_left_btn:
                this.finish();
                break;
        }
    }

    /**
     * The pull gesture starts only when the library's default check finds the content can be
     * pulled down.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A pull restarts paging from page 1; status 1000 marks the request as a refresh for the
        // callbacks and processbranches.
        curpage = 1;
        GetBranchesList(1000);
    }

    //分店列表
    private void GetBranchesList(final int status) {
        // Requests page curpage with 10 items per page ("ps"), centred on tip's point. status only
        // travels through to the callbacks, where 1000 ends the pull-to-refresh and any other
        // value drives the adapter's load-more state.
        RequestParams params = new RequestParams("http://203.0.113.17/Json/branch/list.aspx");
        params.setConnectTimeout(10000);
        params.addQueryStringParameter("pn", String.valueOf(curpage));
        //每页加载条数
        params.addQueryStringParameter("ps", "10");
        params.addQueryStringParameter("latitude", String.valueOf(tip.getPoint().getLatitude()));
        params.addQueryStringParameter("longitude", String.valueOf(tip.getPoint().getLongitude()));
        // The GET is asynchronous, and each callback uses status to decide which loading indicator
        // to reset.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BranchesListEty branchesListEty = new Gson().fromJson(result, BranchesListEty.class);
                processbranches(branchesListEty, status);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed refresh only stops the refresh header; a failed load-more puts the
                // adapter into its load error state.
                if (status == 1000) {
                    ultra_ptr_frame.refreshComplete();
                } else {
                    networkAdp.showLoadError();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled load-more turns off further loading instead of showing an error.
                if (status == 1000) {
                    ultra_ptr_frame.refreshComplete();
                } else {
                    networkAdp.disableLoadMore();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Resets the loading indicators first, then applies the data only when res is 1. For a
     * load-more, a page of fewer than 10 elements calls showLoadComplete and a full page calls
     * disableLoadMore, whatever res is.
     */
    private void processbranches(BranchesListEty branchesListEty, int status) {
        if (status == 1000) {
            ultra_ptr_frame.refreshComplete();
        } else {
            if (branchesListEty.getElements().size() < 10) {
                networkAdp.showLoadComplete();
            } else {
                networkAdp.disableLoadMore();
            }
        }
        // Only a successful response moves curpage on, so a failed page is asked for again by the
        // next load-more.
        if (1 == branchesListEty.getRes()) {
            curpage += 1;
            if (status == 1000) {
                // A refresh swaps in the new response and a fresh adapter, dropping all earlier
                // pages.
                showdata = branchesListEty;
                networkAdp = new NetworkAdp(this, showdata);
                networkAdp.setOnRecyclerViewListener(this);
                recyclerview.setAdapter(networkAdp);
            } else {
                // A load-more appends to the list the adapter already holds, so
                // notifyDataSetChanged is enough to show the new rows.
                showdata.getElements().addAll(branchesListEty.getElements());
                networkAdp.notifyDataSetChanged();
            }
        } else {
            // networkAdp is still null when the very first refresh fails, hence the check.
            if (networkAdp != null) {
                networkAdp.disableLoadMore();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        ShowNetworkDetails(position);
    }

    @Override
    public void startloadmore() {
        // Called by the adapter when it wants the next page; 1001 marks the request as a
        // load-more.
        GetBranchesList(1001);
    }

    //显示机构详情
    private void ShowNetworkDetails(final int position) {
        // Builds a bottom dialog for the element at position in showdata. The navigation listener
        // captures position and reads whichever element sits at that index when it is tapped.
        View view = getLayoutInflater().inflate(R.layout.network_details_dialog, null);
        //立即导航
        view.findViewById(R.id.ll_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation starts only when the app controller holds a non-zero latitude and
                // longitude; the intent then carries the branch's coordinates, not those of the
                // device.
                double lat = MyApplicaction.getController().getLat();
                double lng = MyApplicaction.getController().getLng();
                if (lat != 0 && lng != 0) {
                    Intent intent = new Intent();
                    intent.setClass(NetworkListAty.this, NavigationAty.class);
                    intent.putExtra("lat", showdata.getElements().get(position).getLatitude());
                    intent.putExtra("lng", showdata.getElements().get(position).getLongitude());
                    startActivity(intent);
                    networkdialog.dismiss();
                } else {
                    T.show(NetworkListAty.this, "定位获取失败");
                }
            }
        });
        networkdialog = new Dialog(this, R.style.networktransparentFrameWindowStyle);
        BranchesListEty.ElementsBean elementsBean = showdata.getElements().get(position);
        networkdialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((TextView) view.findViewById(R.id.tv_name)).setText(elementsBean.getNames());
        ((TextView) view.findViewById(R.id.tv_num)).setText(GetNumSpannable(elementsBean.getNumber()));
        ((TextView) view.findViewById(R.id.tv_count)).setText(GetNum2Spannable(elementsBean.getNumber2()));
        ((TextView) view.findViewById(R.id.tv_status)).setText(GetStatusSpannable(String.format("当前状态:%s", elementsBean.getStatusesname())));
        ImageView img_logo = (ImageView) view.findViewById(R.id.img_logo);
        x.image().bind(img_logo, elementsBean.getImg());
        ((TextView) view.findViewById(R.id.tv_referral)).setText(elementsBean.getReferral());
        // Setting y to the display height with full width pushes the window to the bottom of the
        // screen, and the animation style animates it in.
        Window window = networkdialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        networkdialog.onWindowAttributesChanged(wl);
        networkdialog.setCanceledOnTouchOutside(true);
        networkdialog.show();
    }

    /**
     * Colors the first 5 characters, the "当前状态:" prefix added by the caller, in the first color
     * and the status name after it in the second. For a 3-character status name the string has 8
     * characters, so the spans cover 0–5 and 5–8.
     */
    private SpannableString GetStatusSpannable(String status) {
        SpannableString status_spanna = new SpannableString(status);
        status_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        status_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#E86387")), 5, status.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return status_spanna;
    }

    /**
     * Prefixes the count with a 6-character label and a tab, then colors the label (0–6) and
     * everything after it differently; a count of "12" gives a 9-character string with spans 0–6
     * and 6–9.
     */
    private SpannableString GetNumSpannable(String count) {
        SpannableString count_spanna = new SpannableString(String.format("可共享花卡:\t%s", count));
        count_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        count_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#E86387")), 6, count_spanna.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return count_spanna;
    }

    /**
     * Works like GetNumSpannable with a 4-character label, so the color split falls at index 4.
     */
    private SpannableString GetNum2Spannable(String count) {
        SpannableString count_spanna = new SpannableString(String.format("可还花:\t%s", count));
        count_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        count_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#E86387")), 4, count_spanna.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return count_spanna;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking pairs this call with the one in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry pushed in onCreate.
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
