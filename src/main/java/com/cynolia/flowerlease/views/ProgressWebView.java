/*
 * The constructor adds a bar as a child, turns on JavaScript and installs two clients: one opens
 * every link in this same view, the other moves the bar and passes the title and completion to
 * onWeblistener.
 */
package com.cynolia.flowerlease.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * A web view with a loading bar along its top; it tells its listener the page's title and when
 * the page has loaded.
 */
public class ProgressWebView extends WebView {
    private final ProgressBar progressbar;
    /**
     * Null until setOnWeblistener is called; events before then are not passed on.
     */
    private OnWeblistener onWeblistener;

    public interface OnWeblistener {
        void SetTitle(String title);

        void loadcomplete();
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width and 8 raw pixels tall, not dp.
        progressbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8));
        addView(progressbar);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // True tells the WebView the link is handled here, after loadUrl above has opened
                // it in this view.
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressbar.setProgress(newProgress);
                // The bar is hidden once progress reaches 100 and shown again on any lower value,
                // such as at the start of the next page.
                progressbar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
                if (newProgress >= 100 && onWeblistener != null) {
                    onWeblistener.loadcomplete();
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (onWeblistener != null) {
                    onWeblistener.SetTitle(title);
                }
                super.onReceivedTitle(view, title);
            }
        });
    }

    public void setOnWeblistener(OnWeblistener onWeblistener) {
        this.onWeblistener = onWeblistener;
    }
}
