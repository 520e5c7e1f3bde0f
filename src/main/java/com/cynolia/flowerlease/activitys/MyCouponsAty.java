/*
 * Shows the signed-in member's coupons in a pull-to-refresh list, fetched over HTTP ten per page.
 * A refresh (status 1000) resets curpage to 1, and GetMyCoupons requests that page; processcoupons
 * then replaces showdata and builds a fresh adapter. A load-more request from the adapter (status
 * 1001) fetches the next page and appends it to that same showdata. curpage, showdata and
 * couponsAdp are shared across these calls, so a load-more relies on a successful refresh having
 * created the adapter. When the screen is started with the "isback" extra, tapping a coupon
 * returns its id and price to the caller.
 */
package com.cynolia.flowerlease.activitys;

import android.app.Activity;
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
import com.cynolia.flowerlease.adapter.CouponsAdp;
import com.cynolia.flowerlease.entity.CouponsEty;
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

public class MyCouponsAty extends AppCompatActivity implements PtrHandler, CouponsAdp.OnRecyclerViewListener {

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
     * Next page number to request. Each refresh resets it to 1, and it advances only when the
     * server answers with res 1, so after a successful refresh it is 2 and the first load-more
     * sends pn=2.
     */
    private int curpage = 1;
    /**
     * When true, the screen acts as a picker and item taps return a result instead of doing
     * nothing.
     */
    private boolean isback;
    private CouponsAdp couponsAdp;
    /**
     * Holds every loaded element for the adapter. A refresh replaces it with the new response
     * object, and a load-more appends into its element list.
     */
    private CouponsEty showdata = new CouponsEty();

    /**
     * Order matters here: setContentView must come before inject so the annotated views exist, and
     * inject must come before initview, which dereferences them. The activity registers with the
     * app's activity manager here and is removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupons_aty);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            SetState.setTranslucentStatus(this);
        }
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        x.view().inject(this);
        initview();
    }

    private void initview() {
        // Defaults to false when the launching intent lacks the extra.
        isback=getIntent().getBooleanExtra("isback",false);

        // Routes pull gestures to this activity's checkCanDoRefresh and onRefreshBegin.
        ultra_ptr_frame.setPtrHandler(this);

        tv_titlebar_name.setText("我的抵用券");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();

        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new SpacesItemDecoration(this, 1));

        // Starts the first load by triggering a refresh in code, which calls onRefreshBegin.
        // Posting it 100 ms later makes it run after onCreate returns rather than during it.
        ultra_ptr_frame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ultra_ptr_frame.autoRefresh();
            }
        }, 100);

    }

    /**
     * Makes the title bar full width, with its height converted from dp to pixels. On KitKat and
     * later, where onCreate made the status bar translucent, the bar is 64 dp tall and view_head
     * is shown. On older versions it is 40 dp tall and view_head is hidden.
     */
    private void SetTitleBarSize() {
        ViewGroup.LayoutParams params=rl_titlebar.getLayoutParams();
        int has=0;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            has=ScreenSize.dip2px(MyCouponsAty.this,64);
            view_head.setVisibility(View.VISIBLE);
            params.width= ViewGroup.LayoutParams.MATCH_PARENT;
            params.height=has;
        }else{
            view_head.setVisibility(View.GONE);
            has=ScreenSize.dip2px(MyCouponsAty.this,40);
            params.width= ViewGroup.LayoutParams.MATCH_PARENT;
            params.height=has;
        }
        rl_titlebar.setLayoutParams(params);
    }

    /**
     * Only the back button is bound, and it just closes the screen.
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
     * 判定是否能刷新，如果滑到第一个看见的item是0就开始刷新
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Uses the library's default test, which allows a refresh only when the content cannot
        // scroll further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    /**
     * 刷新时获取数据
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Resetting before the request makes every refresh fetch the first page.
        curpage=1;
        GetMyCoupons(1000);//下拉刷新 1000  取最新数据 1001  加载更多
    }

    /**
     * Sends a GET with memberid, page number pn and a page size ps of 10, then hands the parsed
     * body and status to processcoupons. On error or cancel, a refresh only ends the pull
     * animation; a load-more makes the adapter show an error or stop loading.
     */
    private void GetMyCoupons(final int status){
        String memberid= MyApplicaction.getController().getMemberid();
        RequestParams params=new RequestParams("http://203.0.113.17/json/coupon/mycoupon.aspx");
        params.addQueryStringParameter("memberid",memberid);
        params.addQueryStringParameter("pn",String.valueOf(curpage));
        params.addQueryStringParameter("ps", "10");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("我的优惠券",result);
                CouponsEty entity=new Gson().fromJson(result,CouponsEty.class);
                processcoupons(entity,status);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (status==1000){
                    ultra_ptr_frame.refreshComplete();
                }else{
                    couponsAdp.showLoadError();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (status==1000){
                    ultra_ptr_frame.refreshComplete();
                }else{
                    couponsAdp.disableLoadMore();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * First settles the loading UI. A refresh ends the pull animation; for a load-more, a page
     * shorter than the 10 requested calls showLoadComplete, and a full page calls disableLoadMore.
     * After that, only res 1 counts as success and advances curpage.
     */
    private void processcoupons(CouponsEty entity,int status){
        if (status==1000){
            ultra_ptr_frame.refreshComplete();
        }else{
            if (entity.getElements().size()<10){
                couponsAdp.showLoadComplete();
            }else{
                couponsAdp.disableLoadMore();
            }
        }
        if (1==entity.getRes()){
            curpage+=1;
            if (status==1000){
                // A refresh swaps in the whole response and a new adapter, so earlier pages are
                // dropped and the listener has to be attached again.
                showdata=entity;
                couponsAdp =new CouponsAdp(MyCouponsAty.this,showdata);
                couponsAdp.setOnRecyclerViewListener(MyCouponsAty.this);
                recyclerview.setAdapter(couponsAdp);
            }else{
                // Appends in place to the list the adapter already holds, then redraws it.
                showdata.getElements().addAll(entity.getElements());
                couponsAdp.notifyDataSetChanged();
            }
        }else{
            // The null check covers a failed first refresh, when no adapter exists yet.
            if (couponsAdp!=null)
                couponsAdp.disableLoadMore();
        }
    }

    @Override
    public void onItemClick(View view, int vposition) {
        if (isback){
            // vposition indexes showdata's element list directly, the same list the adapter
            // displays.
            CouponsEty.ElementsBean data=showdata.getElements().get(vposition);

            Intent intent=new Intent();
            // The caller receives the coupon id as "cid" and its price as "breaks", along with
            // RESULT_OK.
            intent.putExtra("cid",data.getId());
            intent.putExtra("breaks",data.getPrice());
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void startloadmore() {
        // Reached through CouponsAdp's listener. curpage already points at the page after the last
        // one loaded.
        GetMyCoupons(1001);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause to the analytics agent, and each onResume call here is paired
        // with the onPause call below.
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
