package org.zalronia.fangecoco;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.zalronia.fangecoco.Data.CocoDataController;
import org.zalronia.fangecoco.Data.TimeController;
import org.zalronia.fangecoco.Pages.TabsActivity;
import org.zalronia.fangecoco.Setting.Settings;
import org.zalronia.fangecoco.Tools.WebAppInterface;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part in the tests: plays the pages through their call_device bridge. */
public class AppHost {

    /** The app's statics outlive a test under Robolectric: each test starts logged out, with no cache. */
    public static void freshStart() {
        Settings.mUserEmail = null;
        Settings.mNickName = null;
        CocoDataController.shared = new CocoDataController();
    }

    /** Launches the tabs screen with today's update check already done, so that nothing is fetched. */
    public static TabsActivity launchTabsOffline() {
        freshStart();
        Settings.setServerName("http://127.0.0.1:9");
        Settings.setLatestSkipDay(TimeController.makeCurrentTimeStringByDay());
        return Robolectric.buildActivity(TabsActivity.class).setup().get();
    }

    /** What the page sends: call_device.postMessage(JSON.stringify({name, contents})). */
    public static void send(WebView page, String name, Object contents) throws Exception {
        JSONObject message = new JSONObject().put("name", name);
        if (contents != null) {
            message.put("contents", contents);
        }
        ((WebAppInterface) shadowOf(page).getJavascriptInterface("call_device")).postMessage(message.toString());
        idle(0);
    }

    public static List<String> scripts(WebView page) {
        return ((RecordingWebView) Shadow.extract(page)).scripts;
    }

    public static String lastScript(WebView page) {
        List<String> scripts = scripts(page);
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for a background request's answer to reach the main thread. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(1000);
        }
    }
}
