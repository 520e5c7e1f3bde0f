/*
 * Builds the home screen: a title bar with message and scan buttons, an image banner, a grid of
 * flower types and a group of description rows. All of them are filled from two HTTP GET requests
 * that start in initview and run again on each pull-to-refresh. The home response is kept in
 * homeEty and shared by the banner, the grid adapter and both click handlers, and a grid click
 * hands it to the next screen as JSON. Only the home request stops the pull-to-refresh spinner.
 * Scanning needs a logged-in member and the camera permission, which this fragment requests with
 * code 100 and handles in onRequestPermissionsResult.
 */
package com.cynolia.flowerlease.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.activitys.LoginAty;
import com.cynolia.flowerlease.activitys.MyMessageAty;
import com.cynolia.flowerlease.activitys.ScanCodeAty;
import com.cynolia.flowerlease.activitys.TakeRushListAty;
import com.cynolia.flowerlease.activitys.WebAty;
import com.cynolia.flowerlease.adapter.FlowerTypeAdp;
import com.cynolia.flowerlease.entity.HomeEty;
import com.cynolia.flowerlease.entity.IconlistEty;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.cynolia.flowerlease.utils.MoneyUtil;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.T;
import com.cynolia.flowerlease.views.MyGridView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HomeFragment extends Fragment implements OnBannerListener, PtrHandler, View.OnClickListener, AdapterView.OnItemClickListener {

    private RelativeLayout rl_titlebar;
    private View view_head;
    private LinearLayout ll_description_group;
    private TextView tv_titlebar_name;
    private ImageView img_titlebar_logo;
    private ImageView img_left_btn;
    private ImageView img_right_btn;

    private Banner banner;
    private PtrClassicFrameLayout ultra_ptr_frame;
    private MyGridView gv_flowertype;
    /**
     * Null until the first home request parses, and replaced on every refresh. Banner and grid
     * clicks read it, and they can only happen after processhome has filled those views from a
     * successful response.
     */
    private HomeEty homeEty;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.fragment_home, container, false);
        return viewFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rl_titlebar = (RelativeLayout) view.findViewById(R.id.rl_titlebar);
        view_head = view.findViewById(R.id.view_head);
        ll_description_group = (LinearLayout) view.findViewById(R.id.ll_description_group);
        tv_titlebar_name = (TextView) view.findViewById(R.id.tv_titlebar_name);
        img_titlebar_logo = (ImageView) view.findViewById(R.id.img_titlebar_logo);
        img_left_btn = (ImageView) view.findViewById(R.id.img_left_btn);
        img_right_btn = (ImageView) view.findViewById(R.id.img_right_btn);
        img_right_btn.setVisibility(View.VISIBLE);
        banner = (Banner) view.findViewById(R.id.banner);
        ultra_ptr_frame = (PtrClassicFrameLayout) view.findViewById(R.id.ultra_ptr_frame);
        ultra_ptr_frame.disableWhenHorizontalMove(true);

        view.findViewById(R.id.ll_shared).setOnClickListener(this);
        view.findViewById(R.id.ll_return).setOnClickListener(this);
        view.findViewById(R.id.ll_replacement).setOnClickListener(this);

        gv_flowertype = (MyGridView) view.findViewById(R.id.gv_flowertype);
        gv_flowertype.setOnItemClickListener(this);

        initview();
    }

    private void initview() {
        // The title bar shows a logo instead of text; the left button opens messages and the right
        // one opens the scanner.
        img_titlebar_logo.setVisibility(View.VISIBLE);
        img_titlebar_logo.setImageResource(R.mipmap.ic_title_logo);

        img_left_btn.setImageResource(R.drawable.sl_titlebar_msg_style);
        img_right_btn.setImageResource(R.drawable.sl_titlebar_scan_style);

        img_left_btn.setOnClickListener(this);
        img_right_btn.setOnClickListener(this);

        ultra_ptr_frame.setPtrHandler(this);
        ultra_ptr_frame.disableWhenHorizontalMove(true);

        banner.setOnBannerListener(this);
        SetTitleBarSize();
        SetBannerSize();
        banner.setImageLoader(new GlideImageLoader());

        GetHomeData();
        GetIcolist();
    }

    //花卉说明
    private void GetIcolist() {
        // Fills the description rows. Errors and cancellations are ignored, so the layout keeps
        // its own text and images.
        RequestParams params = new RequestParams("http://203.0.113.17/json/icolist.aspx");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("首页说明", s);
                IconlistEty iconlistEty = new Gson().fromJson(s, IconlistEty.class);
                processicon(iconlistEty);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 花卉类别说明
     * */
    private void processicon(IconlistEty iconlistEty) {
        // Only even-indexed children are read, each must be a LinearLayout, and child i uses
        // element i/2. With five children, children 0, 2 and 4 take elements 0, 1 and 2, so the
        // response needs at least that many elements. An empty title or image leaves the current
        // view content as it is.
        int childCount = ll_description_group.getChildCount();
        for (int i = 0; i < childCount; i += 2) {
            LinearLayout layout = (LinearLayout) ll_description_group.getChildAt(i);
            int childCount1 = layout.getChildCount();
            for (int j = 0; j < childCount1; j++) {
                View v = layout.getChildAt(j);
                if (v instanceof TextView) {
                    TextView textView = (TextView) layout.getChildAt(j);
                    String title = iconlistEty.getElements().get(i / 2).getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        textView.setText(title);
                    }
                } else if (v instanceof ImageView) {

                    ImageView imageView = (ImageView) layout.getChildAt(j);
                    String img = iconlistEty.getElements().get(i / 2).getImg();
                    if (!TextUtils.isEmpty(img)) {
                        x.image().bind(imageView, img);
                    }
                }
            }
        }
    }

    /*加载首页数据*/
    private void GetHomeData() {
        RequestParams params = new RequestParams("http://203.0.113.17/json/indexs.aspx");
        // The connect timeout is 10 * 1000 ms, which is ten seconds.
        params.setConnectTimeout(10 * 1000);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                homeEty = new Gson().fromJson(result, HomeEty.class);
                processhome();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The same check runs in onError, onCancelled and onFinished, so the spinner stops
                // however the request ends. refreshComplete is called only while a refresh is
                // running.
                if (ultra_ptr_frame.isRefreshing()) {
                    ultra_ptr_frame.refreshComplete();
                }
                // getString and the toast need an attached fragment, so a failure that arrives
                // after the fragment is removed shows nothing.
                if (isAdded()) {
                    T.show(getContext(), getString(R.string.fail));
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (ultra_ptr_frame.isRefreshing()) {
                    ultra_ptr_frame.refreshComplete();
                }
            }

            @Override
            public void onFinished() {
                if (ultra_ptr_frame.isRefreshing()) {
                    ultra_ptr_frame.refreshComplete();
                }
            }
        });
    }

    private void processhome() {
        // A res of 1 means success. Otherwise the server's msg is shown, or the generic failure
        // text if parsing gave null.
        if (homeEty != null && 1 == homeEty.getRes()) {
            // The banner gets SlideshowsBean objects, not image URLs; GlideImageLoader casts each
            // one back to read its image.
            banner.setImages(homeEty.getSlideshows());
            banner.start();

            // A new adapter is made on each load, so a refresh replaces everything in the grid.
            FlowerTypeAdp flowerTypeAdp = new FlowerTypeAdp(getContext(), homeEty);
            gv_flowertype.setAdapter(flowerTypeAdp);
        } else {
            T.show(getContext(), homeEty != null ? homeEty.getMsg() : getString(R.string.fail));
        }
    }

    /*设置Banner高度*/
    private void SetBannerSize() {
        // The banner height is the screen width divided by 1.3 and cut to an int, so a screen 1080
        // px wide gives a height of about 830 px.
        int w = ScreenSize.getwidthsize(getContext());
        int h = (int) Double.parseDouble(MoneyUtil.moneydiv(String.valueOf(w), "1.3"));
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = h;
        banner.setLayoutParams(layoutParams);
    }

    /**
     * From API 19 the bar is 64 dp tall and view_head is shown; below that it is 40 dp and
     * view_head is removed from the layout.
     */
    private void SetTitleBarSize() {
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int h = ScreenSize.dip2px(getContext(), 64);
            view_head.setVisibility(View.VISIBLE);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = h;
        } else {
            view_head.setVisibility(View.GONE);
            int h = ScreenSize.dip2px(getContext(), 40);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = h;
        }
        rl_titlebar.setLayoutParams(layoutParams);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull is allowed only when the content cannot scroll any further up, so pulling in the
        // middle of a list scrolls it instead of refreshing.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Both requests run again, but only GetHomeData's callbacks call refreshComplete.
        GetHomeData();
        GetIcolist();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left_btn:
                Intent intent = new Intent();
                intent.setClass(getContext(), MyMessageAty.class);
                startActivity(intent);
                break;
            case R.id.img_right_btn:
                /*扫一扫*/
                String memberid = MyApplicaction.getController().getMemberid();
                // Without a member id the login screen opens with isback true; with one, the
                // camera permission is checked before scanning.
                if (TextUtils.isEmpty(memberid)) {
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(getActivity(), LoginAty.class);
                    loginIntent.putExtra("isback", true);
                    startActivity(loginIntent);
                } else {
                    IsCamera();
                }
                break;
            // Each of the three tiles opens WebAty with its own type extra: 6, 5 or 4.
            case R.id.ll_replacement:
                Intent intent1 = new Intent();
                intent1.setClass(getContext(), WebAty.class);
                intent1.putExtra("type", 6);
                startActivity(intent1);
                break;
            case R.id.ll_return:
                Intent intent2 = new Intent();
                intent2.setClass(getContext(), WebAty.class);
                intent2.putExtra("type", 5);
                startActivity(intent2);
                break;
            case R.id.ll_shared:
                Intent intent3 = new Intent();
                intent3.setClass(getContext(), WebAty.class);
                intent3.putExtra("type", 4);
                startActivity(intent3);
                break;
        }
    }

    private void IsCamera() {
        // Runtime permission applies from API 23. Calling the fragment's own requestPermissions
        // sends the answer to onRequestPermissionsResult below, with the same code 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
            } else {
                JumpScanCode();
            }
        } else {
            JumpScanCode();
        }
    }

    private void JumpScanCode() {
        Intent intent = new Intent();
        intent.setClass(getContext(), ScanCodeAty.class);
        startActivity(intent);
    }

    @Override
    public void OnBannerClick(int position) {
        // position indexes the slideshow list of homeEty, the same list given to the banner in
        // processhome, and its url is passed to WebAty.
        String url = homeEty.getSlideshows().get(position).getUrl();
        Intent intent = new Intent();
        intent.setClass(getContext(), WebAty.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /*抢花码*/
        Intent intent = new Intent();
        intent.setClass(getContext(), TakeRushListAty.class);
        // Sends the whole home response as JSON plus the id of the tapped type; the adapter's
        // items must be TypesBean for this cast to work.
        intent.putExtra("flower", new Gson().toJson(homeEty));
        intent.putExtra("flowerid", ((HomeEty.TypesBean) parent.getItemAtPosition(position)).getId());
        startActivity(intent);
    }

    /*扫一扫权限申请*/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // An empty result array, as when the request is interrupted, counts as a denial
                // and shows the toast; only a granted first result opens the scanner.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    T.show(getContext(), "很遗憾你把相机权限禁用了。请务必开启相机权限享受我们提供的服务吧。");
                } else {
                    JumpScanCode();
                }
                break;
        }
    }

    /**
     * The banner's image loader. path is each object passed to banner.setImages, so it must be a
     * SlideshowsBean, and FIT_XY stretches the image to fill the banner whatever its shape.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, final ImageView imageView) {
            ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            HomeEty.SlideshowsBean slideshowsBean = (HomeEty.SlideshowsBean) path;
            x.image().bind(imageView, slideshowsBean.getImg(), imageOptions);
        }
    }
}
