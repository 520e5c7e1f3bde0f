/*
 * Stand-in for PictureSelector 2.x's file helper: its cache is the pictures it copied.
 */
package com.luck.picture.lib.tools;

import android.content.Context;

import com.luck.picture.lib.PictureSelector;

import java.io.File;

public class PictureFileUtils {

    public static void deleteCacheDirFile(Context context) {
        File[] files = PictureSelector.cacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
