/*
 * Shows a paged list of flowers for the id in the "fid" argument, fetched over HTTP with xUtils,
 * parsed with Gson and displayed through TakeRushAdp. The first load starts through autoRefresh,
 * either from onViewCreated or from setUserVisibleHint, whichever finds the fragment visible with
 * no adapter yet. A refresh resets curpage to 1 and rebuilds the adapter. The adapter's
 * startloadmore callback requests the next page, and processflower appends it to showdata. Item
 * taps open FlowerDetailsAty with the tapped entry's url.
 */
package com.cynolia.flowerlease.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.activitys.FlowerDetailsAty;
import com.cynolia.flowerlease.adapter.TakeRushAdp;
import com.cynolia.flowerlease.entity.FlowerListEty;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.cynolia.flowerlease.utils.SpacesItemDecoration;
import com.cynolia.flowerlease.views.RecyclerViewForEmpty;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
*   抢花列表
*
* */
public class TakeRushListFragment extends Fragment implements PtrHandler, TakeRushAdp.OnRecyclerViewListener {
    /**
     * Kept across onCreateView calls so the same hierarchy, and the widgets already wired to it,
     * is returned again.
     */
    private View viewFragment;
    /**
     * Next 1-based page to request; reset by a refresh and advanced only when a response has res
     * == 1.
     */
    private int curpage = 1;

    private String fid;

    private PtrClassicFrameLayout ultra_ptr_frame;
    private RecyclerViewForEmpty recyclerview;
    private FlowerListEty showdata = new FlowerListEty();
    /**
     * Stays null until the first successful refresh; both auto-refresh checks use null to mean
     * nothing has been loaded yet.
     */
    private TakeRushAdp takeRushAdp;





    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == viewFragment) {
            viewFragment = inflater.inflate(R.layout.fragment_takerush, container, false);

        }
        return viewFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs setup only once, because a reused view already has its handler, layout manager and
        // decoration, and adding the decoration again would stack it.
        if (ultra_ptr_frame == null) {
            fid = getArguments().getString("fid");
            ultra_ptr_frame = (PtrClassicFrameLayout) view.findViewById(R.id.ultra_ptr_frame);
            ultra_ptr_frame.setPtrHandler(this);

            recyclerview = (RecyclerViewForEmpty) view.findViewById(R.id.recyclerview);

            recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerview.addItemDecoration(new SpacesItemDecoration(getContext(), 1));

            // Covers the case where the fragment is already marked visible when its view is
            // created; setUserVisibleHint covers the reverse order.
            if (getUserVisibleHint()) {
                if (takeRushAdp == null) {
                    // autoRefresh makes the frame call onRefreshBegin, which fetches page 1; the
                    // call is deferred 100 ms on the frame's queue.
                    ultra_ptr_frame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ultra_ptr_frame.autoRefresh();
                        }
                    }, 100);
                }
            }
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


    // status: 1000 = refresh, 1001 = load more
    private void GetFlowerList(final int status) {
        // pn is the page, num the page size of 10 that processflower compares against, and fid the
        // list's id.
        RequestParams params = new RequestParams("http://203.0.113.10/json/flower/list.aspx");
        params.addQueryStringParameter("pn", String.valueOf(curpage));
        params.addQueryStringParameter("num", "10");
        params.addQueryStringParameter("fid", fid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("列表", result);
                FlowerListEty flowerListEty = new Gson().fromJson(result, FlowerListEty.class);
                processflower(flowerListEty, status);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // 1000 marks a refresh, so only the header is stopped; otherwise the request came
                // from the adapter, which then exists and shows the error.
                if (status == 1000) {
                    ultra_ptr_frame.refreshComplete();
                } else {
                    takeRushAdp.showLoadError();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (status == 1000) {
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
     * Settles the refresh header or the adapter's load-more state first, then applies the data
     * only if res is 1.
     */
    private void processflower(FlowerListEty flowerListEty, int status) {
        if (status == 1000) {
            ultra_ptr_frame.refreshComplete();
        } else {
            // Compared with the 10 requested: a page of 7 calls showLoadComplete, and a full page
            // of 10 calls disableLoadMore.
            if (flowerListEty.getElements().size() < 10) {
                takeRushAdp.showLoadComplete();
            } else {
                takeRushAdp.disableLoadMore();
            }
        }
        if (1 == flowerListEty.getRes()) {
            // Example: a refresh requests pn=1 and on success curpage becomes 2, so the next
            // load-more requests pn=2.
            curpage++;
            if (status == 1000) {
                showdata = flowerListEty;
                // A new adapter on each refresh discards previously appended pages.
                takeRushAdp = new TakeRushAdp(getContext(), showdata);
                takeRushAdp.setOnRecyclerViewListener(TakeRushListFragment.this);
                recyclerview.setAdapter(takeRushAdp);
            } else {
                // Appends to the same list the adapter holds, so notifyDataSetChanged is enough to
                // show the new rows.
                showdata.getElements().addAll(flowerListEty.getElements());
                takeRushAdp.notifyDataSetChanged();
            }

        } else if (takeRushAdp != null) {
            // A response with res other than 1 stops further loading, but only once an adapter
            // exists.
            takeRushAdp.disableLoadMore();
        }
    }

    /*
    * 进行数据的预加载
    * */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() requires the fragment to be added with its view shown, so ultra_ptr_frame is
        // already set when this posts.
        if (isVisibleToUser && isVisible()) {
            if (takeRushAdp == null) {
                ultra_ptr_frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ultra_ptr_frame.autoRefresh();
                    }
                }, 100);
            }
        }

    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes showdata, which includes every appended page.
        String urls = showdata.getElements().get(position).getUrls();
        Intent intent = new Intent();
        intent.setClass(getContext(), FlowerDetailsAty.class);
        intent.putExtra("url",urls);
        startActivity(intent);
    }

    @Override
    public void startloadmore() {
        // Called by the adapter, so takeRushAdp is non-null on every load-more path in the
        // callbacks.
        GetFlowerList(1001);
    }
}
