package org.zalronia.fangecoco;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.zalronia.fangecoco.Pages.LimitFunction;
import org.zalronia.fangecoco.Pages.TabsActivity;
import org.zalronia.fangecoco.Setting.Settings;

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
        System.out.println("page: " + shadowOf(tabs.mWebView).getLastLoadedUrl());

        AppHost.send(tabs.mWebView, "StudyControllerReady", null);
        for (String script : AppHost.scripts(tabs.mWebView)) {
            System.out.println("to the page: " + script);
        }

        // let the automatic update check finish before the server stops
        AppHost.waitFor(() -> LimitFunction.makeTodayTimeString().equals(Settings.getLatestSkipDay()));
        server.stop();
    }
}
