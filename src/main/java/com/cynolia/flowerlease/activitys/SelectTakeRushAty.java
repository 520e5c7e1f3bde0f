/*
 * Shows a pull-to-refresh, paged list of flowers fetched as JSON and returns the tapped flower's
 * name and id to the calling activity as an OK result. A pull refresh resets curpage to 1 and
 * calls GetFlowerList with 1000, while the adapter's load-more callback calls it with 1001.
 * processflower then either replaces the data with a new adapter or appends to showdata. curpage
 * advances only after a response whose res is 1, so the next load-more asks for the following
 * page.
 */
package com.cynolia.flowerlease.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.adapter.TakeRushAdp;
import com.cynolia.flowerlease.entity.FlowerListEty;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.SpacesItemDecoration;
import com.cynolia.flowerlease.views.RecyclerViewForEmpty;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择花卉
 */
public class SelectTakeRushAty extends AppCompatActivity implements PtrHandler, TakeRushAdp.OnRecyclerViewListener {

    /**
     * Next page number to request. onRefreshBegin resets it to 1 and it is bumped only after a
     * successful response, e.g. a refresh fetches pn=1 and leaves it at 2 for the first load-more.
     */
    private int curpage = 1;
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.recyclerview)
    private RecyclerViewForEmpty recyclerview;
    @ViewInject(R.id.ultra_ptr_frame)
    private PtrClassicFrameLayout ultra_ptr_frame;
    /**
     * Null until the first successful refresh creates it in processflower; the load-more and error
     * paths call into it.
     */
    private TakeRushAdp takeRushAdp;
    /**
     * Backing list shared with the adapter: a refresh replaces it with the new response, and a
     * load-more appends to its elements in place.
     */
    private FlowerListEty showdata = new FlowerListEty(); //数据源

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_take_rush_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        // Must run before initview, which touches the injected views; the click handler is also
        // bound by this injection.
        x.view().inject(this);
        initview();
    }

    private void initview(){
        ultra_ptr_frame.setPtrHandler(this);
        tv_titlebar_name.setText("选择花卉");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();

        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new SpacesItemDecoration(this, 1));
        // The first load goes through autoRefresh after a short delay rather than calling
        // GetFlowerList directly, so it runs via onRefreshBegin and shows the pull header.
        ultra_ptr_frame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ultra_ptr_frame.autoRefresh();
            }
        }, 100);
    }

    /**
     * status is 1000 for a pull refresh and 1001 for load-more, and it decides which completion
     * call ends the loading state. Pages are fixed at 10 items, matching the size check in
     * processflower.
     */
    private void GetFlowerList(final int status) {
        RequestParams params = new RequestParams("http://203.0.113.10/json/flower/list.aspx");
        params.setConnectTimeout(10000);
        params.addQueryStringParameter("pn", String.valueOf(curpage));
        params.addQueryStringParameter("ps", "10");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                FlowerListEty flowerListEty = new Gson().fromJson(s, FlowerListEty.class);
                processflower(flowerListEty, status);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed refresh only stops the header and leaves any existing list as it is; a
                // failed load-more lets the adapter show its error footer.
                if (status == 1000) {
                    ultra_ptr_frame.refreshComplete();
                } else {
                    takeRushAdp.showLoadError();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (status == 1000){
                    ultra_ptr_frame.refreshComplete();
                } else {
                    takeRushAdp.disableLoadMore();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Ends the loading state first, then applies data only when res equals 1. On load-more, a page
     * with fewer than 10 elements marks the list complete, e.g. 7 items means no further page is
     * expected.
     */
    private void processflower(FlowerListEty flowerListEty, int status) {
        if (status == 1000) {
            ultra_ptr_frame.refreshComplete();
        } else {
            if (flowerListEty.getElements().size() < 10) {
                takeRushAdp.showLoadComplete();
            } else {
                takeRushAdp.disableLoadMore();
            }
        }
        if (1 == flowerListEty.getRes()) {
            curpage++;
            if (status == 1000) {
                showdata = flowerListEty;
                // A fresh adapter is built on each refresh, so the click listener has to be
                // reattached every time.
                takeRushAdp = new TakeRushAdp(SelectTakeRushAty.this, showdata);
                takeRushAdp.setOnRecyclerViewListener(SelectTakeRushAty.this);
                recyclerview.setAdapter(takeRushAdp);
            } else {
                showdata.getElements().addAll(flowerListEty.getElements());
                takeRushAdp.notifyDataSetChanged();
            }
        } else if (takeRushAdp != null) {
            takeRushAdp.disableLoadMore();
        }
    }

    private void SetTitleBarSize() {
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        int h;
        // On KitKat and later the status bar is translucent, so the bar is 64 dp with the head
        // spacer shown; otherwise it is 40 dp with the spacer hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            h = ScreenSize.dip2px(this, 64);
            view_head.setVisibility(View.VISIBLE);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = h;
        } else {
            view_head.setVisibility(View.GONE);
            h = ScreenSize.dip2px(this, 40);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = h;
        }
        rl_titlebar.setLayoutParams(layoutParams);
    }

    /**
     * 点击事件（xUtils注入，方法名任意，参数为View）
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.img_left_btn})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.img_left_btn://返回
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        curpage = 1;
        GetFlowerList(1000);
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes showdata's elements, which is the same list the adapter displays.
        FlowerListEty.ElementsBean elementsBean = showdata.getElements().get(position);
        Intent intent = new Intent();
        intent.putExtra("flowername", elementsBean.getFlowername());
        intent.putExtra("flowerid", elementsBean.getId());
        // The caller receives flowername and flowerid in the result intent, and this screen closes
        // right after.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void startloadmore() {
        GetFlowerList(1001);
    }

    @Override
    public void onResume() {
        super.onResume();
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
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
