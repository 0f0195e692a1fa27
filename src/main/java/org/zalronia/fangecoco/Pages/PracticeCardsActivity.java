/*
 * Shows flash cards for verbs chosen on the practice screen, in a local web page. showUP stores
 * the chosen verb names in a static array before starting the activity. When the page finishes
 * loading, makeWordsScript builds a setWords call from PracticeActivity's static tense and its
 * words narrowed to those names, and the script runs in the page. An "EXIT" message from the page,
 * or Back, starts PracticeActivity.
 */
package org.zalronia.fangecoco.Pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.zalronia.fangecoco.Data.Models.CocoWordModel;
import org.zalronia.fangecoco.R;
import org.zalronia.fangecoco.Tools.MyApplication;
import org.zalronia.fangecoco.Tools.MyWebView;
import org.zalronia.fangecoco.Tools.ServerInfo;
import org.zalronia.fangecoco.Tools.WebAppInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeCardsActivity extends AppCompatActivity {

    /**
     * Set by showUP before each launch and read only when a page finishes loading, so the cards
     * reflect the last array passed in.
     */
    public static JSONArray mWordsStrings = new JSONArray();

    public WebView mWebView;

    public static void showUP(Context context, JSONArray words) {
        mWordsStrings = words;
        context.startActivity(new Intent(context, PracticeCardsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_cards);
        setupWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setCurrentActivity(this);
    }

    public void setupWebView() {

        mWebView = findViewById(R.id.activity_practice_cards_webview);

        mWebView.getSettings().setJavaScriptEnabled(true);
        MyWebView.enableFileAccess(mWebView);
        MyWebView.enableLocalStorage(mWebView);

        mWebView.loadUrl(ServerInfo.urlPagePraceticeCards);

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The words are pushed after every finished page load, since the page script has
                // to exist before setWords can be called.
                String script = makeWordsScript();

                mWebView.evaluateJavascript(script, null);
            }
        });

        mWebView.addJavascriptInterface(new WebAppInterface(mWebView, new WebAppInterface.OnCallDeviceListener() {
            @Override
            public void onCallDevice(JSONObject results) {

                // Runs on the UI thread so tryExit can start an activity whatever thread the
                // bridge uses; messages without "name" are ignored.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            String name = results.getString("name");

                            if (name.equals("EXIT")) {
                                tryExit();
                            }

                        } catch (JSONException jse) {
                            // just ignore
                        }
                    }
                });
            }
        }), "call_device");
    }

    public String makeWordsScript() {

        String tense = new Gson().toJson(PracticeActivity.mCurrentTense);

        ArrayList<String> vorbos = new ArrayList<>();
        // A null array, or entries that aren't strings, leave the verb list short or empty, and
        // the page then gets setWords(tense, []).
        if (mWordsStrings != null) {
            for (int i = 0; i < mWordsStrings.length(); i++) {
                try {
                    vorbos.add(mWordsStrings.getString(i));
                } catch (JSONException je) {
                }
            }
        }

        // The order follows PracticeActivity's word list, not the order of the chosen names, and
        // names with no matching word are dropped. For names [b] and words [a, b], the JSON holds
        // only b's model.
        List<CocoWordModel> words = PracticeActivity.mCurrentWords.stream()
                .filter(w -> vorbos.contains(w.mVerbo))
                .collect(Collectors.toList());

        String json = new Gson().toJson(words);

        return "setWords(" + tense + ", " + json + ");";
    }

    @Override
    public void onBackPressed() {
        tryExit();
    }

    public void tryExit() {
        // Returns by starting PracticeActivity rather than finishing this screen.
        startActivity(new Intent(this, PracticeActivity.class));
    }
}
