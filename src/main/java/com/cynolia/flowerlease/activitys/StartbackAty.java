/*
 * Launch screen that does three things at once: it asks for storage permission and then fetches
 * the latest version record from the server, it copies saved login fields into the application
 * controller, and it shows either a three-page guide on first start or a two-second timer. Moving
 * on to MainActivity needs a version record with res 1 and an installed version code at least as
 * high as the server's. The guide button, the timer's finish and processversion each check this,
 * and isCountdown lets a version reply that arrives after the timer still open the main screen. A
 * newer server version shows a prompt instead, and its confirm button downloads the APK with a
 * progress notification and then opens the installer. Version-request failures, a res other than
 * 1, download errors and the prompt's cancel button all finish the activity.
 */
package com.cynolia.flowerlease.activitys;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MainActivity;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.adapter.MyViewPagerAdapter;
import com.cynolia.flowerlease.dialog.PromptDialog;
import com.cynolia.flowerlease.entity.VersionEty;
import com.cynolia.flowerlease.utils.SDPath;
import com.cynolia.flowerlease.utils.T;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class StartbackAty extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.viewpager)
    private ViewPager viewpager;
    @ViewInject(R.id.btn_start)
    private Button btn_start;
    private ArrayList<View> imgs;
    /**
     * One notification id is used throughout, so each progress update replaces the same
     * notification and cancel removes it.
     */
    final int NOTIFYCATIONID = 1001;

    /**
     * mBuilder and mNotificationManager are created in processversion only when an update is
     * offered, and the download callbacks depend on them being set first.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private PromptDialog promptDialog;
    private TimeCount time;
    /**
     * Stays null until the version request succeeds; XOnclick and TimeCount read it and do nothing
     * toward navigation while it is null.
     */
    private VersionEty versionEty;
    /**
     * Set only by TimeCount.onFinish, so on the first-start guide path it stays false and
     * processversion never navigates by itself.
     */
    private boolean isCountdown;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_startback_aty);
        x.view().inject(this);
        // Without the permission, the version check is put off until onRequestPermissionsResult,
        // but the rest of onCreate still runs right away.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            GetCurNewsVersion();
        }

        initdata();
        // The key defaults to true when absent, and only XOnclick writes false, so the guide shows
        // until its button has been used once.
        boolean isfirst = GetCurFirststart();
        if (isfirst) {
            viewpager.addOnPageChangeListener(this);
            // FIT_XY stretches each guide image to fill the pager page.
            ImageOptions imageOptions = new ImageOptions.Builder().setFadeIn(true).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            imgs = new ArrayList<View>();
            ImageView img1 = new ImageView(this);
            x.image().bind(img1, "assets://ic_guide1.png", imageOptions);
            ImageView img2 = new ImageView(this);
            x.image().bind(img2, "assets://ic_guide2.png", imageOptions);
            ImageView img3 = new ImageView(this);
            x.image().bind(img3, "assets://ic_guide3.png", imageOptions);
            imgs.add(img1);
            imgs.add(img2);
            imgs.add(img3);
            viewpager.setAdapter(new MyViewPagerAdapter(imgs));
            viewpager.setCurrentItem(0);
        } else {
            // Runs 2000 ms in total with a 1000 ms tick; the ticks are ignored and only onFinish
            // acts.
            time = new TimeCount(2000, 1000);
            time.start();
        }
    }

    private void GetCurNewsVersion() {
        RequestParams params = new RequestParams("http://203.0.113.1/Json/returnfile.aspx");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                // Whatever Gson returns is stored before processversion runs, and processversion
                // finishes the activity when it is null.
                versionEty = gson.fromJson(s, VersionEty.class);
                processversion();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed version request closes the launch screen without reaching the main
                // screen.
                finish();

            }

            @Override
            public void onCancelled(CancelledException e) {
                finish();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void processversion() {
        if (versionEty != null && 1 == versionEty.getRes()) {
            int codeversion = GetCurrentVersionCode();
            // Example: installed code 5 and server "6" gives 5 < 6, so the update prompt is shown.
            // Integer.parseInt throws NumberFormatException if the field is not a decimal integer.
            if (codeversion < Integer.parseInt(versionEty.getVersions())) {
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mBuilder = new NotificationCompat.Builder(getBaseContext());
                mBuilder.setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.icon);
                promptDialog = PromptDialog.newInstance("存在最新版本，立即更新", "取消", "确认");
                promptDialog.Setistener(new PromptDialog.MenuDialogListener() {
                    @Override
                    public void LiftButtonClick() {
                        promptDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void RightButtonClick() {
                        promptDialog.dismiss();
                        downloadapk();
                    }
                });
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                promptDialog.show(ft, "df");
            } else {
                // If the timer has already finished, its onFinish saw no version record and did
                // nothing, so navigation happens here; otherwise the timer's onFinish will do it.
                if (isCountdown) {
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    private void downloadapk() {

        RequestParams params = new RequestParams(versionEty.getApkurl());
        params.setMultipart(true);
        // The APK is saved under the path that SDPath.getSDPath returns for this context.
        params.setSaveFilePath(SDPath.getSDPath(this));
        params.setAutoRename(true);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                mBuilder.setContentTitle("等待下载").setContentText("进度:").setTicker("开始下载");
                mBuilder.setProgress(100, 0, false);
                Notification mNotification = mBuilder.build();
                // FLAG_ONGOING_EVENT keeps the user from dismissing the notification while the
                // download runs.
                mNotification.flags = Notification.FLAG_ONGOING_EVENT;
                mNotificationManager.notify(NOTIFYCATIONID, mNotification);
            }

            @Override
            public void onLoading(long total, long current, boolean b) {
                Log.e("下载进度", String.format("总的大小:%s----当前下载进度:%s", total, current));
                // current*100L is computed in long. Example: 500,000 of 2,000,000 bytes gives
                // 50,000,000 / 2,000,000 = 25. A total of 0 or less gives 0 and avoids dividing by
                // zero.
                int progress = total > 0 ? (int) ((current * 100L) / total) : 0;
                mBuilder.setProgress(100, progress, false);
                mBuilder.setContentText("下载中...").setContentTitle("");
                Notification mNotification = mBuilder.build();
                mNotification.flags = Notification.FLAG_ONGOING_EVENT;
                mNotificationManager.notify(NOTIFYCATIONID, mNotification);
            }

            @Override
            public void onSuccess(File file) {
                mBuilder.setContentText("").setContentTitle("完成");
                // The progress notification is removed before the installer is launched.
                mNotificationManager.cancel(NOTIFYCATIONID);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The package-archive MIME type lets the system installer handle the downloaded
                // file's URI.
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivity(intent);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("下载失败", String.valueOf(throwable.getMessage()));
                T.show(StartbackAty.this, "下载失败:" + throwable.getMessage());
                // A failed download shows the error message and closes the launch screen.
                finish();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private boolean GetCurFirststart() {
        // The same "flowerlease" preferences file is read by initdata and written by XOnclick.
        SharedPreferences preferences = getSharedPreferences("flowerlease", MODE_PRIVATE);
        boolean isfirststart = preferences.getBoolean("isfirststart", true);
        return isfirststart;
    }

    private void initdata() {
        SharedPreferences preferences = getSharedPreferences("flowerlease", MODE_PRIVATE);
        String memberid = preferences.getString("memberid", "");
        String faceimg = preferences.getString("faceimg", "");
        String name = preferences.getString("name", "");
        // -1 marks a missing login type, and the check below then leaves the controller's value
        // unchanged; an empty unionid is skipped the same way.
        int logintype = preferences.getInt("logintype", -1);
        String unionid = preferences.getString("unionid", "");
        if (-1 != logintype)
            MyApplicaction.getController().setLogintype(logintype);
        if (!TextUtils.isEmpty(unionid))
            MyApplicaction.getController().setUnionid(unionid);
        // memberid, faceimg and name are always written, and are empty strings when nothing was
        // saved.
        MyApplicaction.getController().setMemberid(memberid);
        MyApplicaction.getController().setFaceimg(faceimg);
        MyApplicaction.getController().setName(name);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Index 2 is the third and last guide page, so the start button shows only there.
        if (position == 2) {
            btn_start.setVisibility(View.VISIBLE);
        } else {
            btn_start.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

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


    @Event(value = {R.id.btn_start}, type = View.OnClickListener.class)
    private void XOnclick(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                // With no valid version record yet, a toast is shown and the user stays on the
                // guide. When the server version is higher the tap does nothing, because the
                // update prompt handles that case.
                if (versionEty != null && 1 == versionEty.getRes()) {
                    int codeversion = GetCurrentVersionCode();
                    if (codeversion >= Integer.parseInt(versionEty.getVersions())) {
                        SharedPreferences preferences = getSharedPreferences("flowerlease", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("isfirststart", false);
                        // commit writes synchronously, so the flag is stored before this activity
                        // finishes.
                        editor.commit();
                        Intent intent = new Intent();
                        intent.setClass(this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    T.show(this, "正在查询版本号");
                }
                break;
        }
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Set before the version check so that a version reply arriving later can navigate in
            // processversion.
            isCountdown = true;
            if (versionEty != null && 1 == versionEty.getRes()) {
                int codeversion = GetCurrentVersionCode();
                if (codeversion >= Integer.parseInt(versionEty.getVersions())) {
                    Intent intent = new Intent();
                    intent.setClass(StartbackAty.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    private int GetCurrentVersionCode() {
        // Stays 0 if the package lookup fails, which makes any positive server version look newer.
        int versionCode = 0;
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                // an interrupted request delivers an empty result array
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GetCurNewsVersion();
                } else {
                    // A denied permission shows a toast and closes the launch screen.
                    T.show(this,"很遗憾你把存储权限禁用了。请务必开启存储权限享受我们提供的服务吧。");
                    finish();
                }
                break;
            default:
                // Request codes this activity did not issue are passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
