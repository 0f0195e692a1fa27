/*
 * Robolectric tests that drive the practice, cards and tree screens by posting the JSON messages
 * the pages send and reading back the scripts each screen evaluates. Each test starts from a tabs
 * screen launched offline; screen changes are checked through the intent each activity starts
 * next, and the page's localStorage answer is supplied by hand through the last
 * evaluated-JavaScript callback.
 */
package org.zalronia.fangecoco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalronia.fangecoco.AppHost.lastScript;
import static org.zalronia.fangecoco.AppHost.send;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zalronia.fangecoco.Data.TimeController;
import org.zalronia.fangecoco.Pages.PracticeActivity;
import org.zalronia.fangecoco.Pages.PracticeCardsActivity;
import org.zalronia.fangecoco.Pages.TabsActivity;
import org.zalronia.fangecoco.Pages.TreeActivity;
import org.zalronia.fangecoco.Setting.Settings;
import org.zalronia.fangecoco.Tools.ServerInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PracticeActivityTest {

    private TabsActivity tabs;

    @Before
    public void setUp() {
        tabs = AppHost.launchTabsOffline();
    }

    /**
     * Saves an account and a payment time of the current minute, which the practice gate in
     * treeOpensPracticeBehindTheGate then lets through.
     */
    private void logInAndPay() {
        Settings.saveUserInfo("ann@example.com", "Ann");
        Settings.setLastestPaid(TimeController.makeCurrentTimeStringByMinite());
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so two calls check two separate
     * launches.
     */
    private static String startedClass(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * showUP is called before the activity is built so the built screen picks up the tense; the 50
     * ms idle runs its posted startup work.
     */
    private PracticeActivity openPractice(String tense) {
        PracticeActivity.showUP(tabs, tense);
        PracticeActivity practice = Robolectric.buildActivity(PracticeActivity.class).setup().get();
        AppHost.idle(50);
        return practice;
    }

    /** the page answers the screen's localStorage read with this JSON value */
    @SuppressWarnings("unchecked")
    private static void answerLocalStorage(WebView page, String jsonValue) {
        // The read becomes the latest script only after posted work runs; the key is STUDY-WORDS:
        // plus the tense. Passing "null" acts as an empty store, a quoted JSON string as a stored
        // word list.
        AppHost.idle(50);
        assertEquals("localStorage.getItem(\"STUDY-WORDS:presente\");", lastScript(page));
        ((ValueCallback<String>) shadowOf(page).getLastEvaluatedJavascriptCallback()).onReceiveValue(jsonValue);
    }

    @Test
    public void practiceShowsBaseVerbsThenLearnedVerbs() throws Exception {
        PracticeActivity practice = openPractice("presente");
        assertEquals(ServerInfo.urlPagePracticeHome, shadowOf(practice.mWebView).getLastLoadedUrl());

        // With nothing stored, the page gets the base verbs numbered from 0 as fare, dire, andare
        // under the 直陈式 group, and no avere.
        send(practice.mWebView, "PracticeControllerReady", null);
        answerLocalStorage(practice.mWebView, "null");
        String contents = lastScript(practice.mWebView);
        assertTrue(contents.startsWith("redisplayContents({\"直陈式\":[{\"mTense\":\"presente\""));
        assertTrue(contents.contains("\"0_fare\"") && contents.contains("\"1_dire\"") && contents.contains("\"2_andare\""));
        assertFalse(contents.contains("_avere"));

        // The 500 ms idle gives the screen time to send reloadSelector, whose list for the tense
        // starts with avere.
        send(practice.mWebView, "LOAD-SELECTOR", null);
        AppHost.idle(500);
        String selector = lastScript(practice.mWebView);
        assertTrue(selector.startsWith("reloadSelector('presente', [{\"mVerbo\":\"avere\""));
        assertTrue(selector.contains("\"mVerbo\":\"andare\""));

        send(practice.mWebView, "RELOAD-PRACTICE", null);
        AppHost.idle(500);
        // The stored value is a JSON string holding the array ["avere","parlare"], so the list is
        // rebuilt from those two words, numbered 0 and 1, and the base verbs drop out.
        answerLocalStorage(practice.mWebView, "\"[\\\"avere\\\",\\\"parlare\\\"]\"");
        contents = lastScript(practice.mWebView);
        assertTrue(contents.contains("\"0_avere\"") && contents.contains("\"1_parlare\""));
        assertFalse(contents.contains("_fare"));

        // SHOW-CARDS hands its contents array to the cards screen through the static mWordsStrings
        // and launches it.
        send(practice.mWebView, "SHOW-CARDS", new JSONArray().put("avere").put("parlare"));
        assertEquals(PracticeCardsActivity.class.getName(), startedClass(practice));
        assertEquals("[\"avere\",\"parlare\"]", PracticeCardsActivity.mWordsStrings.toString());

        send(practice.mWebView, "EXIT", null);
        assertEquals(TabsActivity.class.getName(), startedClass(practice));
    }

    @Test
    public void backHidesSelectorThenLeaves() throws Exception {
        PracticeActivity practice = openPractice("presente");
        send(practice.mWebView, "LOAD-SELECTOR", null);
        // The first back press only closes the open selector; the second leaves for the tabs
        // screen.
        practice.onBackPressed();
        assertEquals("hideSelector();", lastScript(practice.mWebView));
        practice.onBackPressed();
        assertEquals(TabsActivity.class.getName(), startedClass(practice));
    }

    @Test
    public void cardsShowTheGivenVerbsAndReturnToPractice() throws Exception {
        PracticeActivity practice = openPractice("presente");
        send(practice.mWebView, "PracticeControllerReady", null);
        answerLocalStorage(practice.mWebView, "null");
        PracticeCardsActivity.showUP(practice, new JSONArray().put("fare").put("andare"));
        PracticeCardsActivity cards = Robolectric.buildActivity(PracticeCardsActivity.class).setup().get();
        assertEquals(ServerInfo.urlPagePraceticeCards, shadowOf(cards.mWebView).getLastLoadedUrl());

        // setWords is sent only on onPageFinished, called here by hand; it carries the tense and
        // just the words given to showUP.
        shadowOf(cards.mWebView).getWebViewClient().onPageFinished(cards.mWebView, ServerInfo.urlPagePraceticeCards);
        String words = lastScript(cards.mWebView);
        assertTrue(words.startsWith("setWords({\"mTense\":\"presente\""));
        assertTrue(words.contains("[{\"mVerbo\":\"fare\"") && words.contains("\"mVerbo\":\"andare\""));
        assertFalse(words.contains("\"mVerbo\":\"dire\""));

        // EXIT and back each launch the practice screen again, checked as two separate intents.
        send(cards.mWebView, "EXIT", null);
        assertEquals(PracticeActivity.class.getName(), startedClass(cards));
        cards.onBackPressed();
        assertEquals(PracticeActivity.class.getName(), startedClass(cards));
    }

    @Test
    public void treeOpensPracticeBehindTheGate() throws Exception {
        send(tabs.mWebView, "SHOW-TREE", null);
        assertEquals(TreeActivity.class.getName(), startedClass(tabs));
        TreeActivity tree = Robolectric.buildActivity(TreeActivity.class).setup().get();
        assertEquals(ServerInfo.urlTreeVerbo, shadowOf(tree.mWebView).getLastLoadedUrl());

        // Logged out, SHOW-TENSE shows the login prompt and starts nothing; after logInAndPay the
        // same message opens practice with mCurrentTense set to imperfetto.
        send(tree.mWebView, "SHOW-TENSE", "imperfetto");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先登录", shadowOf(alert).getTitle());
        assertEquals(null, shadowOf(tree).getNextStartedActivity());

        logInAndPay();
        send(tree.mWebView, "SHOW-TENSE", "imperfetto");
        assertEquals(PracticeActivity.class.getName(), startedClass(tree));
        assertEquals("imperfetto", PracticeActivity.mCurrentTense.mTense);

        tree.onBackPressed();
        assertTrue(tree.isFinishing());
    }
}
