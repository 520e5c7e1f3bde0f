/*
 * Registers an account by phone number in two network steps. Either code button (text or voice)
 * posts the phone number to the auth-code endpoint, and a success reply starts a 60-second
 * countdown that locks btn_code. The register button runs IsParams, which checks the fields and
 * also requires that the phone entered matches the one a code was requested for and that a code
 * reply was received; it then posts phone, password and code. On a successful register reply, the
 * login data goes to SharedPreferences and to the app controller, and the info-completion screen
 * opens for a result. Its return sends the user on to MainActivity.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MainActivity;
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

public class RegisterAty extends AppCompatActivity {

    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;

    @ViewInject(R.id.view_head)
    private View view_head;

    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;

    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;

    @ViewInject(R.id.btn_code)
    private Button btn_code;

    @ViewInject(R.id.checkbox)
    private CheckBox checkbox;

    @ViewInject(R.id.edt_code)
    private EditText edt_code;

    @ViewInject(R.id.edt_user)
    private EditText edt_user;

    @ViewInject(R.id.edt_pwd_verify)
    private EditText edt_pwd_verify;

    @ViewInject(R.id.edt_user_pwd)
    private EditText edt_user_pwd;


    /**
     * Countdown that keeps btn_code disabled from a successful code request until 60 seconds pass;
     * it is cancelled in onDestroy.
     */
    private TimeCount time;

    private ProgressDialog progressDialog;

    private RegisterEty registerEty;
    /**
     * Last parsed reply of the code endpoint, replaced on each new reply; IsParams treats null as
     * "no code requested yet".
     */
    private AuthcodeEty authcodeEty;

    private String str_user;
    private String str_code;
    private String str_user_pwd;
    private String str_pwd_verify;

    /**
     * Phone number captured on every code button press; IsParams requires the register phone to
     * equal it, so changing the number after requesting a code blocks registration until a new
     * code is requested.
     */
    private String str_code_user;

    //发送短信验证码接口标志
    private static final int SMS = 0;

    //注册接口标志
    private static final int REGISTER = 1;

    //完善个人信息
    private static final int PERFECTING = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_aty);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        // Registers this screen with the app-wide activity stack; onDestroy pops it, so the two
        // calls must stay paired.
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        // Must run before initview, because initview and SetTitleBarSize use the injected views,
        // which are all null until this call.
        x.view().inject(this);
        initview();
    }

    private void initview() {
        //实例化事件对象，参数一：计时总时间，参数二计时间隔
        time = new TimeCount(60000,1000);
        tv_titlebar_name.setText("注册");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
    }

    //设置标题栏的尺寸
    private void SetTitleBarSize() {
        ViewGroup.LayoutParams layoutParams=rl_titlebar.getLayoutParams();
        // From KitKat the status bar is made translucent in onCreate, so the bar is 64 dp and
        // view_head is shown; older versions get a 40 dp bar with view_head hidden.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            int h = ScreenSize.dip2px(this, 64);
            view_head.setVisibility(View.VISIBLE);
            layoutParams.width= LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height=h;
        }else{
            view_head.setVisibility(View.GONE);
            int h = ScreenSize.dip2px(this, 40);
            layoutParams.width= LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height=h;
        }
        // Assigning the params back is what applies the changed width and height.
        rl_titlebar.setLayoutParams(layoutParams);
    }


    @Event(type = View.OnClickListener.class,
           value = {R.id.img_left_btn,
                    R.id.tv_agreement,
                    R.id.btn_code,
                    R.id.btn_register,
                    R.id.btn_voice_vt})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.img_left_btn:
                finish();
                break;
            case R.id.tv_agreement: {
                Intent intent = new Intent();
                intent.setClass(this, WebAty.class);
                // Extra type 1 selects the page WebAty shows; its meaning is decided in WebAty.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
                break;
            // identify 1 is sent for the text-message button and 2 for the voice button; both use
            // the same endpoint, the same checks and the same countdown.
            case R.id.btn_code: {
                //当点击获取验证码的时候先判断了手机号码是否正确
                //调用短信验证码的接口
                SendCode(1);
            }
                break;

            case R.id.btn_voice_vt:
                //调用短信验证码的接口
                SendCode(2);
                break;
            case R.id.btn_register:
                //注册
                RequestRegister();
                break;

        }
    }

    //发送验证码
    private void SendCode(int identify) {
        // Stored before validation, so even an empty or rejected number replaces the phone that
        // IsParams compares against.
        str_code_user = edt_user.getText().toString().trim();
        if (TextUtils.isEmpty(str_code_user)) {
            T.show(this, "请输入用户账号!");
        } else {
            //手机账号的验证
            if (!ValidateUtil.isValidMobileNo(str_code_user)) {
                T.show(this, "手机号格式不正确");
            } else {
                RequestParams params = new RequestParams("http://203.0.113.10/json/getauthcode.aspx");
                params.addBodyParameter("phone", str_code_user);
                // types is always 1 on this screen; only identify differs between the two buttons.
                params.addBodyParameter("types", "1");
                params.addBodyParameter("identify", String.valueOf(identify));
                SendRequest(params,SMS);
            }
        }
    }


    //请求注册接口
    private void RequestRegister() {
        // IsParams also fills str_user, str_user_pwd and str_code from the fields, so it must run
        // before they are read below.
        if (IsParams()) {
            RequestParams params = new RequestParams("http://203.0.113.10/json/user/register.aspx");
            params.addBodyParameter("phone", str_user);
            params.addBodyParameter("pwd", str_user_pwd);
            params.addBodyParameter("vcode", str_code);
            SendRequest(params,REGISTER);
        }
    }

    //发送请求方法
    private void SendRequest(RequestParams params, final int type) {
        //弹出对话框，告诉用户请稍等！
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this,"请稍后!");
        // onFinished runs after success, error or cancel, so the dialog is closed there even
        // though onSuccess does not close it.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("注册页面",s);
                //判断返回的对象
                if(type == SMS){
                    // Gson returns null for an empty body; processauthcode then does nothing.
                    authcodeEty = new Gson().fromJson(s,AuthcodeEty.class);
                    processauthcode();
                }else{
                    registerEty = new Gson().fromJson(s,RegisterEty.class);
                    processregister();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(RegisterAty.this, RegisterAty.this.getString(R.string.fail));
            }

            @Override
            public void onCancelled(CancelledException e) {
                progressDialog.DisMiss();
            }

            @Override
            public void onFinished() {
                progressDialog.DisMiss();
            }
        });
    }


    /**
     * 按钮的计时器类
     */
    class TimeCount extends CountDownTimer {
        //参数一计时的毫秒数，参数二计时间隔
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //计时完毕时触发
        @Override
        public void onFinish() {
            // Restores the button text, pink color and clickability so that a new code can be
            // requested.
            btn_code.setText("获取验证码");
            btn_code.setTextColor(Color.parseColor("#E86387"));
            btn_code.setClickable(true);
        }

        //计时过程中触发
        @Override
        public void onTick(long millisUntilFinished) {
            btn_code.setTextColor(Color.parseColor("#D0D0D0"));
            btn_code.setClickable(false);
            // Integer division truncates: 45300 ms left shows (45).
            btn_code.setText(String.format("(%s)重新获取", String.valueOf(millisUntilFinished /1000)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only PERFECTING is handled. Whatever result code the info screen returns, MainActivity
        // is started, and this screen is not finished here.
        switch (requestCode) {
            case PERFECTING:
                Intent intent = new Intent();
                intent.setClass(RegisterAty.this, MainActivity.class);
                startActivity(intent);
                break;
        }

    }

    //判断参数的方法
    private boolean IsParams() {
        str_user = edt_user.getText().toString().trim();
        str_code = edt_code.getText().toString().trim();
        str_user_pwd = edt_user_pwd.getText().toString().trim();
        str_pwd_verify = edt_pwd_verify.getText().toString().trim();
        // Starts false and becomes true only in the innermost branch. The first failed check shows
        // its toast, and all later checks are skipped.
        boolean isparam = false;
        if (TextUtils.isEmpty(str_user)) {
            T.show(this, "请输入账户!");
        } else {
            //手机账号的验证
            if (!ValidateUtil.isValidMobileNo(str_user)) {
                T.show(this, "用户账号格式异常！");
            } else {
                //验证码为空验证
                if (TextUtils.isEmpty(str_code)) {
                    T.show(this, "请输入验证码!");
                } else {
                    if (TextUtils.isEmpty(str_user_pwd)) {
                        T.show(this, "请输入密码!");
                    } else {
                        // Length is checked after trim: "abc12" (5 characters) and any
                        // 13-character password are rejected; 6 to 12 characters pass.
                        if(str_user_pwd.length()<6||str_user_pwd.length()>12){
                            T.show(this, "请输入6-12位密码");
                        }else {
                            if (TextUtils.isEmpty(str_pwd_verify)) {
                                T.show(this, "请输入验证密码!");
                            } else {
                                if (!TextUtils.equals(str_user_pwd, str_pwd_verify)) {
                                    T.show(this, "密码验证异常!");
                                } else {
                                    if (!checkbox.isChecked()) {
                                        T.show(this, "需要同意用户注册协议!");
                                    } else {
                                        //进行最后的验证
                                        //先要判断发送验证码的手机号码与填写的手机号码
                                        if (!TextUtils.equals(str_user,str_code_user)) {
                                                T.show(this, "非验证账号!");
                                        }else{
                                            // Non-null once any code reply has been parsed, even
                                            // one whose res is not 1; the code itself is checked
                                            // only by the server.
                                            if (authcodeEty == null) {
                                                T.show(this, "请先进行短信验证!");
                                            } else {
                                                //验证码由服务器校验
                                                isparam = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return isparam;
    }

    //解析发送验证码的结果
    private void processauthcode () {
        // res 1 means success. Otherwise the server message is shown, or nothing when the reply is
        // null. Only success starts the countdown, so after a failed request the button stays
        // clickable.
        if(authcodeEty == null || 1!=authcodeEty.getRes()){
            if(authcodeEty!=null) {
                T.show(this,authcodeEty.getMsg());
            }
        }else{
            time.start();
        }
    }

    //解析注册的结果
    private void processregister() {
        if(registerEty == null || 1!=registerEty.getRes()){
            if(registerEty!=null) {
                T.show(this, registerEty.getMsg());
            }
        }else{
            //跳转到完善详细信息页面
            //登入信息存入SharePreference
            SaveLoginData();
            // The controller gets the same values that were written to preferences, so the rest of
            // the app sees the user as logged in without rereading them.
            MyApplicaction.getController().setLogintype(1);
            MyApplicaction.getController().setMemberid(registerEty.getMemberid());
            MyApplicaction.getController().setFaceimg(registerEty.getFaceimg());
            MyApplicaction.getController().setName(registerEty.getName());
            Intent intent = new Intent();
            intent.putExtra("memberid",registerEty.getMemberid());
            intent.setClass(RegisterAty.this,PerfectingInfoAty.class);
            // Request code PERFECTING routes the return to onActivityResult, which moves on to
            // MainActivity.
            startActivityForResult(intent,PERFECTING);
        }
    }

    //登入数据的SharePreference 保存
    private void SaveLoginData() {
        // Private preference file, opened by name, holding username, memberid, faceimg, name and
        // logintype.
        SharedPreferences log_state= getSharedPreferences("flowerlease", MODE_PRIVATE);
        SharedPreferences.Editor editor= log_state.edit();
        editor.putString("username",str_user);
        // remove also drops any password value saved under this key by an earlier login.
        editor.remove("userpwd");//不保存明文密码
        editor.putString("memberid",registerEty.getMemberid());
        editor.putString("faceimg",registerEty.getFaceimg());
        editor.putString("name",registerEty.getName());
        editor.putInt("logintype",1);
        // commit writes synchronously before the next screen starts.
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics session is timed per visible screen.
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
        // Stops the ticks so the timer never touches btn_code after the activity is gone.
        time.cancel();
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }


}
