/*
 * Robolectric tests of the screens that talk to the server (login, payment and the version check)
 * against a local stub server on a free port. Background requests answer on the main thread, so
 * tests wait with AppHost.waitFor for the expected toast or dialog, then check Settings and the
 * intents each screen starts. Setting the latest skip day to today keeps the automatic update
 * check from running, so only the tests about that check leave it unset.
 */
package org.zalronia.fangecoco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalronia.fangecoco.AppHost.lastScript;
import static org.zalronia.fangecoco.AppHost.send;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.PopupMenu;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.zalronia.fangecoco.Pages.LimitFunction;
import org.zalronia.fangecoco.Pages.LoginActivity;
import org.zalronia.fangecoco.Pages.PayActivity;
import org.zalronia.fangecoco.Pages.TabsActivity;
import org.zalronia.fangecoco.Setting.Settings;
import org.zalronia.fangecoco.Tools.ServerInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ServerJobsTest {

    /**
     * Computed once when the class loads, in the same form the skip-day settings hold.
     */
    private static final String TODAY = LimitFunction.makeTodayTimeString();
    private AppServer server;

    @Before
    public void setUp() {
        AppHost.freshStart();
    }

    @After
    public void tearDown() {
        // Stopping here too means a failed assertion leaves no server running; a test that already
        // stopped its last server nulls the field.
        if (server != null) {
            server.stop();
        }
    }

    private void serve(String version) throws Exception {
        // Port 0 lets the stub pick a free port; its url() becomes the server name from which
        // ServerInfo builds every address.
        server = AppServer.start(0, version, "修正了一些问题", "http://127.0.0.1/download");
        Settings.setServerName(server.url());
    }

    private TabsActivity launchTabs() {
        return Robolectric.buildActivity(TabsActivity.class).setup().get();
    }

    /** What the WebView does with the login form: post it and follow the answer's address. */
    private static String submitLogin(String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerInfo.urlLogin()).openConnection();
        // Redirects are not followed, so the 302 and its Location, which carries the login result,
        // can be read directly.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private static WebResourceRequest request(String url) {
        // A main-frame GET marked as a redirect, as the WebView reports following the login
        // answer.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void loginSavesAccountChecksPaymentAndUpdatesTabs() throws Exception {
        serve(Settings.CURRENT_VERSION);
        Settings.setLatestSkipDay(TODAY);
        TabsActivity tabs = launchTabs();
        // Logged out, USER-INFO starts the login screen; that intent is used to build it.
        send(tabs.mWebView, "USER-INFO", null);
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity login = controller.get();
        WebView page = login.findViewById(R.id.login_webview);
        assertEquals(ServerInfo.urlLogin(), shadowOf(page).getLastLoadedUrl());

        // Registers the account first; the registration answer itself is not fed to the web view
        // client.
        assertTrue(submitLogin("user_email=ann%40example.com&nick_name=Ann&password=pw&action=register").contains("REGIST_SUCCESS"));
        // A wrong password's redirect only toasts; nothing is saved and the login screen stays
        // open.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                request(submitLogin("user_email=ann%40example.com&password=wrong&action=login")));
        assertEquals("密码错误啦", ShadowToast.getTextOfLatestToast());
        assertNull(Settings.mUserEmail);
        assertFalse(login.isFinishing());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                request(submitLogin("user_email=ann%40example.com&password=pw&action=login")));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("ann@example.com", Settings.mUserEmail);
        assertTrue(login.isFinishing());
        // A good login finishes the screen and starts a background payment check; the stub reports
        // no payment, so the stored time is empty.
        AppHost.waitFor(() -> "已验证激活信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已验证激活信息", ShadowToast.getTextOfLatestToast());
        assertEquals("", Settings.getLastestPaid());

        // The tabs page receives the nickname only once the login screen is destroyed.
        controller.destroy();
        assertEquals("setUserInfo(\"Ann\");", lastScript(tabs.mWebView));
    }

    @Test
    public void paymentScreenNeedsLoginThenStoresPayments() throws Exception {
        serve(Settings.CURRENT_VERSION);
        Settings.setLatestSkipDay(TODAY);
        TabsActivity tabs = launchTabs();
        PayActivity.showUP(tabs);
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        // Without an account the payment screen finishes at once and shows the login prompt.
        assertTrue(Robolectric.buildActivity(PayActivity.class, intent).setup().get().isFinishing());
        assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        Settings.saveUserInfo("ann@example.com", "Ann");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // The email is URL-encoded into the payment address, @ becoming %40.
        assertEquals(server.url() + "/payment?user_email=ann%40example.com", shadowOf(pay.mWebView).getLastLoadedUrl());

        JSONObject payments = new JSONObject("{\"user_email\": \"ann@example.com\", "
                + "\"mobile_coco_payments\": {\"latest_payment\": \"2026-12-01 10:00\"}}");
        // ReveivePayments stores mobile_coco_payments.latest_payment as the latest paid time.
        send(pay.mWebView, "ReveivePayments", payments);
        assertEquals("2026-12-01 10:00", Settings.getLastestPaid());

        // A trade URL is opened outside the app and a dialog is left on screen.
        send(pay.mWebView, "yapilaTrade", server.url() + "/payment/pay");
        assertEquals(server.url() + "/payment/pay", shadowOf(pay).getNextStartedActivity().getDataString());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        send(pay.mWebView, "Share", "https://share.example/fangecoco");
        assertEquals("https://share.example/fangecoco", shadowOf(pay).getNextStartedActivity().getDataString());
        // Links to other hosts leave the app through an intent, while the server's own pages load
        // in the web view and start nothing.
        shadowOf(pay.mWebView).getWebViewClient().shouldOverrideUrlLoading(pay.mWebView, request("https://bank.example/pay"));
        assertEquals("https://bank.example/pay", shadowOf(pay).getNextStartedActivity().getDataString());
        shadowOf(pay.mWebView).getWebViewClient().shouldOverrideUrlLoading(pay.mWebView, request(server.url() + "/payment/pay"));
        assertEquals(server.url() + "/payment/pay", shadowOf(pay.mWebView).getLastLoadedUrl());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    /**
     * Logged in, USER-INFO shows a popup menu; item 2 starts the check, whose progress dialog is
     * recognised by its title.
     */
    private static void checkByMenu(TabsActivity tabs) throws Exception {
        send(tabs.mWebView, "USER-INFO", null);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(2));
        AppHost.idle(0);
        assertEquals("\n正在检查更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void menuCheckShowsNewVersionOrUpToDateOrFailure() throws Exception {
        Settings.saveUserInfo("ann@example.com", "Ann");
        serve("9.99");
        Settings.setLatestSkipDay(TODAY);
        TabsActivity tabs = launchTabs();
        checkByMenu(tabs);
        // Version 9.99 is newer than the current one, so the dialog offers the update; its
        // positive button opens a chooser wrapping a view intent for the download link.
        AppHost.waitFor(() -> "方格单词已发布新的版本".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("方格单词已发布新的版本", shadowOf(update).getTitle());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
        Intent download = shadowOf(tabs).getNextStartedActivity();
        assertEquals("http://127.0.0.1/download", ((Intent) download.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        server.stop();

        serve(Settings.CURRENT_VERSION);
        // When up to date, the menu check toasts and clears the recorded skipped days.
        Settings.setSkipedDays("#2026-12-01");
        checkByMenu(tabs);
        AppHost.waitFor(() -> "当前版本是最新的".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("当前版本是最新的", ShadowToast.getTextOfLatestToast());
        assertEquals("", Settings.getSkipedDays());
        server.stop();
        // Nulling the field keeps tearDown from stopping this server a second time.
        server = null;

        tabs.finish();
        // With no server the check fails; its progress dialog belongs to the newly launched
        // screen, not the finished first one.
        TabsActivity second = launchTabs();
        checkByMenu(second);
        assertSame(second, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
        AppHost.waitFor(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void automaticCheckCountsSkippedDays() throws Exception {
        serve("9.99");
        Settings.setSkipedDays("#2026-12-01");
        // Without today's skip day, launching runs the check and appends today at once; one preset
        // day plus today makes two, and the message says the version lapses in 3 days.
        launchTabs();
        assertEquals("#2026-12-01#" + TODAY, Settings.getSkipedDays());
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(update).getMessage().toString().endsWith("当前版本将在3天后失效"));
        // Dismissing the dialog records today as the latest skip day, which keeps the automatic
        // check from running again today.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(0);
        assertEquals(TODAY, Settings.getLatestSkipDay());
    }

    @Test
    public void automaticCheckForcesUpdateAfterFiveSkippedDays() throws Exception {
        serve("9.99");
        // Five preset days plus today's launch: the message says the version has lapsed, the
        // dialog can't be cancelled and its negative button is hidden.
        Settings.setSkipedDays("#2026-12-01#2026-12-02#2026-12-03#2026-12-04#2026-12-05");
        launchTabs();
        AppHost.waitFor(() -> "方格单词已发布新的版本".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(forced).getMessage().toString().endsWith("当前版本已失效"));
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
