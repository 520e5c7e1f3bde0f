/*
 * Shows a tabbed list of flowers with one page per sub-type. initview reads the intent extras
 * "typesname" and "flowerid", plus a JSON string "flower" that Gson turns into a HomeEty.
 * initflowertype then builds one TakeRushListFragment per entry of its types list, passing each
 * type's id as the "fid" argument. It binds those fragments and their tab titles to the ViewPager
 * and tab strip, and opens the page whose type id equals flowerid. The activity is pushed onto the
 * application's activity stack in onCreate and popped in onDestroy.
 */
package com.cynolia.flowerlease.activitys;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.adapter.ChannelPagerAdapter;
import com.cynolia.flowerlease.entity.HomeEty;
import com.cynolia.flowerlease.fragment.TakeRushListFragment;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.astuetz.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TakeRushListAty extends AppCompatActivity {
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.tabs)
    private PagerSlidingTabStrip tabs;
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    /**
     * Type id to open on; -1 when the extra is absent, and then GetTypeposition falls back to the
     * first tab unless some type has id -1.
     */
    private int flowerid;
    private String typesname;
    private HomeEty homeEty;//子类型
    private List<Fragment> mfragments;
    private ChannelPagerAdapter mTitlePagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_rush_list_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        // Must run before initview, because it fills the @ViewInject fields that initview and
        // SetTitleBarSize use.
        x.view().inject(this);
        initview();
    }

    private void initview() {
        typesname = getIntent().getStringExtra("typesname");
        tv_titlebar_name.setText("花卉列表");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
        flowerid = getIntent().getIntExtra("flowerid", -1);
        String flower = getIntent().getStringExtra("flower");
        // The "flower" extra must hold JSON with a types list, since initflowertype calls size on
        // that list directly.
        homeEty = new Gson().fromJson(flower, HomeEty.class);
        initflowertype();
    }

    private void initflowertype() {
        List<HomeEty.TypesBean> types = homeEty.getTypes();
        mfragments = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            String id = String.valueOf(types.get(i).getId());
            TakeRushListFragment takeRushListFragment = new TakeRushListFragment();
            Bundle mBundle = new Bundle();
            mBundle.putString("fid", id);
            takeRushListFragment.setArguments(mBundle);
            mfragments.add(takeRushListFragment);
        }
        // GetValue returns titles in the same order as the fragments were added, so tab i always
        // labels page i.
        mTitlePagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), mfragments, GetValue(types));
        viewPager.setAdapter(mTitlePagerAdapter);
        tabs.setViewPager(viewPager);
        // Keeps every page except the visible one alive, so switching tabs does not rebuild a
        // type's list; with 4 types the limit is 3.
        viewPager.setOffscreenPageLimit(types.size() - 1);
        // Runs after the adapter and tab strip are bound so the selected page and the highlighted
        // tab agree.
        viewPager.setCurrentItem(GetTypeposition(types));
    }


    /**
     * Linear search returning the index of the first type whose id equals flowerid, else 0; for
     * ids [3, 7, 9], flowerid 7 gives 1 and flowerid -1 gives 0.
     */
    private int GetTypeposition(List<HomeEty.TypesBean> elements) {
        int i = 0;
        for (; i < elements.size(); i++) {
            if (flowerid == elements.get(i).getId()) {
                return i;
            }
        }
        return 0;
    }

    private String[] GetValue(List<HomeEty.TypesBean> elements) {
        String[] values = new String[elements.size()];
        for (int i = 0; i < elements.size(); i++) {
            values[i] = elements.get(i).getTypesname();
        }
        return values;
    }

    /**
     * The bar is 64dp with view_head shown on KitKat and later, where onCreate makes the status
     * bar translucent, and 40dp with view_head gone on older versions.
     */
    private void SetTitleBarSize() {
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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

    @Event({R.id.img_left_btn})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.img_left_btn:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //统计Activity数据,SessionID自动生成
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
        //堆栈退出
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
