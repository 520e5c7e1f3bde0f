/*
 * Settings screen that links to an about page and to feedback, toggles push delivery, and confirms
 * logout or cache clearing through one shared PromptDialog. Both confirmations reuse promptDialog
 * and record in curdialog which question was asked. RightButtonClick reads that value to choose
 * between logging out and clearing caches. The push switch is first synced from the push manager's
 * current state and then writes each user change back to it.
 */
package com.cynolia.flowerlease.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.cynolia.flowerlease.MainActivity;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.dialog.PromptDialog;
import com.cynolia.flowerlease.utils.DataCleanManager;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.T;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设置界面
 */
public class SettingAty extends AppCompatActivity implements PromptDialog.MenuDialogListener {

    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.sb_default)
    private SwitchButton sb_default;
    private PromptDialog promptDialog;
    /**
     * 1 while the logout prompt is open and 2 for the clear-cache prompt; it is set just before
     * each dialog is shown.
     */
    private int curdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        x.view().inject(this);
        initview();
    }

    private void initview() {
        tv_titlebar_name.setText("设置");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
        initswitchbutton();
    }

    private void initswitchbutton() {
        //设定切换游标颜色
        sb_default.setThumbColorRes(android.R.color.white);
        //设置背景选择器
        sb_default.setBackColorRes(R.drawable.bg_switchbutton_chage);
        //监听状态改变
        sb_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PushManager.getInstance().turnOnPush(SettingAty.this);
                } else {
                    PushManager.getInstance().turnOffPush(SettingAty.this);
                }
            }
        });
        // The switch starts from the push manager's actual state. Because the listener is attached
        // first, this sync may call it, which only re-applies the state just read.
        boolean b = PushManager.getInstance().isPushTurnedOn(SettingAty.this);
        sb_default.setChecked(b);
    }

    /**
     * 设置TitleBar高度
     */
    private void SetTitleBarSize() {
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        int h;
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
            value = {R.id.img_left_btn, R.id.tv_about, R.id.tv_feedback, R.id.btn_exit, R.id.tv_empty})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.img_left_btn://返回
                finish();
                break;
            case R.id.tv_about://关于我们
                Intent intent_about = new Intent();
                intent_about.setClass(SettingAty.this, WebAty.class);
                // type 2 selects which page WebAty shows.
                intent_about.putExtra("type", 2);
                startActivity(intent_about);
                break;
            case R.id.tv_feedback://意见反馈
                Intent intent_feedback = new Intent();
                intent_feedback.setClass(SettingAty.this, FeedbackAty.class);
                startActivity(intent_feedback);
                break;
            case R.id.btn_exit:
                // Recorded before showing, so RightButtonClick knows this prompt confirms logout.
                curdialog = 1;
                promptDialog = PromptDialog.newInstance("是否退出登录","取消","确认");
                promptDialog.Setistener(SettingAty.this);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                promptDialog.show(ft,"df");
                break;
            case R.id.tv_empty:
                curdialog = 2;
                promptDialog = PromptDialog.newInstance("是否清空缓存","取消","清空");
                promptDialog.Setistener(SettingAty.this);
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                promptDialog.show(ft2,"df");
                break;
        }
    }

    @Override
    public void LiftButtonClick() {
        // The left button cancels both prompts and only dismisses the dialog.
        promptDialog.dismiss();
    }

    @Override
    public void RightButtonClick() {
        promptDialog.dismiss();
        // Any value other than 1 clears caches, so the clear-cache prompt is the only other path
        // that reaches the else branch.
        if (curdialog == 1) {
            ExitLogim();
        } else {
            // App caches are cleared unconditionally. The picture library's cache is deleted only
            // when external-storage write permission is granted, and the toast shows either way.
            DataCleanManager.clearAllCache(SettingAty.this);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                PictureFileUtils.deleteCacheDirFile(this);
            }
            T.show(SettingAty.this,"数据已清空!");
        }
    }

    /**
     * 退出登录
     */
    private void ExitLogim() {
        // Clears the logged-in member id both in memory and in the flowerlease preferences, and
        // blanks the stored password too. commit writes synchronously, so the cleared values are
        // persisted before the screens are torn down.
        MyApplicaction.getController().setMemberid("");
        SharedPreferences sp = getSharedPreferences("flowerlease",MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("memberid","");
        editor.putString("userpwd","");
        editor.commit();
        // Every tracked activity is dropped first, then MainActivity is started so the user lands
        // on a fresh main screen.
        MyApplicaction.getController().getActivityManager().popAllActivity();
        Intent intent = new Intent();
        intent.setClass(SettingAty.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking; the onResume and onPause calls must stay paired.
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
        // Unregisters from the activity manager, pairing the push done in onCreate.
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
