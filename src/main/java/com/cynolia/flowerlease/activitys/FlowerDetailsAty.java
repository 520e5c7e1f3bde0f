/*
 * Loads a flower detail page from the "url" intent extra into a progress web view, and offers
 * sharing through Umeng. On Android M and later, the share button first requests a list of
 * permissions with request code 123. The share fetch then runs from onRequestPermissionsResult,
 * and only if the first permission was granted; earlier versions fetch directly. The fetched
 * image, link, title and description are built into a UMWeb and opened in a share panel limited to
 * WEIXIN and WEIXIN_CIRCLE.
 */
package com.cynolia.flowerlease.activitys;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.dialog.ProgressDialog;
import com.cynolia.flowerlease.entity.ShareEty;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.T;
import com.cynolia.flowerlease.views.ProgressWebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FlowerDetailsAty extends AppCompatActivity {


    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.view_head)
    private View view_head;

    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;

    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;

    @ViewInject(R.id.img_right_btn)
    private ImageView img_right_btn;

    @ViewInject(R.id.webview)
    private ProgressWebView webview;

    private ProgressDialog progressDialog;

    /**
     * Last parsed share reply, written in onSuccess and read by processshare.
     */
    private ShareEty shareEty;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flower_details_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        x.view().inject(this);
        initview();

    }

    private void initview() {
        // The page address comes only from the caller's "url" extra; this screen does no other
        // loading of detail data.
        String url = getIntent().getStringExtra("url");
        tv_titlebar_name.setText("花卉详情");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        img_right_btn.setVisibility(View.VISIBLE);
        img_right_btn.setImageResource(R.drawable.sl_share_style);
        SetTitleBarSize();
        webview.loadUrl(url);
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
     * Bound by xUtils injection to the back arrow and the share button.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.img_left_btn, R.id.img_right_btn})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.img_left_btn:
                FlowerDetailsAty.this.finish();
                break;
            case R.id.img_right_btn:
                // Request code 123 must match the case in onRequestPermissionsResult, which is
                // where the share flow continues on these versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS};
                    ActivityCompat.requestPermissions(this, mPermissionList, 123);
                } else {
                    GetShareContent();
                }
                break;
            default:
                break;
        }
    }

    /**
     * GET without parameters and with a 10-second connect timeout. A progress dialog is shown
     * while waiting. onSuccess dismisses it before parsing, and onFinished dismisses it again.
     */
    private void GetShareContent() {
        String url = "http://203.0.113.17/json/share.aspx";
        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(10000);
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this,"请稍后!");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                progressDialog.DisMiss();
                Gson gson = new Gson();
                shareEty = gson.fromJson(result,ShareEty.class);
                processshare();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.DisMiss();
                T.show(FlowerDetailsAty.this,getString(R.string.fail));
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
     * A null reply, such as an empty body, opens nothing. The field mapping is getImg to the
     * thumbnail, getUrls to the link, getTitles to the title and getContext to the description.
     */
    private void processshare() {
        if (shareEty != null) {
            UMImage image = new UMImage(this,shareEty.getImg());
            UMWeb web = new UMWeb(shareEty.getUrls());
            web.setTitle(shareEty.getTitles());
            web.setThumb(image);
            web.setDescription(shareEty.getContext());
            new ShareAction(this).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).open();
        }
    }


    /**
     * Only grantResults[0] is checked, which answers WRITE_EXTERNAL_STORAGE, the first entry in
     * the requested list. The other results do not affect whether sharing proceeds.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GetShareContent();
                } else {
                    // When the first permission is denied, a toast asks the user to enable
                    // permissions and no share request is sent.
                    T.show(this, "请先打开权限");
                }
            }
            break;
            default:break;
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
