/*
 * Collects free-text feedback and POSTs it, with the current member id, to a server endpoint while
 * a progress dialog is shown. Empty input is rejected locally with a toast. The JSON reply is
 * parsed into feedbackEty. On res 1 the server's message is shown and the screen closes; any other
 * res shows the message and leaves the text in place for another try.
 */
package com.cynolia.flowerlease.activitys;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.dialog.ProgressDialog;
import com.cynolia.flowerlease.entity.FeedbackEty;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.T;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FeedbackAty extends AppCompatActivity {



    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.view_head)
    private View view_head;

    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;

    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;

    @ViewInject(R.id.edt_content)
    private EditText edt_content;
    /**
     * Last parsed server reply, written in onSuccess and read by processfeedback.
     */
    private FeedbackEty feedbackEty;

    /**
     * A new dialog is created on each submit, and the request callbacks dismiss it.
     */
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        x.view().inject(this);
        initview();
    }

    private void initview() {
        tv_titlebar_name.setText("意见反馈");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
    }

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

    /**
     * Bound by xUtils injection to the back arrow and the submit button.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.img_left_btn,R.id.btn_submit})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.img_left_btn:
                FeedbackAty.this.finish();
                break;
            case R.id.btn_submit:
                SubmitOpinion();
                break;
            default:
                break;
        }
    }

    /**
     * The text is trimmed before checking, so input of only spaces, such as "   ", becomes "" and
     * triggers the prompt without any request. Otherwise memberid and text go in the POST body
     * with a 10-second connect timeout.
     */
    private void SubmitOpinion() {
        String str_content = edt_content.getText().toString().trim();
        if (TextUtils.isEmpty(str_content)) {
            T.show(this,"请填写您的宝贵意见!");
        } else {
            // The member id comes from the app controller and is sent as returned, without a check
            // here.
            String memberid = MyApplicaction.getController().getMemberid();
            String url = "http://203.0.113.17/json/user/setfeedback.aspx";
            RequestParams params = new RequestParams(url);
            params.setConnectTimeout(10000);
            params.addBodyParameter("memberid",memberid);
            params.addBodyParameter("text",str_content);
            progressDialog = new ProgressDialog();
            progressDialog.ShowDialog(this,"请稍后!");
            // onSuccess hands off to processfeedback. onFinished dismisses the dialog on the
            // success path, and onError and onCancelled also dismiss it themselves.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("意见反馈",result);
                    Gson gson = new Gson();
                    feedbackEty = gson.fromJson(result,FeedbackEty.class);
                    processfeedback();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    progressDialog.DisMiss();
                    // Network failure shows the generic fail string; the dialog is dismissed
                    // first.
                    T.show(FeedbackAty.this,getString(R.string.fail));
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
    }

    /**
     * Gson returns null for an empty body, so a null reply shows nothing. A non-null reply always
     * shows its msg, and the screen closes only when res is 1.
     */
    private void processfeedback() {
        if (feedbackEty != null && 1== feedbackEty.getRes()) {
            T.show(this,feedbackEty.getMsg());
            FeedbackAty.this.finish();
        } else if (feedbackEty != null) {
            T.show(this,feedbackEty.getMsg());
        }
    }




    /**
     * Umeng session tracking, paired with onPause.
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


    /**
     * Unregisters from the activity manager, matching the push in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
