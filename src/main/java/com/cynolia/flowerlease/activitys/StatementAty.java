/*
 * Shows the current member's spending records in a pull-to-refresh list that pages ten entries at
 * a time. A refresh resets curpage to 1 and fetches with status 1000, which replaces the adapter
 * and its data; the adapter's startloadmore callback fetches with status 1001, which appends to
 * showdata. curpage advances only after a reply with res 1, so a failed page is requested again.
 * The activity registers itself with the application's activity manager when created and removes
 * itself when destroyed.
 */
package com.cynolia.flowerlease.activitys;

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
import com.cynolia.flowerlease.adapter.StatementAdp;
import com.cynolia.flowerlease.entity.StatementEty;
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

public class StatementAty extends AppCompatActivity implements PtrHandler, StatementAdp.OnRecyclerViewListener {

    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.ultra_ptr_frame)
    private PtrClassicFrameLayout ultra_ptr_frame;
    @ViewInject(R.id.recyclerview)
    private RecyclerViewForEmpty recyclerview;

    private StatementAdp statementAdp;
    /**
     * The next page number to request, 1-based and sent as pn.
     */
    private int curpage = 1;
    /**
     * The adapter holds this same object, and load-more appends to its element list in place.
     */
    private StatementEty showdata = new StatementEty();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        // Paired with popActivity in onDestroy.
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        x.view().inject(this);
        initview();
    }

    private void initview() {
        ultra_ptr_frame.setPtrHandler(this);
        tv_titlebar_name.setText("消费明细");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new SpacesItemDecoration(this, 0));
        // Posted with a 100 ms delay instead of called directly, so the refresh starts after
        // onCreate has returned; autoRefresh ends up in onRefreshBegin.
        ultra_ptr_frame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ultra_ptr_frame.autoRefresh();
            }
        }, 100);
    }

    @Event(value = {R.id.img_left_btn},type = View.OnClickListener.class)
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.img_left_btn:
                finish();
                break;
        }
    }

    private void SetTitleBarSize() {
        int h;
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        // On KitKat and later the status bar is made translucent in onCreate, so the title bar is
        // 64 dp tall with view_head shown; older versions use 40 dp and hide view_head.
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


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pulling starts a refresh only when the content cannot scroll up any further.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Reset before the request because Getpaylist reads curpage when it builds the query.
        curpage = 1;
        Getpaylist(1000);
    }

    // status 1000 is a pull-to-refresh, 1001 a load-more request
    private void Getpaylist(final int status) {
        final String memberid = MyApplicaction.getController().getMemberid();
        RequestParams params = new RequestParams("http://203.0.113.1/json/user/paylist.aspx");
        params.setConnectTimeout(10000);
        params.addQueryStringParameter("memberid", memberid);
        params.addQueryStringParameter("pn", String.valueOf(curpage));
        // A page size of 10, which processstatement compares with the number of elements returned.
        params.addQueryStringParameter("ps", "10");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                StatementEty statementEty = gson.fromJson(s, StatementEty.class);
                processstatement(statementEty, status);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed refresh only stops the header spinner and keeps the list already shown.
                if (status == 1000) {
                    ultra_ptr_frame.refreshComplete();
                } else {
                    statementAdp.showLoadError();
                }
            }

            @Override
            public void onCancelled(CancelledException e) {
                if (status == 1000) {
                    ultra_ptr_frame.refreshComplete();
                } else {
                    statementAdp.disableLoadMore();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void processstatement(StatementEty statementEty, int status) {
        if (status == 1000) {
            ultra_ptr_frame.refreshComplete();
        } else {
            // Example: a load-more reply with 7 elements calls showLoadComplete, and one with 10
            // calls disableLoadMore.
            if(statementEty.getElements().size()<10){
                statementAdp.showLoadComplete();
            }else{
                statementAdp.disableLoadMore();
            }
        }
        if (1 == statementEty.getRes()) {
            // Example: after the first refresh curpage is 2, so the next load-more sends pn=2.
            curpage++;
            if (status == 1000) {
                showdata = statementEty;
                // Each successful refresh builds a new adapter and hooks up its load-more listener
                // again.
                statementAdp = new StatementAdp(this, showdata);
                statementAdp.setOnRecyclerViewListener(this);
                recyclerview.setAdapter(statementAdp);
            } else {
                // Appends to the object the adapter already holds, then tells the adapter to
                // redraw.
                showdata.getElements().addAll(statementEty.getElements());
                statementAdp.notifyDataSetChanged();
            }
        } else {
            // The adapter is still null when no refresh has succeeded yet.
            if (statementAdp != null)
                statementAdp.disableLoadMore();
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void startloadmore() {
        // Requests the page that curpage holds after the last successful reply.
        Getpaylist(1001);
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
        // Removes this activity from the application's activity manager, matching the push in
        // onCreate.
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
