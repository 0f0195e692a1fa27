/*
 * Shows the login web page full screen and turns its navigations into local login results. A
 * navigation to a URL containing "localhost" carries result_code, user_email and nick_name. These
 * decide whether to save the user, refresh payment info and close. showUP records the opening
 * WebView, so that onDestroy can reload it and refresh the tab screen's user info.
 */
package org.zalronia.fangecoco.Pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.zalronia.fangecoco.R;
import org.zalronia.fangecoco.Setting.Settings;
import org.zalronia.fangecoco.Tools.MyApplication;
import org.zalronia.fangecoco.Tools.MyWebViewClient;
import org.zalronia.fangecoco.Tools.ServerInfo;
import org.zalronia.fangecoco.Tools.SupportTools;

public class LoginActivity extends AppCompatActivity {

    /**
     * Stores the caller's WebView in a static field before starting the activity, so only the most
     * recent caller is reloaded on close.
     */
    static public void showUP(Context context, WebView from_webview) {
        mFromWebView = from_webview;
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
    public static WebView mFromWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SupportTools.setFullScreen(this, true);

        setContentView(R.layout.activity_login);

        WebView login_webview = findViewById(R.id.login_webview);

        login_webview.getSettings().setJavaScriptEnabled(true);
        login_webview.loadUrl(ServerInfo.urlLogin());

        login_webview.setWebViewClient(new MyWebViewClient( this ) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // The match is case-insensitive and may fall anywhere in the URL, not only in the
                // host.
                if (url.toLowerCase().contains("localhost")) {
                    String result_code = request.getUrl().getQueryParameter("result_code");
                    String user_email = request.getUrl().getQueryParameter("user_email");
                    String nick_name = request.getUrl().getQueryParameter("nick_name");

                    // Both login codes save the user, refresh payment info and close. Registration
                    // saves and closes without the payment refresh, and the failure codes only
                    // show a toast and keep the page open.
                    if (result_code.equals("LOGIN_OVERWRITE_SUCCESS")) {
                        SupportTools.shared().showToastBy("欢迎回到方格单词");
                        Settings.saveUserInfo(user_email, nick_name);
                        PayActivity.refreshPaymentInfoAfterLogin();
                        LoginActivity.this.finish();
                    }
                    if (result_code.equals("LOGIN_SUCCESS")) {
                        SupportTools.shared().showToastBy("登录成功");
                        Settings.saveUserInfo(user_email, nick_name);
                        PayActivity.refreshPaymentInfoAfterLogin();
                        LoginActivity.this.finish();
                    }
                    if (result_code.equals("REGIST_SUCCESS")) {
                        SupportTools.shared().showToastBy("欢迎来到方格单词");
                        Settings.saveUserInfo(user_email, nick_name);
                        LoginActivity.this.finish();
                    }
                    if (result_code.equals("LOGIN_FAIL")) {
                        SupportTools.shared().showToastBy("密码错误啦");
                    }
                    if (result_code.equals("LOGIN_EMPTY")) {
                        SupportTools.shared().showToastBy(user_email + " 还没注册哦");
                    }

                } else {
                    // Other URLs load in this same WebView; returning true stops the WebView from
                    // loading them itself.
                    view.loadUrl(url);
                }
                return true;
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the current one each time it returns to the foreground.
        MyApplication.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The opener's page is reloaded only if one was given. The tab screen is refreshed
        // regardless, so TabsActivity.instance must already exist.
        if (mFromWebView != null) {
            mFromWebView.reload();
        }

        // 刷新用户信息
        TabsActivity.instance.reloadUserInfo();
    }

}
