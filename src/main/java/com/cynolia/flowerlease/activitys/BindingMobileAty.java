/*
 * Binds a phone number to the account given by the "unionid" extra. SendCode asks the server for a
 * verification code, and SendRequest posts that request and every other one, showing a progress
 * dialog and parsing the JSON reply by request type. A successful code reply starts a 60-second
 * countdown, and its regstates decides whether the password fields are shown and which password is
 * sent. RequestBinding validates input through IsParams and then posts phone, password, code and
 * openid. A success opens PerfectingInfoAty, and when that returns this screen finishes with
 * RESULT_OK.
 */
package com.cynolia.flowerlease.activitys;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.dialog.ProgressDialog;
import com.cynolia.flowerlease.entity.AuthcodeEty;
import com.cynolia.flowerlease.entity.RegisterEty;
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

public class BindingMobileAty extends AppCompatActivity {

    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.edt_user)
    private EditText edt_user;//获取用户账号
    @ViewInject(R.id.edt_code)
    private EditText edt_code;//短信验证码
    @ViewInject(R.id.btn_code)
    private Button btn_code;
    /**
     * 60-second countdown that locks btn_code after a code is sent; cancelled in onDestroy.
     */
    private TimeCount time;
    private ProgressDialog progressDialog;
    /**
     * Server reply to the last code request; null until a reply parses, and IsParams refuses
     * binding while it is null.
     */
    private AuthcodeEty authcodeEty;
    private String str_user;
    /**
     * Phone number the latest code was requested for; IsParams requires the number being bound to
     * equal it.
     */
    private String str_code_user;
    private String str_code;
    /**
     * SMS and BINDING tag the request in SendRequest so its reply is parsed as AuthcodeEty or
     * RegisterEty.
     */
    private static final int SMS = 0;
    private static final int BINDING = 1;
    private RegisterEty registerEty;
    /**
     * Request code for PerfectingInfoAty; any return under it closes this screen with RESULT_OK.
     */
    private static final int PERFECTING = 2;
    @ViewInject(R.id.edt_user_pwd)
    private EditText edt_user_pwd;//用户密码
    @ViewInject(R.id.edt_pwd_verify)
    private EditText edt_pwd_verify;//密码验证
    @ViewInject(R.id.ll_group)
    private LinearLayout ll_group;//设置密码和密码验证控件包裹
    private String str_user_pwd;
    private String str_pwd_verify;
    /**
     * Read from the "unionid" extra and sent as openid when binding.
     */
    private String unionid;
    private int isopenid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_mobile_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            SetState.setTranslucentStatus(this);
        }
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        x.view().inject(this);
        initview();
    }

    private void initview() {
        unionid = getIntent().getStringExtra("unionid");
        // 60000 ms in total with 1000 ms ticks, which gives about sixty one-second updates on
        // btn_code.
        time = new TimeCount(60000, 1000);
        tv_titlebar_name.setText("绑定手机号");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
    }

    /**
     * On KitKat and up the status bar is translucent, so the bar grows to 64dp and view_head is
     * shown as the spacer under it; older versions use 40dp and hide the spacer.
     */
    private void SetTitleBarSize() {
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mintsize = ScreenSize.dip2px(this, 64);
            view_head.setVisibility(View.VISIBLE);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = mintsize;
        } else {
            view_head.setVisibility(View.GONE);
            int mintsize = ScreenSize.dip2px(this, 40);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = mintsize;
        }
        rl_titlebar.setLayoutParams(layoutParams);
    }

    @Event(value = {R.id.img_left_btn,R.id.btn_code,R.id.btn_voice_vt,R.id.btn_binding},type = View.OnClickListener.class)
    private void OnClick(View view){
        switch (view.getId()) {
            case R.id.img_left_btn:
                finish();
                break;
            // Both code buttons share SendCode; identify is 1 for btn_code and 2 for btn_voice_vt.
            case R.id.btn_code:
                SendCode(1);
                break;
            case R.id.btn_voice_vt:
                SendCode(2);
                break;
            case R.id.btn_binding:
                RequestBinding();
                break;
        }
    }

    private void RequestBinding() {
        // IsParams returns true only with a non-null authcodeEty, so getRegstates below never
        // reads a null.
        if(IsParams()){
            RequestParams params = new RequestParams("http://203.0.113.17/json/user/registerorbinding.aspx");
            params.setConnectTimeout(10000);
            params.addBodyParameter("phone",str_user);
            if (2 == authcodeEty.getRegstates()){
                params.addBodyParameter("pwd",str_user_pwd);//2：未注册，正常传递密码
            }else{
                params.addBodyParameter("pwd","123123");//已注册时传默认密码
            }
            params.addBodyParameter("vcode",str_code);
            params.addBodyParameter("openid",unionid);
            params.addBodyParameter("types","2");//2:绑定手机号
            SendRequest(params,BINDING);
        }
    }

    private void SendCode(int identify) {
        // Saved as the number the code is for; IsParams later compares the number being bound
        // against it.
        str_code_user = edt_user.getText().toString().trim();
        if(TextUtils.isEmpty(str_code_user)){
            T.show(BindingMobileAty.this,"请输入用户账号!");
        }else if(!ValidateUtil.isValidMobileNo(str_code_user)){
            T.show(BindingMobileAty.this,"手机号格式不正确");
        }else{
            RequestParams params = new RequestParams("http://203.0.113.17/json/getauthcode.aspx");
            params.setConnectTimeout(10000);
            params.addBodyParameter("phone",str_code_user);
            params.addBodyParameter("types","3");
            params.addBodyParameter("identify",String.valueOf(identify));
            SendRequest(params,SMS);
        }
    }

    /**
     * Creates a new progress dialog for each request; onFinished closes it after success, and the
     * error and cancel callbacks close it too.
     */
    private void SendRequest(RequestParams params,final int type) {
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this, "请稍后!");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("注册页面",result);
                // The type passed by the caller chooses the reply model; Gson can return null for
                // an empty body, which both process methods check.
                if (type==SMS){//发送短信请求
                    authcodeEty = new Gson().fromJson(result,AuthcodeEty.class);
                    processauthcode();
                }else{//提交结果
                    registerEty = new Gson().fromJson(result,RegisterEty.class);
                    processbinding();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.DisMiss();
                T.show(BindingMobileAty.this,getString(R.string.fail));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                progressDialog.DisMiss();
            }

            @Override
            public void onFinished() {
                progressDialog.DisMiss();
            }
        });
    }

    /**
     * res 1 passes the returned memberid to PerfectingInfoAty, whose return ends this screen
     * through onActivityResult; any other res shows the server message, and a null parse shows
     * nothing.
     */
    private void processbinding() {
        if (registerEty != null && 1 == registerEty.getRes()){
            Intent intent = new Intent();
            intent.putExtra("memberid", registerEty.getMemberid());
            intent.setClass(BindingMobileAty.this,PerfectingInfoAty.class);
            startActivityForResult(intent,PERFECTING);
        }else if (registerEty != null){
            T.show(BindingMobileAty.this,registerEty.getMsg());
        }
    }

    /**
     * On res 1 the countdown starts, and regstates 1 hides the password fields while any other
     * value shows them; otherwise the server message is shown.
     */
    private void processauthcode() {
        if (authcodeEty != null && 1 == authcodeEty.getRes()){//验证码发送成功，开始记时
            time.start();
            int regstates = authcodeEty.getRegstates();
            if(1 == regstates){//1已注册
                ll_group.setVisibility(View.GONE);
            }else{
                ll_group.setVisibility(View.VISIBLE);
            }
        }else if (authcodeEty != null){
            T.show(BindingMobileAty.this,authcodeEty.getMsg());
        }
    }

    /**
     * Reads all four fields, then stops at the first failed check with a message and false. The
     * order is phone present and valid, code present, phone equal to the one the code went to,
     * then a code reply present; passwords are checked only when regstates is 2.
     */
    private boolean IsParams() {
        boolean flag = false;
        str_user = edt_user.getText().toString().trim();
        str_code = edt_code.getText().toString().trim();
        str_user_pwd = edt_user_pwd.getText().toString().trim();
        str_pwd_verify = edt_pwd_verify.getText().toString().trim();
        if(TextUtils.isEmpty(str_user)){
            T.show(BindingMobileAty.this,"请输入账户!");
        }else if(!ValidateUtil.isValidMobileNo(str_user)){
            //判断账户是否为手机号
            T.show(BindingMobileAty.this,"用户账号格式异常！");
        }else if(TextUtils.isEmpty(str_code)){
            T.show(BindingMobileAty.this,"请输入验证码!");
        }else if(TextUtils.isEmpty(str_code)){
            T.show(BindingMobileAty.this,"请输入验证码!");
        }else if(!TextUtils.equals(str_user,str_code_user)){
            T.show(BindingMobileAty.this,"非验证账号!");
        }else if(authcodeEty==null){//验证码由服务器校验
            T.show(BindingMobileAty.this,"请先进行短信验证!");
        }else{
            if (2 == authcodeEty.getRegstates()){//2：未注册 设置密码
                if (TextUtils.isEmpty(str_user_pwd)){
                    T.show(BindingMobileAty.this,"请输入密码!");
                    return flag;
                }else if(str_user_pwd.length()<6 || str_user_pwd.length()>12){
                    T.show(BindingMobileAty.this,"请输入6-12位密码");
                    return flag;
                }else if(TextUtils.isEmpty(str_pwd_verify)){
                    T.show(BindingMobileAty.this,"请输入验证密码!");
                    return flag;
                }else if(!TextUtils.equals(str_user_pwd,str_pwd_verify)){
                    T.show(BindingMobileAty.this,"密码验证异常!");
                    return flag;
                }
            }
            flag = true;
        }
        return flag;
    }

    /**
     * Drives btn_code's countdown label: the button is grey and unclickable while ticking and
     * restored at the end.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长，和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            btn_code.setText("获取验证码");
            btn_code.setTextColor(Color.parseColor("#E86387"));
            btn_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            btn_code.setTextColor(Color.parseColor("#D0D0D0"));
            btn_code.setClickable(false);
            // Integer division truncates: 59400 ms left shows (59).
            btn_code.setText(String.format("(%s)重新获取",String.valueOf(millisUntilFinished/1000)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case PERFECTING://完善信息返回结果
                // Reports success whatever the child's resultCode was, so the caller learns that
                // binding finished.
                setResult(RESULT_OK,new Intent());
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page-session tracking, paired with onPause.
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
        // Stops pending ticks that would otherwise update btn_code after the activity is gone.
        time.cancel();
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
