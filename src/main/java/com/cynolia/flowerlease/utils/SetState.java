package com.cynolia.flowerlease.utils;

import android.app.Activity;
import android.view.WindowManager;

public class SetState {

    /** Lets the page draw under the status bar; the title bars leave room for it (view_head). */
    public static void setTranslucentStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
