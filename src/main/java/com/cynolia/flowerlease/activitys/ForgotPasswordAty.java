/*
 * Lets a user reset a password by phone number in two requests that share state through fields.
 * SendCode validates the number, posts a code request (text or voice, chosen by the button) and
 * records the number in str_code_user. A parsed reply with res 1 starts a countdown that locks the
 * code button. RequestForgot sends the reset only after IsParams passes, which needs a parsed code
 * reply and the same number that asked for the code. Both requests go through SendRequest, which
 * shows a progress dialog and sends the JSON reply by its SMS/FORGOT type to processauthcode or
 * processforgot.
 */
package com.cynolia.flowerlease.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.dialog.ProgressDialog;
import com.cynolia.flowerlease.entity.AuthcodeEty;
import com.cynolia.flowerlease.entity.ForgotEty;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.T;
import com.cynolia.flowerlease.utils.ValidateUtil;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ForgotPasswordAty extends AppCompatActivity {

    /**
     * Request kinds passed to SendRequest so that onSuccess knows which entity class to parse the
     * reply into.
     */
    private static final int SMS = 0;
    private static final int FORGOT = 1;

    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.edt_user)
    private EditText edt_user;
    @ViewInject(R.id.edt_code)
    private EditText edt_code;
    @ViewInject(R.id.edt_pwd)
    private EditText edt_pwd;
    @ViewInject(R.id.edt_pwd_verify)
    private EditText edt_pwd_verify;
    @ViewInject(R.id.btn_code)
    private Button btn_code;
    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;

    private String str_user;
    private String str_code;
    private String str_user_pwd;
    private String str_pwd_verify;
    /**
     * Countdown that locks btn_code after a code is sent; it is created in initview and cancelled
     * in onDestroy so it stops touching the views once the activity is gone.
     */
    private TimeCount time;
    private ProgressDialog progressDialog;
    private ForgotEty forgotEty;
    /**
     * Number the last code request was made for; IsParams compares it with the number typed at
     * reset time, so a code asked for one phone cannot be submitted with another.
     */
    private String str_code_user;
    /**
     * Parsed reply of the last code request; it stays null until a request returns successfully at
     * the HTTP level, and IsParams reads null as no code requested yet.
     */
    private AuthcodeEty authcodeEty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4
            SetState.setTranslucentStatus(this);
        }
        // Registered with the application's activity manager here and removed again in onDestroy.
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        // Injection has to run after setContentView so the @ViewInject ids resolve, and before
        // initview, which uses the injected fields.
        x.view().inject(this);
        initview();
    }

    private void initview() {
        // 60 000 ms in total with one tick every 1 000 ms, so the button shows a seconds countdown
        // for one minute.
        time = new TimeCount(60 * 1000, 1000);
        tv_titlebar_name.setText("密码找回");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
    }

    /**
     * 程序开发关键点：对app应用上当中的头部部分的适配
     */
    private void SetTitleBarSize() {
        // From KitKat on the status bar is translucent, so the bar grows to 64dp and view_head is
        // shown to fill the space under the status bar; older releases get 40dp and no view_head.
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
     * One handler that xUtils binds to four buttons; the two code buttons differ only in the
     * identify value, 1 for btn_code and 2 for btn_voice_vt.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.img_left_btn, R.id.btn_code, R.id.btn_forgot_pwd, R.id.btn_voice_vt})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.img_left_btn:
                finish();
                break;
            case R.id.btn_code:
                SendCode(1);
                break;
            case R.id.btn_forgot_pwd:
                RequestForgot();
                break;
            case R.id.btn_voice_vt:
                SendCode(2);
                break;
        }
    }

    /**
     * identify goes out unchanged as the "identify" parameter and "types" is always "2". An empty
     * or malformed number shows a toast and sends nothing.
     */
    private void SendCode(int identify) {
        // Stored before validation, so a rejected number still replaces the previous value.
        str_code_user = edt_user.getText().toString().trim();
        if (TextUtils.isEmpty(str_code_user)) {
            T.show(ForgotPasswordAty.this, "请输入用户账号!");
        } else if (!ValidateUtil.isValidMobileNo(str_code_user)) {
            T.show(ForgotPasswordAty.this, "手机号格式不正确");
        } else {
            RequestParams params = new RequestParams("http://203.0.113.17/json/getauthcode.aspx");
            params.addBodyParameter("phone", str_code_user);
            params.addBodyParameter("types", "2");
            params.addBodyParameter("identify", String.valueOf(identify));
            SendRequest(params, SMS);
        }
    }

    private void RequestForgot() {
        if (IsParams()) {
            RequestParams params = new RequestParams("http://203.0.113.17/json/user/getpwd.aspx");
            params.addBodyParameter("phone", str_user);
            params.addBodyParameter("pwd", str_user_pwd);
            params.addBodyParameter("vcode", str_code);
            SendRequest(params, FORGOT);
        }
    }

    private void SendRequest(RequestParams params, final int type) {
        // A new dialog for each request; the callbacks below dismiss whichever dialog this field
        // holds when they run.
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this, "请稍后!");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // the response may carry the SMS code, so its body is not logged
                Log.e("密码找回", "onSuccess");
                // The type captured from the caller decides the parse target; onFinished still
                // runs afterwards and dismisses the dialog.
                if (type == SMS) {
                    authcodeEty = new Gson().fromJson(result, AuthcodeEty.class);
                    processauthcode();
                } else {
                    forgotEty = new Gson().fromJson(result, ForgotEty.class);
                    processforgot();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request shows the generic failure text; onFinished follows and
                // dismisses the dialog again.
                progressDialog.DisMiss();
                T.show(ForgotPasswordAty.this, getString(R.string.fail));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                progressDialog.DisMiss();
            }

            @Override
            public void onFinished() {
                progressDialog.DisMiss();
            }
        });
    }

    /**
     * 密码找回接口
     */
    private void processforgot() {
        // A res of 1 means success. Otherwise the server's msg is shown, or the generic failure
        // string when the body parsed to null.
        if (forgotEty != null && 1 == forgotEty.getRes()) {
            T.show(this, forgotEty.getMsg());
            SharedPreferences preferences = getSharedPreferences("flowerlease", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("userpwd");//不保存明文密码
            // commit writes synchronously, so the saved password is gone before the activity
            // finishes.
            editor.commit();
            // Tells a caller that started this screen for a result that the reset succeeded; the
            // Intent carries no data.
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            T.show(this, forgotEty != null ? forgotEty.getMsg() : getString(R.string.fail));
        }
    }

    /**
     * 短信验证接口
     */
    private void processauthcode() {
        if (authcodeEty != null && 1 == authcodeEty.getRes()) {
            // Only a res of 1 starts the countdown, so after a rejected request the button stays
            // clickable.
            time.start();
        } else {
            T.show(this, authcodeEty != null ? authcodeEty.getMsg() : getString(R.string.fail));
        }
    }

    /**
     * Checks run in order and stop at the first failure with a single toast. The trimmed values
     * are kept in fields for RequestForgot to send. Example: the password "12345" has length 5 and
     * stops at the 6–12 check.
     */
    private boolean IsParams() {
        boolean flag = false;
        str_user = edt_user.getText().toString().trim();
        str_code = edt_code.getText().toString().trim();
        str_user_pwd = edt_pwd.getText().toString().trim();
        str_pwd_verify = edt_pwd_verify.getText().toString().trim();
        if (TextUtils.isEmpty(str_user)) {
            T.show(this, "请输入账户!");
        } else if (!ValidateUtil.isValidMobileNo(str_user)) {
            T.show(this, "用户账号格式异常！");
        } else if (TextUtils.isEmpty(str_code)) {
            T.show(this, "请输入验证码!");
        } else if (TextUtils.isEmpty(str_user_pwd)) {
            T.show(this, "请输入密码!");
        } else if (str_user_pwd.length() < 6 || str_user_pwd.length() > 12) {
            T.show(this, "请输入6-12位密码");
        } else if (TextUtils.isEmpty(str_pwd_verify)) {
            T.show(this, "请输入验证密码!");
        } else if (!TextUtils.equals(str_user_pwd, str_pwd_verify)) {
            T.show(this, "密码验证异常!");
        } else if (!TextUtils.equals(str_user, str_code_user)) {
            T.show(this, "非验证账号!");
        } else if (null == authcodeEty) {//验证码由服务器校验
            T.show(this, "请先进行短信验证!");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Inner, not static, so the callbacks can reach btn_code of the enclosing activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            btn_code.setText("获取验证码");
            btn_code.setTextColor(Color.parseColor("#E86387"));
            btn_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // While the countdown runs the button is greyed and unclickable; onFinish restores its
            // text, colour and clickability.
            btn_code.setTextColor(Color.parseColor("#D0D0D0"));
            btn_code.setClickable(false);
            // Integer division drops the remainder: 45 800 ms left shows "(45)重新获取".
            btn_code.setText("(" + millisUntilFinished / 1000 + ")" + "重新获取");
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they do not update btn_code after the activity is destroyed.
        time.cancel();
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
