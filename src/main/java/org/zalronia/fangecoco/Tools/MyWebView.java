/*
 * Gathers WebView setup switches and a localStorage reader; getLocalStorage builds a getItem
 * script, evaluates it in the page and decodes the JSON result before handing it to a MyCallBack.
 */
package org.zalronia.fangecoco.Tools;

import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyWebView {

    public static void enableFileAccess(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
    }

    public static void enableLocalStorage(WebView webView) {
        webView.getSettings().setDomStorageEnabled(true);
    }

    public static void enablePanZoom(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }

    /**
     * Hands the callback the string stored in the page's localStorage under key, or null when
     * there is none. evaluateJavascript gives the value as JSON, so it is decoded first.
     */
    public static void getLocalStorage(WebView webView, String key, final MyCallBack callBack) {
        // JSONObject.quote escapes the key as a JavaScript string literal, so the key
        // STUDY-WORDS:presente gives localStorage.getItem("STUDY-WORDS:presente");.
        String script = "localStorage.getItem(" + JSONObject.quote(key) + ");";
        webView.evaluateJavascript(script, value -> {
            String contents = null;
            if (value != null) {
                try {
                    // A missing item arrives as the text null, which decodes to JSONObject.NULL
                    // rather than a String, so contents stays null; a stored value arrives quoted,
                    // e.g. "abc" decodes to abc.
                    Object decoded = new JSONTokener(value).nextValue();
                    if (decoded instanceof String) {
                        contents = (String) decoded;
                    }
                } catch (JSONException ignored) {}
            }
            // The callback runs once per evaluation, also when decoding failed or the value was
            // not a string.
            callBack.run(contents);
        });
    }
}
