package org.zalronia.fangecoco.Tools;

import android.net.Uri;

import org.zalronia.fangecoco.Setting.Settings;

public class ServerInfo {

    /** local pages */
    public static final String urlTabsController = "file:///android_asset/pages/tabs.html";
    public static final String urlTreeVerbo = "file:///android_asset/pages/tree.html";
    public static final String urlPagePracticeHome = "file:///android_asset/pages/practice.html";
    public static final String urlPagePraceticeCards = "file:///android_asset/pages/cards.html";

    /** the app's site, when no server name is set */
    private static final String DEFAULT_SERVER = "https://app-home.example";

    /** the server's address: scheme, host and port, without a trailing slash */
    static String server() {
        String server_name = Settings.getServerName();
        return (server_name == null || server_name.isEmpty()) ? DEFAULT_SERVER : server_name;
    }

    public static String urlLogin() {
        return server() + "/login";
    }

    /** carries the logged-in email, so that the page knows whose payments it shows */
    public static String urlPayment() {
        return server() + "/payment?user_email=" + Uri.encode(Settings.mUserEmail);
    }

    public static String urlPaymentCheck() {
        return server() + "/payment/check";
    }

    public static String urlUpdateVersionCheck() {
        return server() + "/version";
    }
}
