/*
 * Hosts the app's main screen, where a RadioGroup of tabs switches fragments inside
 * ll_main_container and the share tab opens FlowershareAty instead of a fragment. On creation it
 * starts the push SDK, registers on EventBus and in the app's activity stack, checks the home tab
 * and then opens FlowershareAty on top. Checking the home tab runs onCheckedChanged, which adds
 * the home fragment. Fragments are created on first selection, added once, and after that only
 * hidden or shown through hideAndShowFragment. EventBus results can force a logout or return to
 * the home tab, and back must be pressed twice within two seconds to exit.
 */
package com.cynolia.flowerlease;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.igexin.sdk.PushManager;
import com.cynolia.flowerlease.activitys.FlowershareAty;
import com.cynolia.flowerlease.activitys.LoginAty;
import com.cynolia.flowerlease.entity.IntentServiceResult;
import com.cynolia.flowerlease.fragment.HomeFragment;
import com.cynolia.flowerlease.fragment.InfoFragment;
import com.cynolia.flowerlease.fragment.SharingMapFragment;
import com.cynolia.flowerlease.service.IntentService;
import com.cynolia.flowerlease.service.PushService;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.T;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    @ViewInject(R.id.radio_share)
    private RadioButton radio_share;
    @ViewInject(R.id.radiogroup)
    private RadioGroup radiogroup;
    private HomeFragment mfragmenthome;//首页
    private InfoFragment minfoFragment;//个人中心
    /**
     * Every fragment added to the container, in creation order; hideAndShowFragment scans it to
     * hide whichever one is visible.
     */
    private ArrayList<Fragment> mFragmentList;
    private SharingMapFragment mSharingMapFragment;//分享地图
    /**
     * Last tab whose fragment was actually shown; share and failed-login selections are reverted
     * to it so the checked button matches the visible fragment.
     */
    private int curtab = R.id.radio_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            SetState.setTranslucentStatus(this);
        }
        // Registered here and unregistered in onDestroy, so onShowMessageEvent receives
        // IntentServiceResult posts only while this activity exists.
        EventBus.getDefault().register(this);
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        // Injection must come before initview, which uses radiogroup.
        x.view().inject(this);
        initview();
    }

    private void initview() {
        PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), IntentService.class);
        // The list and the listener must exist before initButtonSzie, whose check(R.id.radio_home)
        // fires onCheckedChanged and adds the home fragment to this list.
        mFragmentList = new ArrayList<>();
        radiogroup.setOnCheckedChangeListener(this);
        initButtonSzie();
        EnterDefault();
    }

    private void EnterDefault() {
        Intent intent = new Intent();
        intent.setClass(this, FlowershareAty.class);
        startActivity(intent);
    }

    /**
     * Sizes each button's top compound drawable to a 22dp square; setCompoundDrawables draws by
     * the drawables' bounds, so the bounds are set first. Every child must be a RadioButton with a
     * top drawable for the cast and index 1 to work.
     */
    private void initButtonSzie() {
        int size = ScreenSize.dip2px(this, 22);
        for (int i = 0; i < radiogroup.getChildCount(); i++) {
            RadioButton radiobutton = (RadioButton) radiogroup.getChildAt(i);
            Drawable[] drawables = radiobutton.getCompoundDrawables();
            drawables[1].setBounds(0, 0, size, size);
            radiobutton.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
        // Selecting home here triggers the first onCheckedChanged, which creates and shows the
        // home fragment.
        radiogroup.check(R.id.radio_home);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (checkedId) {
            case R.id.radio_home://首页：
                curtab = R.id.radio_home;
                // Created and added only on first selection; later selections reuse the same
                // instance, so its state survives tab switches.
                if (mfragmenthome == null) {
                    mfragmenthome = new HomeFragment();
                    fragmentTransaction.add(R.id.ll_main_container, mfragmenthome);
                    mFragmentList.add(mfragmenthome);
                }
                hideAndShowFragment(fragmentTransaction, mfragmenthome);
                break;
            case R.id.radio_share://分享
                Intent intent = new Intent();
                intent.setClass(this, FlowershareAty.class);
                startActivity(intent);
                // Re-checking the previous tab keeps share from staying selected; this re-enters
                // onCheckedChanged with curtab, which shows that tab's fragment again.
                group.check(curtab);
                break;
            case R.id.radio_info://个人中心
                // When logged out, IsLogin has already started LoginAty, and the selection falls
                // back to curtab without creating the info fragment.
                if (IsLogin()){
                    curtab = R.id.radio_info;
                    if (minfoFragment == null) {
                        minfoFragment = new InfoFragment();
                        fragmentTransaction.add(R.id.ll_main_container, minfoFragment);
                        mFragmentList.add(minfoFragment);
                    }
                    hideAndShowFragment(fragmentTransaction, minfoFragment);
                }else{
                    group.check(curtab);
                }
                break;
            default:
                break;
        }
    }

    /**
     * An empty or null member id counts as logged out: it starts LoginAty with isback=true and
     * returns false, otherwise it returns true.
     */
    private boolean IsLogin() {
        boolean flag = true;
        String memberid = MyApplicaction.getController().getMemberid();
        if(TextUtils.isEmpty(memberid)){
            Intent intent = new Intent();
            intent.setClass(this, LoginAty.class);
            intent.putExtra("isback", true);
            startActivity(intent);
            flag = false;
        }
        return flag;
    }

    /*
       * 隐藏之前为显示状态的Fragment，并显示此次的Fragment
       * */
    private void hideAndShowFragment(FragmentTransaction fragmentTransaction,
                                     Fragment fragment) {
        // Hides every visible fragment in the list, then shows the target in the same transaction,
        // so a target that was already visible ends up visible.
        for (int i = 0; i < mFragmentList.size(); i++) {
            if (mFragmentList.get(i).isVisible()) {
                fragmentTransaction.hide(mFragmentList.get(i));
            }
        }
        // commitAllowingStateLoss does not throw when called after the state is saved; such a
        // switch may then be lost on restore.
        fragmentTransaction.show(fragment)
                .commitAllowingStateLoss();
    }

    /**
     * touchTime holds the time of the last press that showed the hint, and starts at 0 so the
     * first press always shows it.
     */
    long waitTime = 2000;
    long touchTime = 0;

    @Override
    public void onBackPressed() {
        ExitApp();
    }

    private void ExitApp() {
        //系统当前时间
        long currentTime = System.currentTimeMillis();
        // Example: a press at 10000 ms gives 10000 >= 2000, shows the hint and stores 10000; a
        // press at 11500 gives 1500 < 2000 and exits.
        if ((currentTime - touchTime) >= waitTime) {
            T.show(MainActivity.this, "再按一次退出");
            touchTime = currentTime;
        } else {
            T.hideToast();
            // Closes every activity tracked by the controller, then this one.
            MyApplicaction.getController().getActivityManager().popAllActivity();
            finish();
        }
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
     * Runs on the main thread. For code 50000 it acts only if a member id is still set: it closes
     * all tracked activities, clears the id in the controller and the stored memberid and userpwd,
     * then opens LoginAty with isForcedOut=true.
     */
    @Subscribe(threadMode =ThreadMode.MAIN)
    public void onShowMessageEvent(IntentServiceResult i){
        int result = i.getCode();
        if(result == 50000){//此用户id账户被踢掉
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String memberid = MyApplicaction.getController().getMemberid();
                    if (!TextUtils.isEmpty(memberid)){
                        //此用户id账户被踢掉
                        MyApplicaction.getController().getActivityManager().popAllActivity();
                        MyApplicaction.getController().setMemberid("");
                        SharedPreferences sp = getSharedPreferences("flowerlease", MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("memberid", "");
                        edit.putString("userpwd", "");
                        // commit writes synchronously, so the cleared credentials are stored
                        // before LoginAty starts.
                        edit.commit();
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this,LoginAty.class);
                        intent.putExtra("isForcedOut",true);
                        startActivity(intent);
                    }
                }
            });
        }else if (result == 60000){//切回首页
            // Acts only once the home fragment exists; checking the home button runs
            // onCheckedChanged, which shows it.
            if (mfragmenthome != null){
                curtab = R.id.radio_home;
                radiogroup.check(curtab);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
