/*
 * Ties page loading in a WebView to MyLoading: each page start puts the shared spinner over the
 * activity's content root, and each page finish removes it.
 */
package org.zalronia.fangecoco.Tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows MyLoading over the activity while a page loads.
 */
public class MyWebViewClient extends WebViewClient {

    private final Activity mActivity;

    public MyWebViewClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Repeated starts while the spinner already sits in the content root are ignored by
        // MyLoading.
        MyLoading.startLoadingInView(mActivity, mActivity.findViewById(android.R.id.content));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        MyLoading.stopLoading();
    }
}
