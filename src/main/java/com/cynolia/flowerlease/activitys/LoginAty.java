/*
 * Handles sign-in, either by phone number and password or by WeChat authorization, and records the
 * signed-in member. Both paths build a POST to the same login endpoint and go through SendLogin,
 * whose callback parses the reply into loginEty and passes it to processlogin. There, the types
 * string "1" or "2" picks the phone branch or the third-party branch. The WeChat path is
 * asynchronous: the button sends an auth request, and the result comes back as an EventBus event
 * carrying a unionid, which is stored in a field and then sent. On success the member data is
 * written to SharedPreferences and to the application controller, then MainActivity opens unless
 * the caller passed isback.
 */
package com.cynolia.flowerlease.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cynolia.flowerlease.MainActivity;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.dialog.HintDialog;
import com.cynolia.flowerlease.dialog.ProgressDialog;
import com.cynolia.flowerlease.entity.IntentServiceResult;
import com.cynolia.flowerlease.entity.LoginEty;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.T;
import com.cynolia.flowerlease.utils.ValidateUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LoginAty extends AppCompatActivity {

    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.edt_user)
    private EditText edt_user;

    @ViewInject(R.id.edt_pwd)
    private EditText edt_pwd;
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    /**
     * Created and registered in initview; OnClick still checks it for null before sending the
     * WeChat request.
     */
    private IWXAPI mWeixinAPI;
    private ProgressDialog progressDialog;
    /**
     * The last parsed login reply, shared by the network callback, processlogin, ThirdUserLogin,
     * UserLogin and SaveLoginData; each of them reads it only after onSuccess has set it.
     */
    private LoginEty loginEty;
    /**
     * str_username and str_pwd are filled by IsParams from the trimmed inputs. unionid is set only
     * by the WeChat event or left null, and ThirdLogin, the binding intent, UserLogin and
     * SaveLoginData read it from here.
     */
    private String str_username, str_pwd, unionid;
    /**
     * Request codes that tell onActivityResult which child screen returned.
     */
    private static final int REGISTER = 0;
    private static final int FORGOT = 1;
    private static final int BINDING = 2;
    /**
     * When true, a successful login only finishes and returns to the caller instead of also
     * starting MainActivity.
     */
    private boolean isback;
    private boolean isForcedOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        // onDestroy pops this activity from the app's activity manager again, so these two calls
        // must stay paired.
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        // Injection has to run before initview, because initview uses the injected views and the
        // @Event click binding.
        x.view().inject(this);
        initview();
    }

    private void initview() {
        // onDestroy undoes this registration; without it the WeChat result events never reach
        // onShowMessageEvent.
        EventBus.getDefault().register(this);
        mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",
                false);
        mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");
        SharedPreferences shared = getSharedPreferences("flowerlease",
                MODE_PRIVATE);
        // Prefills from the "flowerlease" preferences; a missing key gives empty text.
        edt_user.setText(shared.getString("username", ""));
        edt_pwd.setText(shared.getString("userpwd", ""));
        // Puts the cursor after the prefilled name; for example, an 11-digit number puts it at
        // position 11.
        edt_user.setSelection(shared.getString("username", "").length());
        isback = getIntent().getBooleanExtra("isback", false);
        tv_titlebar_name.setText("登录");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
        isForcedOut = getIntent().getBooleanExtra("isForcedOut", false);
        // Set by whoever started this screen; when true, a hint dialog tells the user the account
        // was signed in on another device.
        if (isForcedOut) {
            HintDialog hintdialog = HintDialog.newInstance("账号在其他设备登录");
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            hintdialog.show(ft, "df");
        }

    }

    /**
     * A 64dp bar with the visible view_head is used on the same API levels where onCreate makes
     * the status bar translucent. Older levels get a 40dp bar and hide view_head.
     */
    private void SetTitleBarSize() {
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int height = ScreenSize.dip2px(this, 64);
            view_head.setVisibility(View.VISIBLE);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
        } else {
            view_head.setVisibility(View.GONE);
            int height = ScreenSize.dip2px(this, 40);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
        }
        rl_titlebar.setLayoutParams(layoutParams);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.btn_login, R.id.btn_register, R.id.btn_forgotpwd, R.id.img_wechat, R.id.img_left_btn})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                RequestLogin();
                break;
            case R.id.img_wechat:
                // The reply does not come back to this method; it arrives later as an
                // IntentServiceResult event handled in onShowMessageEvent.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                if (mWeixinAPI != null) {
                    mWeixinAPI.sendReq(req);
                }
                break;
            case R.id.btn_register:
                Intent register = new Intent();
                register.setClass(this, RegisterAty.class);
                // Started for a result so that onActivityResult can prefill the credentials the
                // new account returns.
                startActivityForResult(register, REGISTER);
                break;
            case R.id.btn_forgotpwd:
                Intent forgotpwd = new Intent();
                forgotpwd.setClass(this, ForgotPasswordAty.class);
                startActivityForResult(forgotpwd, FORGOT);
                break;
            case R.id.img_left_btn:
                finish();
                break;
        }
    }

    private void RequestLogin() {
        // The push client id is read before validation and becomes the preferred token.
        String clientid = PushManager.getInstance().getClientid(LoginAty.this);
        if (IsParams()) {
            String token = MyApplicaction.getController().getClientid();
            RequestParams params = new RequestParams("http://203.0.113.17/json/login.aspx");
            params.addBodyParameter("phone", str_username);
            params.addBodyParameter("pwd", str_pwd);
            params.addBodyParameter("pushtype", "android");
            // Token precedence: the push client id first, then the controller's client id, and no
            // token parameter at all when both are empty.
            if (!TextUtils.isEmpty(clientid)) {
                params.addBodyParameter("token", clientid);
            } else if (!TextUtils.isEmpty(token)) {
                params.addBodyParameter("token", token);
            }
            // "1" routes the reply to UserLogin in processlogin.
            SendLogin(params, "1");
        }
    }

    /**
     * Shows a progress dialog and posts asynchronously. The types argument is passed through
     * unchanged, so the reply is handled by the same kind of login that sent it.
     */
    private void SendLogin(RequestParams params, final String types) {
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this, "请稍后!");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("登录", result);
                Gson gson = new Gson();
                loginEty = gson.fromJson(result, LoginEty.class);
                processlogin(types);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.DisMiss();
                T.show(LoginAty.this, getString(R.string.fail));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                progressDialog.DisMiss();
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the dialog closes whatever the outcome.
                progressDialog.DisMiss();
            }
        });
    }

    private void processlogin(String types) {
        // A res of 1 marks success. Anything else shows the server's msg, and a null parse result
        // shows nothing.
        if (loginEty != null && 1 == loginEty.getRes()) {
            if (TextUtils.equals("1", types)) {
                UserLogin();
            } else {
                ThirdUserLogin();
            }
        } else {
            if (loginEty != null) {
                T.show(this, loginEty.getMsg());
            }
        }
    }

    private void ThirdUserLogin() {
        // With isopenid 1 the login completes like a phone login but with type 2. Otherwise the
        // user goes to BindingMobileAty with the unionid, and a returned result runs ThirdLogin
        // again.
        if (1 == loginEty.getIsopenid()) {
            SaveLoginData(2);
            MyApplicaction.getController().setLogintype(2);
            MyApplicaction.getController().setMemberid(loginEty.getMemberid());
            MyApplicaction.getController().setFaceimg(loginEty.getFaceimg());
            MyApplicaction.getController().setName(loginEty.getName());
            if (!isback) {
                Intent in = new Intent();
                in.setClass(this, MainActivity.class);
                startActivity(in);
            }
            // Finishes in both cases, so after a login from isback the caller is shown again.
            finish();
        } else {
            Intent binding = new Intent();
            binding.putExtra("unionid", unionid);
            binding.setClass(this, BindingMobileAty.class);
            startActivityForResult(binding, BINDING);
        }
    }


    private void UserLogin() {
        // Preferences are written before the controller is updated and before finish, so a later
        // launch can read them.
        SaveLoginData(1);
        MyApplicaction.getController().setLogintype(1);
        MyApplicaction.getController().setUnionid(unionid);
        MyApplicaction.getController().setMemberid(loginEty.getMemberid());
        MyApplicaction.getController().setFaceimg(loginEty.getFaceimg());
        MyApplicaction.getController().setName(loginEty.getName());
        if (!isback) {
            Intent in = new Intent();
            in.setClass(this, MainActivity.class);
            startActivity(in);
        }
        finish();
    }

    /**
     * loginType 1 stores the phone number under username and removes any saved password; type 2
     * stores unionid instead. Both types store member id, face image, name and logintype, and
     * commit writes them synchronously.
     */
    private void SaveLoginData(int loginType) {
        SharedPreferences shared = getSharedPreferences("flowerlease", MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        if (loginType == 1) {
            editor.putString("username", str_username);
            editor.remove("userpwd");//不保存明文密码
        } else {
            editor.putString("unionid", unionid);
        }
        editor.putString("memberid", loginEty.getMemberid());
        editor.putString("faceimg", loginEty.getFaceimg());
        editor.putString("name", loginEty.getName());
        editor.putInt("logintype", loginType);
        editor.commit();
    }

    /**
     * Checks run in a fixed order and only the first failing one shows a message. For example, an
     * empty account field reports that first, even when the password is also empty.
     */
    private boolean IsParams() {
        boolean IsOk = false;
        str_username = edt_user.getText().toString().trim();
        str_pwd = edt_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(str_username)) {
            T.show(this, "请输入账号!");
        } else if (!ValidateUtil.isValidMobileNo(str_username)) {
            T.show(this, "手机号格式不正确");
        } else if (TextUtils.isEmpty(str_pwd)) {
            T.show(this, "请输入密码!");
        } else if (str_pwd.length() < 6 || str_pwd.length() > 12) {
            T.show(this, "请输入6-12位密码");
        } else {
            IsOk = true;
        }
        return IsOk;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The resultCode is not checked; only whether the child screen returned data decides what
        // happens.
        switch (requestCode) {
            case REGISTER:
                if (data != null) {
                    // Registration returns username and userpwd extras, which fill the fields so
                    // the user can log in right away. The local str_pwd hides the field of the
                    // same name.
                    String str_user = data.getStringExtra("username");
                    String str_pwd = data.getStringExtra("userpwd");
                    edt_user.setText(str_user);
                    edt_pwd.setText(str_pwd);
                }
                break;
            case FORGOT:
                if (data != null) {
                    edt_pwd.setText("");
                }
                break;
            case BINDING:
                if (data != null) {
                    // Binding completed, so the same unionid is sent again and should now reach
                    // the isopenid 1 branch.
                    ThirdLogin();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(final IntentServiceResult intentServiceResult) {
        int code = intentServiceResult.getCode();
        // 30000: WeChat authorization returned a unionid, 40000: authorization cancelled
        if (code == 30000) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // unionid must be set before ThirdLogin, because ThirdLogin reads the field
                    // and not the event.
                    unionid = intentServiceResult.getMsg1();
                    ThirdLogin();
                }
            });
        } else if (code == 40000) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.show(LoginAty.this, "授权取消");
                }
            });
        }
    }


    /**
     * Sends the unionid as openid with types=2. Unlike RequestLogin, the token here comes only
     * from the controller's client id.
     */
    private void ThirdLogin() {
        String token = MyApplicaction.getController().getClientid();
        RequestParams params = new RequestParams("http://203.0.113.17/json/login.aspx");
        params.addBodyParameter("openid", unionid);
        params.addBodyParameter("pushtype", "android");
        if (!TextUtils.isEmpty(token)) {
            params.addBodyParameter("token", token);
        }
        params.addBodyParameter("types", "2");
        SendLogin(params, "2");
    }

    /**
     * activity生命周期的管理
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initview; a destroyed activity left registered would
        // still receive events.
        EventBus.getDefault().unregister(this);
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }

}
