/*
 * Stand-in for the AMap SDK (the served one needs Android native libraries and AMap's servers).
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Input tips from a small list of places that ships here: each place whose name, district or
 * address holds every typed word (split on spaces), in the list's order, answered on the main thread.
 */
public class Inputtips {
    public static final int SUCCESS = 1000;
    private static final Tip[] PLACES = {
            new Tip("上海虹桥站", "上海市闵行区", "申贵路1500号", new LatLonPoint(31.194332, 121.320078)),
            new Tip("虹桥天地", "上海市闵行区", "申长路688号", new LatLonPoint(31.192870, 121.315562)),
            new Tip("七宝古镇", "上海市闵行区", "青年路", new LatLonPoint(31.155950, 121.350740)),
            new Tip("中山公园", "上海市长宁区", "长宁路780号", new LatLonPoint(31.220090, 121.415320)),
            new Tip("人民广场", "上海市黄浦区", "人民大道", new LatLonPoint(31.231706, 121.472644)),
            new Tip("南京东路", "上海市黄浦区", "南京东路步行街", new LatLonPoint(31.238880, 121.484570)),
            new Tip("陆家嘴", "上海市浦东新区", "世纪大道", new LatLonPoint(31.239688, 121.499755)),
            new Tip("徐家汇", "上海市徐汇区", "虹桥路1号", new LatLonPoint(31.195680, 121.437200)),
            new Tip("静安寺", "上海市静安区", "南京西路1686号", new LatLonPoint(31.223440, 121.445750)),
            new Tip("五角场", "上海市杨浦区", "淞沪路", new LatLonPoint(31.300320, 121.514190)),
    };
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        String[] words = query.getKeyword() == null ? new String[0] : query.getKeyword().trim().split("\\s+");
        for (Tip place : PLACES) {
            String text = place.getName() + place.getDistrict() + place.getAddress();
            boolean all = words.length > 0 && !words[0].isEmpty();
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                tips.add(place);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, SUCCESS);
                }
            }
        });
    }
}
