/*
 * Stand-in for Umeng share's ShareAction. The share sheet opens other apps, which are not here:
 * open() keeps what is shared and to which platforms, as the last share.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.Arrays;
import java.util.List;

public class ShareAction {
    private static ShareAction last;
    private UMWeb web;
    private List<SHARE_MEDIA> platforms;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = Arrays.asList(platforms);
        return this;
    }

    public void open() {
        last = this;
    }

    public static ShareAction getLast() {
        return last;
    }

    public UMWeb getWeb() {
        return web;
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return platforms;
    }
}
