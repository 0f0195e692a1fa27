/*
 * Bridge object the page calls through: each posted string is parsed as JSON and, if it parses,
 * the whole object with its name and contents goes to the listener.
 */
package org.zalronia.fangecoco.Tools;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as "call_device": the page calls
 * call_device.postMessage(JSON.stringify({name: ..., contents: ...})).
 */
public class WebAppInterface {

    public interface OnCallDeviceListener {
        void onCallDevice(JSONObject results);
    }

    private final OnCallDeviceListener mListener;

    public WebAppInterface(WebView webView, OnCallDeviceListener listener) {
        mListener = listener;
    }

    /** A message that is not JSON is dropped. */
    @JavascriptInterface
    public void postMessage(String json) {
        JSONObject results;
        try {
            results = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        // Methods marked JavascriptInterface run on a thread the WebView owns, not the main
        // thread, so the listener is called from there.
        mListener.onCallDevice(results);
    }
}
