/*
 * Stand-in for Umeng share's ShareAction. The share sheet opens other apps, which are not here:
 * open() keeps what is shared, as the last share.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private static ShareAction last;
    private UMWeb web;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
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
}
