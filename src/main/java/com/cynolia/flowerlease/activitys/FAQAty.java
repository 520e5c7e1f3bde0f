/*
 * Shows a paged list of FAQ entries loaded from an HTTP endpoint, ten per page. Pull-to-refresh
 * and the adapter's load-more callback both go through GetFAQData. A status code tells the two
 * apart: 1000 means refresh and 1001 means load more. processFAQ then settles the loading UI and
 * either rebuilds the list or extends it. The curpage and showdata fields carry the paging
 * position and the shown entries between requests. Tapping an entry opens WebAty with that entry's
 * id.
 */
package com.cynolia.flowerlease.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.adapter.FAQAdp;
import com.cynolia.flowerlease.entity.FAQEty;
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

public class FAQAty extends AppCompatActivity implements PtrHandler,FAQAdp.OnRecyclerViewListener {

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

    private FAQAdp faqAdp;

    /**
     * Page number to request next. onRefreshBegin resets it to 1, and it is incremented only after
     * a response whose res is 1. For example, a refresh asks for pn=1 and leaves it at 2, so the
     * next load more asks for pn=2.
     */
    private int curpage = 1;

    /**
     * Entries currently shown. A refresh replaces this object with the response, a load more
     * appends to its element list, and onItemClick indexes into it by list position.
     */
    private FAQEty showdata = new FAQEty();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqaty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        // Registers with the app-wide activity manager; onDestroy pops it again, so the two calls
        // must stay paired.
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        // Injection fills the @ViewInject fields and binds the @Event handler, so it must run
        // before initview touches any view.
        x.view().inject(this);
        initview();
    }

    private void initview() {
        ultra_ptr_frame.setPtrHandler(this);
        tv_titlebar_name.setText("常见问题");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new SpacesItemDecoration(this,1));
        // The first page is loaded through the pull-to-refresh path: autoRefresh, posted 100 ms
        // later, ends in onRefreshBegin and a status-1000 request.
        ultra_ptr_frame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ultra_ptr_frame.autoRefresh();
            }
        },100);
    }

    /**
     * With a translucent status bar (KitKat and later, set in onCreate), the bar is 64 dp tall and
     * the view_head spacer is shown. Otherwise it is 40 dp tall with the spacer hidden. The width
     * is MATCH_PARENT in both cases.
     */
    private void SetTitleBarSize() {
        ViewGroup.LayoutParams layoutParams= rl_titlebar.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mStatusHeight = ScreenSize.dip2px(this,64);
            view_head.setVisibility(View.VISIBLE);
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = mStatusHeight;
        } else {
            view_head.setVisibility(View.GONE);
            int mStatusHeight = ScreenSize.dip2px(this,40);
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = mStatusHeight;
        }
        rl_titlebar.setLayoutParams(layoutParams);

    }

    @Event(type = View.OnClickListener.class, value = {R.id.img_left_btn})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.img_left_btn:
                FAQAty.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Lets a pull start only when the list content cannot scroll further up, using the library's
     * default check.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    /**
     * Resets the page before fetching, so the request asks for page 1 and a successful response
     * advances curpage to 2.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        curpage = 1;
        GetFAQData(1000);
    }

    /**
     * Sends GET with pn=curpage and ps=10. status is passed through to the callbacks and to
     * processFAQ: 1000 closes the refresh header, any other value drives the adapter's footer. The
     * non-refresh branches call faqAdp, which exists only after a successful refresh has built it.
     */
    private void GetFAQData(final int status) {
        String url = "http://203.0.113.17/json/faq/faqlist.aspx";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("pn",String.valueOf(curpage));
        params.addQueryStringParameter("ps","10");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                FAQEty faqEty = gson.fromJson(result,FAQEty.class);
                processFAQ(faqEty,status);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed refresh just closes the header and keeps the old list; a failed load
                // more tells the adapter to show its load-error state.
                if (status == 1000){
                    ultra_ptr_frame.refreshComplete();
                }else {
                    faqAdp.showLoadError();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (status == 1000){
                    ultra_ptr_frame.refreshComplete();
                }else {
                    faqAdp.disableLoadMore();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * First settles the loading UI. A refresh closes the header. For a load more, fewer than 10
     * elements (the ps value) calls showLoadComplete, and a full page of 10 calls disableLoadMore;
     * for example, 7 elements gives showLoadComplete. getElements() is read here before res is
     * checked.
     */
    private void processFAQ(FAQEty faqEty,int status) {
        if (status == 1000) {
            ultra_ptr_frame.refreshComplete();
        } else {
            if (faqEty.getElements().size() < 10) {
                faqAdp.showLoadComplete();
            } else {
                faqAdp.disableLoadMore();
            }
        }
        // On res 1, a refresh builds a new adapter from the response and makes it the list's
        // adapter. A load more instead appends the new elements to showdata, which the current
        // adapter was built from, and notifies it.
        if (1 == faqEty.getRes()) {
            curpage++;
            if (status == 1000) {
                showdata = faqEty;
                faqAdp = new FAQAdp(this,showdata);
                faqAdp.setOnRecyclerViewListener(this);
                recyclerview.setAdapter(faqAdp);
            } else
            {
                showdata.getElements().addAll(faqEty.getElements());
                faqAdp.notifyDataSetChanged();
            }
        } else if (faqAdp != null) {
            faqAdp.disableLoadMore();
        }
    }

    /**
     * position indexes showdata's elements. The entry id string is parsed to int for the "type"
     * extra, so a non-numeric id throws NumberFormatException. "typeurl_id" is always 1 here.
     */
    @Override
    public void onItemClick(View v, int position) {
        Intent i = new Intent();
        i.setClass(this,WebAty.class);
        String  str_id = showdata.getElements().get(position).getId();
        i.putExtra("typeurl_id",1);
        i.putExtra("type",Integer.parseInt(str_id));
        startActivity(i);
    }

    /**
     * Load-more callback from the adapter. It requests curpage with status 1001, so the result is
     * appended rather than replacing the list.
     */
    @Override
    public void startloadmore() {
        GetFAQData(1001);
    }

    /**
     * Umeng session tracking: onResume and onPause report the matching start and end of this
     * screen.
     */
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


    /**
     * Unregisters from the activity manager, matching the push in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
