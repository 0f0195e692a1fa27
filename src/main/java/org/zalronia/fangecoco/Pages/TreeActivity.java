/*
 * Shows the tree page from ServerInfo.urlTreeVerbo in a full-screen WebView with pan and zoom
 * enabled. The page calls back through the "call_device" bridge, and the only name handled is
 * "SHOW-TENSE". That action opens PracticeActivity with the "contents" string, but only when
 * LimitFunction.canUse allows it. A back press finishes the activity, or asks MyApplication to
 * restart the app when hasChangeOption is true.
 */
package org.zalronia.fangecoco.Pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.zalronia.fangecoco.R;
import org.zalronia.fangecoco.Tools.MyApplication;
import org.zalronia.fangecoco.Tools.MyWebView;
import org.zalronia.fangecoco.Tools.ServerInfo;
import org.zalronia.fangecoco.Tools.SupportTools;
import org.zalronia.fangecoco.Tools.WebAppInterface;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeActivity extends AppCompatActivity {
    /**
     * Chooses the exit path in trigerExit: false simply finishes the activity, true requires an
     * app restart.
     */
    Boolean hasChangeOption = false;

    /** UI */
    public WebView mWebView;

    /**
     * Starts the activity from any Context the caller passes in, with no extra intent data.
     */
    public static void showUP(Context context) {
        context.startActivity(new Intent(context, TreeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // normal tweaks
        SupportTools.setFullScreen(this, true);

        // set layout
        setContentView(R.layout.activity_tree);

        // load control
        mWebView = findViewById(R.id.activity_tree_webview);

        // set control
        mWebView.getSettings().setJavaScriptEnabled(true);
        MyWebView.enableFileAccess(mWebView);
        MyWebView.enableLocalStorage(mWebView);
        MyWebView.enablePanZoom(mWebView);

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient());

        // load url!
        mWebView.loadUrl(ServerInfo.urlTreeVerbo);

        // get class for js to call me!
        mWebView.addJavascriptInterface(new WebAppInterface(mWebView, new WebAppInterface.OnCallDeviceListener() {
            @Override
            public void onCallDevice(JSONObject results) {
                // Bridge calls are handled on the UI thread because the handler starts an
                // activity.
                TreeActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // A missing "name" or "contents" throws JSONException, and the call is
                            // then ignored.
                            String function_name = results.getString("name");

                            if (function_name.equals("SHOW-TENSE")) {
                                if (LimitFunction.canUse(TreeActivity.this, "default", "通过方格语法愉快地学习意大利语")) {
                                    String key_word = results.getString("contents");
                                    if (key_word != null) {
                                        PracticeActivity.showUP(TreeActivity.this, key_word);
                                    }
                                }
                            }
                        }
                        catch (JSONException ignored) {}
                    }
                });
            }
        }), "call_device");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with MyApplication as the current one each time it comes to the
        // front.
        MyApplication.setCurrentActivity(this);
    }

    // 使用返回上一个Intent的提示
    @Override
    public void onBackPressed() {
        trigerExit();
    }

    public void trigerExit() {
        // back to the Tabs Page
        if (!hasChangeOption) {
            // Returns to the activity beneath it, normally TabsActivity.
            finish();
            return;
        }
        // change language option, requires restart
        MyApplication.requireRestart(this);
    }

}
