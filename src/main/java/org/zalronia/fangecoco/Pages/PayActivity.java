/*
 * Runs the activation screen: a WebView shows the payment page, and the page talks back through
 * the "call_device" JavaScript bridge. Links on the payment server's scheme and host load inside
 * the WebView, and all other links go to the system. "ReveivePayments" messages and the post-login
 * check in refreshPaymentInfoAfterLogin both end in setPayments, which stores the latest payment
 * for the signed-in email. "yapilaTrade" opens an external URL and then shows a dialog whose
 * confirm button reloads the payment page.
 */
package org.zalronia.fangecoco.Pages;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

import org.zalronia.fangecoco.Data.HttpRequestAsync;
import org.zalronia.fangecoco.R;
import org.zalronia.fangecoco.Setting.Settings;
import org.zalronia.fangecoco.Tools.Alert;
import org.zalronia.fangecoco.Tools.MyApplication;
import org.zalronia.fangecoco.Tools.ServerInfo;
import org.zalronia.fangecoco.Tools.SupportTools;
import org.zalronia.fangecoco.Tools.WebAppInterface;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends AppCompatActivity {

    /**
     * Static so that the static setPayments can show its error alert without an activity instance;
     * showUP sets it to whatever context launched this screen.
     */
    public static Context mContext;

    public WebView mWebView;

    public static void showUP(Context context) {
        mContext = context;
        context.startActivity(new Intent(context, PayActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SupportTools.setFullScreen(this, true);

        setContentView(R.layout.activity_pay);

        // When the login check fails, the activity closes and returns before any WebView setup, so
        // mWebView stays null.
        if (!LimitFunction.isLogin(this, "激活功能不可用用")) {
            finish();
            return;
        }

        mWebView = findViewById(R.id.pay_activity_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Every navigation is intercepted. Same-server links are loaded explicitly, and anything
        // else becomes an ACTION_VIEW intent; if no app can handle it, the exception is swallowed
        // and nothing happens.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (isPaymentServerUrl(uri)) {
                    view.loadUrl(uri.toString());
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // no application can open this link
                    }
                }
                // Returning true stops the WebView's own load, so the explicit loadUrl above is
                // the only load for payment-server links.
                return true;
            }
        });

        // Messages are dispatched on their "name" field, and the three checks are independent. A
        // missing "name" or "contents", or the wrong type for them, ends in the warning alert
        // below.
        mWebView.addJavascriptInterface(new WebAppInterface(mWebView, new WebAppInterface.OnCallDeviceListener() {
            @Override
            public void onCallDevice(JSONObject message) {
                try {
                    String name = message.getString("name");

                    if (name.equals("ReveivePayments")) {
                        JSONObject news = message.getJSONObject("contents");
                        setPayments(news);
                    }

                    if (name.equals("yapilaTrade")) {
                        String urlString = message.getString("contents");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                        startActivity(intent);
                        // The dialog is shown right after the external URL is launched, so it is
                        // waiting when the user comes back.
                        showFinshPaymentAlert();
                    }

                    if (name.equals("Share")) {
                        String urlString = message.getString("contents");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    Alert.showWarningAlertBy(mContext, "激活遇到一些问题",
                            "错误信息:" + e.getLocalizedMessage() +
                                    "\n如需帮助, 请微信联系support_demo", "好的");
                }
            }
        }), "call_device");

        loadPaymentPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setCurrentActivity(this);
    }

    public void loadPaymentPage() {
        mWebView.loadUrl(ServerInfo.urlPayment());
    }

    /**
     * Only scheme and host are compared, both ignoring case; path, query and port are ignored. A
     * link with the payment URL's host but another path therefore stays in the WebView. A null
     * uri, or a payment URL without a host or scheme, makes the check false.
     */
    private boolean isPaymentServerUrl(Uri uri) {
        Uri base = Uri.parse(ServerInfo.urlPayment());
        String host = base.getHost();
        String scheme = base.getScheme();
        return host != null && scheme != null && uri != null
                && host.equalsIgnoreCase(uri.getHost())
                && scheme.equalsIgnoreCase(uri.getScheme());
    }

    public void showFinshPaymentAlert() {
        // Not cancelable, so it closes only through a button. Confirm reloads the payment page to
        // show its updated state, and cancel leaves the page as it is.
        AwesomeSuccessDialog dialog = new AwesomeSuccessDialog(this)
                .setTitle("\n已通过支付宝完成付款")
                .setMessage("付款成功后 方格单词会为您自动激活\n")
                .setColoredCircle(R.color.dialogSuccessBackgroundColor)
                .setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                .setCancelable(false)
                .setPositiveButtonText("确定")
                .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                .setPositiveButtonTextColor(R.color.white)
                .setNegativeButtonText("取消")
                .setNegativeButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                .setNegativeButtonTextColor(R.color.white)
                .setPositiveButtonClick(new Closure() {
                    @Override
                    public void exec() {
                        loadPaymentPage();
                    }
                })
                .setNegativeButtonClick(new Closure() {
                    @Override
                    public void exec() {

                    }
                });
        dialog.show();
    }

    /**
     * Posts the current email as a form parameter. A reply that is not a JSON object only shows a
     * toast, while a valid object goes through the same checks as a page message.
     */
    public static void refreshPaymentInfoAfterLogin() {
        String url = ServerInfo.urlPaymentCheck();
        String paras = "user_email=" + Settings.mUserEmail;
        HttpRequestAsync.post(url, paras, new HttpRequestAsync.Callback() {
            @Override
            public void onResponse(String result) {

                try {
                    JSONObject response = new JSONObject(result);
                    setPayments(response);
                } catch (JSONException e) {
                    SupportTools.showToastBy("自动恢复购买失败");
                }
            }
        });
    }

    /**
     * The payment is stored only when "user_email" equals the signed-in email, so a reply for
     * another account is silently ignored. A missing "user_email", "mobile_coco_payments" or
     * "latest_payment" raises the JSON error, which shows an alert through the static mContext.
     */
    public static void setPayments(JSONObject responses) {
        try {
            String user_email = responses.getString("user_email");
            if (user_email.equals(Settings.mUserEmail)) {
                JSONObject payments = responses.getJSONObject("mobile_coco_payments");
                String latest_payment = payments.getString("latest_payment");
                Settings.setLastestPaid(latest_payment);
                SupportTools.showToastBy("已验证激活信息");
            }
        } catch (JSONException e) {
            Alert.showWarningAlertBy(mContext, "激活遇到一些问题",
                    "错误信息:" + e.getLocalizedMessage() +
                            "\n如需帮助, 请微信联系support_demo", "好的");
        }
    }
}
