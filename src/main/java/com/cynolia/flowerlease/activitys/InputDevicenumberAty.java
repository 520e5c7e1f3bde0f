/*
 * Takes a device number typed by the user and opens SelectDevicenumberAty with it, trimmed, as the
 * "identitycode" extra. An empty entry only shows a toast. On create the activity makes the status
 * bar translucent where supported, sizes the title bar and registers with the application's
 * activity manager. It reports resume and pause to analytics and unregisters from the activity
 * manager when destroyed.
 */
package com.cynolia.flowerlease.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.T;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class InputDevicenumberAty extends AppCompatActivity {

    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.edt_code)
    private EditText edt_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_devicenumber_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4
            SetState.setTranslucentStatus(this);
        }
        // Registered here and removed in onDestroy, so the application's activity manager tracks
        // this screen only while it exists.
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        // Must follow setContentView so the injected view ids resolve, and precede initview, which
        // uses them.
        x.view().inject(this);
        initview();
    }

    private void initview() {
        tv_titlebar_name.setText("输入设备号");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
    }

    /**
     * 程序开发关键点：对app应用上当中的头部部分的适配
     */
    private void SetTitleBarSize() {
        // From KitKat on the bar is 64dp with view_head shown under the translucent status bar;
        // older releases use 40dp and hide view_head.
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int HEAD_SIZE = ScreenSize.dip2px(this, 64);
            view_head.setVisibility(View.VISIBLE);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = HEAD_SIZE;
        } else {
            view_head.setVisibility(View.GONE);
            int HEAD_SIZE = ScreenSize.dip2px(this, 40);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = HEAD_SIZE;
        }
        rl_titlebar.setLayoutParams(layoutParams);
    }

    /**
     * xUtils binds this handler to the back button and the complete button.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.img_left_btn, R.id.btn_complete})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.img_left_btn:
                finish();
                break;
            case R.id.btn_complete:
                // Trimmed, so input of only spaces counts as empty and is rejected.
                String devicenumber = edt_code.getText().toString().trim();
                if (TextUtils.isEmpty(devicenumber)) {
                    T.show(this, "请输入设备号");
                } else {
                    //跳转到选择设备号界面
                    Intent intent = new Intent();
                    intent.setClass(this, SelectDevicenumberAty.class);
                    intent.putExtra("identitycode", devicenumber);
                    // This screen is not finished, so going back from the selection screen returns
                    // here with the typed number still in place.
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics resume and pause are paired across onResume and onPause so page time is
        // recorded.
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
        // Unregisters from the activity manager that onCreate registered with.
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
