/*
 * Stand-in for the banner 1.x library's click listener.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
