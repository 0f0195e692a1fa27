package org.zalronia.fangecoco;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.zalronia.fangecoco.Pages.TabsActivity;
import org.zalronia.fangecoco.Setting.Settings;
import org.zalronia.fangecoco.Tools.WebAppInterface;

import stubserver.AppServer;

/**
 * Starts the app as Android would: Robolectric creates the manifest's MyApplication and launches
 * TabsActivity, with the stand-in server on this machine; then it plays the tabs page's
 * StudyControllerReady and prints what TabsActivity sent to the page.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start(0, Settings.CURRENT_VERSION, "当前版本", "http://127.0.0.1/");
        Settings.setServerName(server.url());

        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        RecordingWebView page = Shadow.extract(tabs.mWebView);
        System.out.println("page: " + page.getLastLoadedUrl());

        ((WebAppInterface) page.getJavascriptInterface("call_device"))
                .postMessage("{\"name\": \"StudyControllerReady\"}");
        shadowOf(Looper.getMainLooper()).idle();
        for (String script : page.scripts) {
            System.out.println("to the page: " + script);
        }

        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        server.stop();
    }
}
