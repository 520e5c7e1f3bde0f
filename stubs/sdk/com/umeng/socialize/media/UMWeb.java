/*
 * Stand-in for Umeng share's web page; of what it would share it keeps the title, which a test reads.
 */
package com.umeng.socialize.media;

public class UMWeb {
    private String title;

    public UMWeb(String url) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
    }

    public String getTitle() {
        return title;
    }
}
