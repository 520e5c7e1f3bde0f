/*
 * Keeps the last toast in a static field so that show can cancel it first.
 */
package com.cynolia.flowerlease.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts: one at a time, the newest text replacing the last.
 */
public class T {
    private static Toast toast;

    public static void show(Context context, CharSequence msg) {
        if (context == null) {
            return;
        }
        hideToast();
        // The application context keeps the static field from holding on to the calling Activity.
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void hideToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
