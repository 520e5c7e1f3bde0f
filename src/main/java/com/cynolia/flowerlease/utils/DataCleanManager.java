/*
 * Empties both cache folders by walking each one depth-first; the folders themselves stay.
 */
package com.cynolia.flowerlease.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folders: inside the app and on the card.
 */
public class DataCleanManager {

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    private static void deleteDir(File dir) {
        // A null folder or a null listFiles result ends the walk.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Contents go first, since File.delete fails on a folder that is not empty.
            if (child.isDirectory()) {
                deleteDir(child);
            }
            child.delete();
        }
    }
}
