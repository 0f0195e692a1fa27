/*
 * Robolectric tests that start TabsActivity and drive it through its web view, with
 * RecordingWebView shadowing WebView and an AppServer answering on loopback. Each test starts with
 * AppHost.freshStart and a new server whose address is stored with Settings.setServerName before
 * launch runs, so the activity's requests reach this server. After launch, a test passes a named
 * message and its contents to the web view through send. It then checks the scripts evaluated back
 * with scripts and lastScript, the activities started, the dialogs shown and the saved settings.
 */
package org.zalronia.fangecoco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalronia.fangecoco.AppHost.lastScript;
import static org.zalronia.fangecoco.AppHost.scripts;
import static org.zalronia.fangecoco.AppHost.send;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.PopupMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.zalronia.fangecoco.Data.CocoDataController;
import org.zalronia.fangecoco.Data.TimeController;
import org.zalronia.fangecoco.Pages.LimitFunction;
import org.zalronia.fangecoco.Pages.LoginActivity;
import org.zalronia.fangecoco.Pages.PayActivity;
import org.zalronia.fangecoco.Pages.PracticeActivity;
import org.zalronia.fangecoco.Pages.TabsActivity;
import org.zalronia.fangecoco.Setting.Settings;
import org.zalronia.fangecoco.Tools.MyApplication;
import org.zalronia.fangecoco.Tools.ServerInfo;

import stubserver.AppServer;

/**
 * The shadow applies to every test in the class, so tabs.mWebView can be read with shadowOf for
 * loaded URLs and recorded scripts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class TabsActivityTest {

    /**
     * Started anew in setUp and stopped in tearDown, so no account or state carries over between
     * tests.
     */
    private AppServer server;
    private TabsActivity tabs;

    @Before
    public void setUp() throws Exception {
        AppHost.freshStart();
        // Port 0 lets the server pick a free port, and answering with Settings.CURRENT_VERSION
        // makes the version check find nothing newer, which the first test relies on.
        server = AppServer.start(0, Settings.CURRENT_VERSION, "当前版本", "http://127.0.0.1/download");
        Settings.setServerName(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void launch() {
        // setup() runs create, start and resume, so the page load and the startup update check are
        // already under way when a test asserts.
        tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
    }

    @Test
    public void startLoadsTabsPageReadsTensesAndChecksForUpdates() throws Exception {
        launch();
        assertEquals(ServerInfo.urlTabsController, shadowOf(tabs.mWebView).getLastLoadedUrl());
        // The tenses are read during startup, so the shared controller already holds all 5 before
        // any message is sent.
        assertEquals(5, CocoDataController.shared.mAllTenses.size());
        // the automatic check found this version up to date
        AppHost.waitFor(() -> LimitFunction.makeTodayTimeString().equals(Settings.getLatestSkipDay()));
        // The check finishes only after an HTTP round trip to the server, so waitFor blocks until
        // the skip day equals today before asserting it.
        assertEquals(LimitFunction.makeTodayTimeString(), Settings.getLatestSkipDay());
        // An up-to-date answer leaves the skipped-days setting as the empty string.
        assertEquals("", Settings.getSkipedDays());
    }

    @Test
    public void readyPageGetsTensesByMoodAndRapidWords() throws Exception {
        launch();
        send(tabs.mWebView, "StudyControllerReady", null);
        // With no saved login, the ready message yields exactly one script; in
        // savedLoginIsRestoredAtNextStart, setUserInfo is the last script evaluated instead.
        assertEquals(1, scripts(tabs.mWebView).size());
        String lists = lastScript(tabs.mWebView);
        assertTrue(lists.startsWith("redisplayLists(0, {"));
        // The lists group tense objects under mood keys and verb objects under their infinitives,
        // serialized as JSON inside the redisplayLists call.
        assertTrue(lists.contains("\"虚拟式\":[{\"mTense\":\"congiuntivo_presente\""));
        assertTrue(lists.contains("\"avere\":[{\"mVerbo\":\"avere\""));
        assertTrue(lists.contains("\"essere\":[") && lists.contains("\"parlare\":["));
    }

    @Test
    public void savedLoginIsRestoredAtNextStart() throws Exception {
        Settings.saveUserInfo("ann@example.com", "Ann");
        // freshStart followed by calling the application's onCreate imitates a new process, so the
        // name must come back from the stored preferences rather than from memory.
        AppHost.freshStart();
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        launch();
        send(tabs.mWebView, "StudyControllerReady", null);
        assertEquals("setUserInfo(\"Ann\");", lastScript(tabs.mWebView));
    }

    @Test
    public void searchSendsResults() throws Exception {
        launch();
        send(tabs.mWebView, "SEARCH", "imperfetto");
        // A one-word query returns a JSON array with the matched text, the tense's display name
        // and its key.
        assertEquals("refreshResults([{\"result\":\"imperfetto\",\"tense\":\"未完成过去时\",\"key\":\"imperfetto\"}]);",
                lastScript(tabs.mWebView));
    }

    @Test
    public void accountButtonLoggedOutOpensLogin() throws Exception {
        launch();
        send(tabs.mWebView, "USER-INFO", null);
        // Logged out, the account message opens LoginActivity directly instead of a menu.
        assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountMenuOpensPaymentBrowserAndLogsOut() throws Exception {
        Settings.saveUserInfo("ann@example.com", "Ann");
        launch();
        send(tabs.mWebView, "USER-INFO", null);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // Item 0 shows the email as a disabled title; items 1, 3 and 4 are clicked below in turn.
        assertEquals("ann@example.com", menu.findItem(0).getTitle());
        assertFalse(menu.findItem(0).isEnabled());
        PopupMenu.OnMenuItemClickListener click = shadowOf(popup).getOnMenuItemClickListener();

        click.onMenuItemClick(menu.findItem(1));
        assertEquals(PayActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        click.onMenuItemClick(menu.findItem(3));
        Intent chooser = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        click.onMenuItemClick(menu.findItem(4));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work so the logout started by the positive button has
        // finished before the checks.
        AppHost.idle(0);
        // Logout clears both the in-memory email and the stored preference, and the page falls
        // back to the default account label.
        assertNull(Settings.mUserEmail);
        assertNull(PreferenceManager.getDefaultSharedPreferences(tabs).getString("USER-EMAIL", null));
        assertEquals("setUserInfo(\"学习账号\");", lastScript(tabs.mWebView));
    }

    @Test
    public void showTenseNeedsLoginAndPayment() throws Exception {
        launch();
        send(tabs.mWebView, "SHOW-TENSE", "presente");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先登录", shadowOf(alert).getTitle());
        // getNextStartedActivity removes the intent it returns, so null here means the alert alone
        // started nothing.
        assertNull(shadowOf(tabs).getNextStartedActivity());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
        assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        // The tense gates are checked in order: login first, then payment; only when both pass is
        // PracticeActivity opened.
        Settings.saveUserInfo("ann@example.com", "Ann");
        send(tabs.mWebView, "SHOW-TENSE", "presente");
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("激活后可以使用", shadowOf(alert).getTitle());
        assertNull(shadowOf(tabs).getNextStartedActivity());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
        assertEquals(PayActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        // A paid timestamp of the current minute is treated as paid, so the third request goes
        // straight to practice with mCurrentTense set.
        Settings.setLastestPaid(TimeController.makeCurrentTimeStringByMinite());
        send(tabs.mWebView, "SHOW-TENSE", "presente");
        assertEquals(PracticeActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        assertEquals("presente", PracticeActivity.mCurrentTense.mTense);
    }

    @Test
    public void backTwiceLeaves() {
        launch();
        tabs.onBackPressed();
        assertEquals("再按一次进入后台", ShadowToast.getTextOfLatestToast());
        // The first back press only shows the toast; the second one within the window finishes the
        // activity.
        assertFalse(tabs.isFinishing());
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
    }
}
