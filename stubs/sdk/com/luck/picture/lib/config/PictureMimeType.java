/*
 * Stand-in for PictureSelector 2.x's media kinds.
 */
package com.luck.picture.lib.config;

public class PictureMimeType {

    public static int ofImage() {
        return 1;
    }
}
