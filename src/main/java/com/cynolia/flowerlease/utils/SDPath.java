package com.cynolia.flowerlease.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SDPath {

    /** The app's folder for downloads and pictures: on the card when one is there, else inside the app. */
    public static String getSDPath(Context context) {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalFilesDir(null) : null;
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
