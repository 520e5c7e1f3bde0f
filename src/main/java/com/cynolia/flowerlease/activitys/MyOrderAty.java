/*
 * Lists the signed-in member's orders in a pull-to-refresh list, fetched over HTTP ten per page,
 * and opens a tapped order in MyOrderDetailsAty. A refresh (what 1000) resets curpage, and
 * GetOrderList fetches page 1; processOrderList then replaces showdata and creates a new
 * MyOrderAdp. A load-more from the adapter (what 1001) appends the following page to the same
 * showdata. curpage, showdata and myOrderAdp are shared by these calls, and the adapter exists
 * only after a successful refresh.
 */
package com.cynolia.flowerlease.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.adapter.MyOrderAdp;
import com.cynolia.flowerlease.entity.OrderListEty;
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

public class MyOrderAty extends AppCompatActivity implements PtrHandler, MyOrderAdp.OnRecyclerViewListener {

    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.recyclerview)
    private RecyclerViewForEmpty recyclerview;
    @ViewInject(R.id.ultra_ptr_frame)
    private PtrClassicFrameLayout ultra_ptr_frame;

    /**
     * Next page to request. It is reset to 1 by each refresh and incremented only on res 1, so a
     * successful refresh leaves it at 2 for the first load-more.
     */
    private int curpage = 1;
    /**
     * Replaced on every successful refresh and null until the first one.
     */
    private MyOrderAdp myOrderAdp;
    /**
     * The list the adapter displays. A refresh swaps in the response object, and a load-more
     * appends its elements here.
     */
    private OrderListEty showdata=new OrderListEty();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_aty);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            SetState.setTranslucentStatus(this);
        }
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        x.view().inject(this);
        initview();
    }

    private void initview() {
        // Routes pull gestures to this activity's checkCanDoRefresh and onRefreshBegin.
        ultra_ptr_frame.setPtrHandler(this);

        tv_titlebar_name.setText("我的共享花卉");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();

        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new SpacesItemDecoration(this, 1));

        // Starts the first load through a programmatic refresh, which calls onRefreshBegin. The
        // 100 ms post makes it run after onCreate returns.
        ultra_ptr_frame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ultra_ptr_frame.autoRefresh();
            }
        }, 100);

    }

    /**
     * Only the back button is bound, and it finishes the activity.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.img_left_btn})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.img_left_btn:
                finish();
                break;
        }
    }

    /**
     * Makes the title bar full width. Its height is 64 dp with view_head shown on KitKat and
     * later, where the status bar was made translucent, and 40 dp with view_head hidden below
     * that, converted to pixels by dip2px.
     */
    private void SetTitleBarSize() {
        ViewGroup.LayoutParams params=rl_titlebar.getLayoutParams();
        int has=0;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            has=ScreenSize.dip2px(MyOrderAty.this,64);
            view_head.setVisibility(View.VISIBLE);
            params.width= ViewGroup.LayoutParams.MATCH_PARENT;
            params.height=has;
        }else{
            view_head.setVisibility(View.GONE);
            has=ScreenSize.dip2px(MyOrderAty.this,40);
            params.width= ViewGroup.LayoutParams.MATCH_PARENT;
            params.height=has;
        }
        rl_titlebar.setLayoutParams(params);
    }


    /**
     * 判定是否能刷新，如果滑到第一个看见的item是0就开始刷新
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Allows a refresh only when the list cannot scroll further up, using the library's
        // default check.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    /**
     * 刷新时获取数据
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Makes each refresh request page 1 regardless of how far the user had paged.
        curpage=1;
        GetOrderList(1000);//下拉刷新 1000  取最新数据 1001  加载更多
    }

    /**
     * Sends a GET with memberid, pn set to curpage and ps set to 10, using a 10000 ms connect
     * timeout. what passes through to processOrderList. A failed refresh only ends the pull
     * animation, while a failed load-more shows an error or disables loading.
     */
    private void GetOrderList(final int what){
        String memberid= MyApplicaction.getController().getMemberid();

        RequestParams params=new RequestParams("http://203.0.113.17/json/order/list.aspx");
        params.setConnectTimeout(10000);
        params.addQueryStringParameter("memberid",memberid);
        params.addQueryStringParameter("pn",curpage+"");
        params.addQueryStringParameter("ps","10");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("订单列表",result);
                OrderListEty orderListEty=new Gson().fromJson(result,OrderListEty.class);
                processOrderList(orderListEty,what);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (what==1000){
                    ultra_ptr_frame.refreshComplete();
                }else{
                    myOrderAdp.showLoadError();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (what==1000){
                    ultra_ptr_frame.refreshComplete();
                }else{
                    myOrderAdp.disableLoadMore();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * For a load-more, a page with fewer than the 10 requested orders calls showLoadComplete, and
     * a full page calls disableLoadMore. A refresh only ends the pull animation. Only res 1
     * updates the data and advances curpage.
     */
    private void processOrderList(OrderListEty entity,int what){
        if (what==1000){
            ultra_ptr_frame.refreshComplete();
        }else{
            if (entity.getElements().size()<10){
                myOrderAdp.showLoadComplete();
            }else{
                myOrderAdp.disableLoadMore();
            }
        }
        if (1==entity.getRes()){
            curpage+=1;
            if (what==1000){
                // A refresh replaces all loaded orders and builds a new adapter, so the click
                // listener is set again.
                showdata=entity;
                myOrderAdp =new MyOrderAdp(MyOrderAty.this,showdata);
                myOrderAdp.setOnRecyclerViewListener(MyOrderAty.this);
                recyclerview.setAdapter(myOrderAdp);
            }else{
                // A load-more appends to the list the existing adapter holds, then redraws it.
                showdata.getElements().addAll(entity.getElements());
                myOrderAdp.notifyDataSetChanged();
            }
        }else{
            // The check skips the adapter call when the first refresh failed and no adapter was
            // created.
            if (myOrderAdp!=null)
                myOrderAdp.disableLoadMore();
        }
    }

    @Override
    public void onItemClick(View view, int vposition) {
        // vposition indexes showdata's element list, the same list the adapter displays.
        OrderListEty.ElementsBean orderdata=showdata.getElements().get(vposition);
        Intent intent=new Intent();
        intent.setClass(this,MyOrderDetailsAty.class);
        // MyOrderDetailsAty receives the order's id under the "id" extra.
        intent.putExtra("id",orderdata.getId());
        startActivity(intent);
    }

    @Override
    public void startloadmore() {
        // Reached through MyOrderAdp's listener. curpage already holds the next page number.
        GetOrderList(1001);//下拉刷新 1000  取最新数据 1001  加载更多
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause to the analytics agent, and this call is paired with the one in
        // onPause.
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
        // Undoes the pushActivity call made in onCreate.
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
