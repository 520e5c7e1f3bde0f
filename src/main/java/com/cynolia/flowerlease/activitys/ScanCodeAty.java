/*
 * Camera-based QR scanner that turns a decoded code into navigation. initview starts the camera
 * view with this activity as its delegate. When a code is read, onScanQRCodeSuccess unwraps a json
 * query parameter if the text looks like a URL, parses the text into ScanEty, and opens
 * SelectDevicenumberAty or WebAty with the code's toid before closing itself. Text that parses to
 * null or fails to parse goes to openInBrowser, which only acts on http or https links. The
 * flashlight button toggles the torch by flipping the flag field, and the activity registers with
 * the app's activity manager in onCreate and removes itself in onDestroy.
 */
package com.cynolia.flowerlease.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.entity.ScanEty;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.T;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 扫一扫
 */

public class ScanCodeAty extends AppCompatActivity implements QRCodeView.Delegate {
    /**
     * Request code for the manual device-number screen; onActivityResult switches on the same
     * value to recognise that reply.
     */
    private final static int DEVICENUMBER = 0;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;

    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;

    @ViewInject(R.id.zxingview)
    private ZXingView mQRCodeView;

    @ViewInject(R.id.img_flashlights)
    private ImageView img_flashlights;

    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;

    @ViewInject(R.id.view_head)
    private View view_head;

    /**
     * Starts false to match the closed-flash icon set in initview; each click flips it, so it must
     * stay in step with the real torch state.
     */
    private boolean flag = false;//是否点击了闪光灯
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code_aty);
        // The translucent status bar is set only on KitKat and later; SetTitleBarSize uses the
        // same version check to size the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        // Paired with popActivity in onDestroy, so the manager only holds this screen while it
        // exists.
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        // initview reads the @ViewInject fields, so injection has to run before it.
        x.view().inject(this);
        initview();
    }
    private void initview(){
        tv_titlebar_name.setText("扫一扫");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        img_flashlights.setImageResource(R.drawable.sl_flash_close_style);

        SetTitleBarSize();
        // The delegate is set before the camera starts, so decode results and camera errors reach
        // this activity.
        mQRCodeView.setDelegate(this);
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
        // Starts recognition; each decoded string arrives in onScanQRCodeSuccess.
        mQRCodeView.startSpot();
    }
    /**
     * 设置标题栏大小
     */
    private void SetTitleBarSize(){
        ViewGroup.LayoutParams layoutParams=rl_titlebar.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat and later get a 64 dp bar with view_head shown; earlier versions get a 40 dp
            // bar with view_head gone.
            int height= ScreenSize.dip2px(this,64);
            view_head.setVisibility(View.VISIBLE);
            layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height=height;
        } else {
            view_head.setVisibility(View.GONE);
            int height= ScreenSize.dip2px(this,40);
            layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height=height;
        }
        // The edited params are assigned back so the new height takes effect.
        rl_titlebar.setLayoutParams(layoutParams);
    }
    @Event(type = View.OnClickListener.class, value = {R.id.img_left_btn,R.id.img_flashlights,R.id.img_devicenumber})
    private void OnClick(View view){
        switch (view.getId()){
            case R.id.img_left_btn:
                finish();
                break;
            case R.id.img_flashlights://闪光灯
                // Flips the flag, drives the torch to match, and swaps the icon so the icon always
                // shows the current state.
                if (flag){
                    flag=false;
                    mQRCodeView.closeFlashlight();
                    img_flashlights.setImageResource(R.drawable.sl_flash_close_style);
                }else{
                    flag=true;
                    mQRCodeView.openFlashlight();
                    img_flashlights.setImageResource(R.drawable.sl_flash_open_style);
                }
                break;
            case R.id.img_devicenumber://手动填写设备号
                Intent intent=new Intent();
                intent.setClass(this,InputDevicenumberAty.class);
                // The reply returns through onActivityResult with requestCode DEVICENUMBER.
                startActivityForResult(intent,DEVICENUMBER);
                break;
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.e("result",result);
        // Only text with a '?' is treated as a URI. For text like a?json=X, result becomes the
        // decoded X; if there is no json parameter, the raw text is kept.
        if (result.contains("?")){
            Uri uri_1 = Uri.parse(result);
            String json=uri_1.getQueryParameter("json");
            if (json!=null){
                result=json;
            }
        }
        try{
            // A null parse result and a parse exception both end in openInBrowser.
            ScanEty scanEty=new Gson().fromJson(result,ScanEty.class);
            if (scanEty==null){
                openInBrowser(result); //打开浏览器
            }else{
                Intent intent=new Intent();
                String toid=scanEty.getToid();
                // A types value of "1" opens cabinet selection; any other value, null included,
                // opens the web page. Both receive toid.
                if (TextUtils.equals("1",scanEty.getTypes())){//花柜
                    intent.setClass(this,SelectDevicenumberAty.class);
                    intent.putExtra("toid",toid);
                    startActivity(intent);
                }else{//其他跳转H5页面
                    intent.setClass(this,WebAty.class);
                    intent.putExtra("toid",toid);
                    startActivity(intent);
                }
                // Finishes only on this branch; on the browser fallback the scanner screen stays
                // open.
                finish();
            }
        } catch (Exception e){
            e.printStackTrace();
            openInBrowser(result); //打开浏览器
        }
        // Runs for every decoded result, whichever branch was taken.
        vibrate();

    }

    private void openInBrowser(String content) {
        Uri uri = Uri.parse(content);
        String scheme = uri.getScheme();
        // Other schemes and scheme-less text are ignored without feedback.
        if (scheme != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(it);
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // The message appears only on Android 6.0 and later; earlier versions show nothing when
        // the camera fails to open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            T.show(this,"相机权限异常!");
        }
    }
    /**
     * 扫码成功后，震动手机
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds.
        vibrator.vibrate(200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DEVICENUMBER:{

            }break;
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
        // Lets the scanner view release its camera and decoding resources when the activity goes
        // away.
        mQRCodeView.onDestroy();
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
