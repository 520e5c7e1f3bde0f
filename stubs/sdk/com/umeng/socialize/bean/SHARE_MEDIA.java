/*
 * Stand-in for Umeng share's platform names (the real SDK opens other apps' share sheets).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}
