/*
 * Hosts SharingMapFragment in the ll_cart_container area under a title bar that shows a logo, a
 * "首页" text button and a search button. The back arrow, the text button and the system back key
 * all call Gohome. Gohome asks the activity manager to pop everything except MainActivity and
 * posts an IntentServiceResult on EventBus. The search button opens SearchFlowerAty.
 */
package com.cynolia.flowerlease.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynolia.flowerlease.MainActivity;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.entity.IntentServiceResult;
import com.cynolia.flowerlease.fragment.SharingMapFragment;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FlowershareAty extends AppCompatActivity {

    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.view_head)
    private View view_head;

    @ViewInject(R.id.listBtnTv)
    private TextView listBtnTv;

    @ViewInject(R.id.img_titlebar_logo)
    private ImageView img_titlebar_logo;

    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;

    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;

    @ViewInject(R.id.img_right_btn)
    private ImageView img_right_btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flowershare_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        x.view().inject(this);
        initview();
    }

    private void initview() {
        // The logo replaces the usual title text here, and the right button is set to the search
        // icon.
        listBtnTv.setVisibility(View.VISIBLE);
        listBtnTv.setText("首页");
        img_titlebar_logo.setImageResource(R.mipmap.ic_title_logo);
        img_titlebar_logo.setVisibility(View.VISIBLE);
        img_right_btn.setImageResource(R.drawable.sl_main_search_style);
        // SetTitleBarSize reads rl_titlebar's layout params, so it runs after injection.
        SetTitleBarSize();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        SharingMapFragment shareInFragment = new SharingMapFragment();
        // replace removes any fragment already in the container. Because this runs on every
        // onCreate without checking savedInstanceState, a recreated activity also gets a fresh
        // fragment. commit() applies the change asynchronously.
        fragmentTransaction.replace(R.id.ll_cart_container,shareInFragment).commit();
    }

    /**
     * Matches the status-bar handling from onCreate: 64 dp with the view_head spacer shown on
     * KitKat and later, 40 dp with it hidden before that.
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

    @Event(type = View.OnClickListener.class, value = {R.id.img_left_btn, R.id.img_right_btn,R.id.listBtnTv})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.img_left_btn:
                Gohome();
                break;
            case R.id.img_right_btn:
                Intent iSearch = new Intent();
                iSearch.setClass(this, SearchFlowerAty.class);
                startActivity(iSearch);
                break;
            case R.id.listBtnTv:
                Gohome();
                break;
            default:
                break;
        }
    }

    /**
     * Pops every registered activity except MainActivity, then posts IntentServiceResult(60000,
     * "", "") on the default EventBus for any subscriber to handle.
     */
    private void Gohome() {
        MyApplicaction.getController().getActivityManager().popAllActivityExceptOne(MainActivity.class);
        IntentServiceResult intentServiceResult = new IntentServiceResult(60000,"","");
        EventBus.getDefault().post(intentServiceResult);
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
    /**
     * super.onBackPressed is not called, so the back key does not just finish this screen; it runs
     * the same Gohome path as the title-bar buttons.
     */
    @Override
    public void onBackPressed() {
        Gohome();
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
