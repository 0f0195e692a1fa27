/*
 * Runs the practice screen for one tense in a local web page that talks back through the
 * "call_device" bridge. showUP picks the tense and clears the shared word list. When the page
 * reports it is ready, or the screen resumes after a first page load,
 * refetchWordsThenReloadWebView reads the verbs the page stored as studied, narrows the tense's
 * words to them, and pushes tense and words into the page with redisplayContents. The static tense
 * and word list are also read by PracticeCardsActivity, which shows cards for verbs picked here.
 * mWebViewShowingSelector decides whether Back closes the page's selector or leaves the screen.
 */
package org.zalronia.fangecoco.Pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.zalronia.fangecoco.Data.CocoDataController;
import org.zalronia.fangecoco.Data.Models.CocoTenseModel;
import org.zalronia.fangecoco.Data.Models.CocoWordModel;
import org.zalronia.fangecoco.R;
import org.zalronia.fangecoco.Tools.Alert;
import org.zalronia.fangecoco.Tools.MyApplication;
import org.zalronia.fangecoco.Tools.MyCallBack;
import org.zalronia.fangecoco.Tools.MyLoading;
import org.zalronia.fangecoco.Tools.MyWebView;
import org.zalronia.fangecoco.Tools.ServerInfo;
import org.zalronia.fangecoco.Tools.SupportTools;
import org.zalronia.fangecoco.Tools.WebAppInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeActivity extends AppCompatActivity {

    /**
     * Static state shared across screens: showUP sets the tense and empties the words, and an
     * empty list makes the next refresh fetch the tense's words again.
     */
    public static CocoTenseModel mCurrentTense;
    public static ArrayList<CocoWordModel> mCurrentWords = new ArrayList<>();

    public WebView mWebView;
    /**
     * Becomes true after the first onPageFinished and is never reset, so later resumes refresh the
     * page while the first load waits for PracticeControllerReady.
     */
    public Boolean mWebViewReady = false;
    public Boolean mWebViewShowingSelector = false;

    public static void showUP(Context context, String cocoTense) {

        // When several tenses share the name, the first match wins. When none match, a toast is
        // shown and nothing is started, so the static state stays unchanged.
        List<CocoTenseModel> results = CocoDataController.shared.mAllTenses.stream()
                .filter(aTense -> aTense.mTense.equals(cocoTense))
                .collect(Collectors.toList());

        if (results.size() > 0) {
            mCurrentTense = results.get(0);
            mCurrentWords = new ArrayList<>();
            context.startActivity(new Intent(context, PracticeActivity.class));
        } else {
            SupportTools.showToastBy("没有找到对应的语法练习");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice);
        MyLoading.startLoadingInView(this, findViewById(R.id.activity_practice));

        // Setup is posted to run 50 ms later rather than inside onCreate, after the loading
        // indicator has been started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupWebView();
            }
        }, 50);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setCurrentActivity(this);
        // Any selector is treated as closed after a resume. A refresh runs only once the page has
        // finished loading, because it calls into the page's script.
        mWebViewShowingSelector = false;

        if (mWebViewReady) {
            refetchWordsThenReloadWebView();
        }
    }

    public void setupWebView() {

        mWebView = findViewById(R.id.activity_practice_webview);

        mWebView.getSettings().setJavaScriptEnabled(true);
        MyWebView.enableFileAccess(mWebView);
        MyWebView.enableLocalStorage(mWebView);

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebViewReady = true;
            }
        });

        mWebView.loadUrl(ServerInfo.urlPagePracticeHome);
        mWebView.addJavascriptInterface(new WebAppInterface(mWebView, new WebAppInterface.OnCallDeviceListener() {
            @Override
            public void onCallDevice(JSONObject results) {
                // runOnUiThread makes the WebView calls and activity starts below run on the main
                // thread, whatever thread onCallDevice is called from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A message without a string "name" throws here and is dropped by the
                            // outer catch.
                            String name = results.getString("name");

                            if (name.equals("PracticeControllerReady")) {
                                refetchWordsThenReloadWebView();
                            }

                            if (name.equals("EXIT")) {
                                tryExit();
                            }

                            // The flag is set at once so Back hides the selector, but the selector
                            // data is sent 500 ms later.
                            if (name.equals("LOAD-SELECTOR")) {
                                mWebViewShowingSelector = true;

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        String tense = PracticeActivity.mCurrentTense.mTense;
                                        Gson gson = new Gson();
                                        String words = gson.toJson(PracticeActivity.mCurrentWords);

                                        // The tense is placed in single quotes and the words go in
                                        // as a JSON array literal; for tense "T" the script is
                                        // reloadSelector('T', [...]);.
                                        String script = "reloadSelector('" + tense + "', " + words + ");";

                                        mWebView.evaluateJavascript(script, null);
                                    }
                                }, 500);
                            }

                            if (name.equals("RELOAD-PRACTICE")) {
                                mWebViewShowingSelector = false;

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Emptying the list forces refetchWordsThenReloadWebView
                                        // to fetch the tense's words again instead of reusing the
                                        // cached list.
                                        mCurrentWords = new ArrayList<>();
                                        refetchWordsThenReloadWebView();
                                    }
                                }, 500);
                            }

                            if (name.equals("SHOW-CARDS")) {
                                try {
                                    // "contents" is read as an array of verb strings for the cards
                                    // screen; if it is missing or not an array, an alert is shown
                                    // and no cards screen opens.
                                    JSONArray contents = results.getJSONArray("contents");
                                    PracticeCardsActivity.showUP(PracticeActivity.this, contents);
                                } catch (JSONException e) {
                                    Alert.showWarningAlertBy(PracticeActivity.this, "遇到一些错误",
                                            e.getLocalizedMessage(), "好的");
                                }
                            }

                        } catch (JSONException e) {
                            // just ignore json errors
                        }
                    }
                });
            }
        }), "call_device");
    }

    public void refetchWordsThenReloadWebView() {

        MyLoading.startLoadingInView(this, findViewById(R.id.activity_practice));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The words are fetched only when the list is empty, on the first refresh after
                // showUP or after RELOAD-PRACTICE; otherwise the cached list is reused.
                if (mCurrentWords.size() == 0)
                    mCurrentWords = CocoDataController.shared.refetchTenseWords(mCurrentTense.mTense);

                // The page keeps the studied verbs under one localStorage key per tense,
                // "STUDY-WORDS:" plus the tense name, and the value comes back through this
                // callback.
                MyWebView.getLocalStorage(mWebView, "STUDY-WORDS:" + mCurrentTense.mTense, new MyCallBack() {
                    @Override
                    public void run(String contents) {

                        /*
                         * 合并已学习过的动词
                         * */
                        JSONArray storage = null;

                        // Null or unparseable storage leaves storage null, so learns stays empty;
                        // entries that can't be read as strings are skipped one by one.
                        if (contents != null) {
                            try {
                                storage = new JSONArray(contents);
                            } catch (JSONException e) {
                            }
                        }
                        ArrayList<String> learns = new ArrayList<>();
                        if (storage != null) {
                            for (int i = 0; i < storage.length(); i++) {
                                try {
                                    learns.add(storage.getString(i));
                                } catch (JSONException e) {
                                }
                            }
                        }
                        List<CocoWordModel> allTenseWords = PracticeActivity.mCurrentWords;
                        // Only words whose verb is among the stored studied verbs are kept, in the
                        // order of mCurrentWords.
                        List<CocoWordModel> practices = allTenseWords.stream()
                                .filter(w -> learns.contains(w.mVerbo))
                                .collect(Collectors.toList());

                        /*
                         * 章节练习训练最基本动词
                         * */
                        if (practices.size() <= 0) {
                            // With no studied verbs matched, practice falls back to the tense's
                            // words marked "BASE"; if none are marked, the page gets an empty map.
                            practices = allTenseWords.stream()
                                    .filter(w -> w.mMark.equals("BASE"))
                                    .collect(Collectors.toList());
                        }

                        // Keys join the list index and the verb, so every key is distinct and each
                        // list holds exactly one word. For practices [a, b, a] the keys are "0_a",
                        // "1_b" and "2_a", so a repeated verb keeps its own entry. Gson writes the
                        // map as a JSON object; HashMap order is not fixed, but each key still
                        // carries its index.
                        HashMap<String, ArrayList<CocoWordModel>> dict = new HashMap<>();
                        for (int i = 0; i < practices.size(); i++) {
                            CocoWordModel model = practices.get(i);
                            String key = i + "_" + model.mVerbo;
                            ArrayList<CocoWordModel> wordModels = new ArrayList<>();
                            if (dict.keySet().contains(key)) {
                                wordModels = dict.get(key);
                            }
                            wordModels.add(model);
                            dict.put(key, wordModels);
                        }

                        /*
                         * update Webview UI
                         * */
                        try {
                            JSONObject jsonObject = new JSONObject();

                            Gson gson = new Gson();
                            String tenseJson = gson.toJson(PracticeActivity.mCurrentTense);
                            JSONObject tenseObject = new JSONObject(tenseJson);

                            // The tense is wrapped as an object keyed by its parent mood; for
                            // parent "P" the result is {"P":[{...tense fields...}]}. The
                            // double-brace form adds the tense inside an anonymous JSONArray
                            // subclass.
                            jsonObject.put(mCurrentTense.mParentModo, new JSONArray() {
                                {
                                    put(tenseObject);
                                }
                            });

                            String tenses = jsonObject.toString();
                            String tenseWords = gson.toJson(dict);
                            String script = "redisplayContents(" + tenses + ", " + tenseWords + ");";

                            // Loading stops 100 ms after the script reports its result, not when
                            // the call is issued.
                            mWebView.evaluateJavascript(script, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyLoading.stopLoading();
                                        }
                                    }, 100);
                                }
                            });

                        } catch (JSONException e) {
                            // When the tense can't be turned into a JSON object, loading stops at
                            // once and the error is shown.
                            MyLoading.stopLoading();
                            Alert.showWarningAlertBy(PracticeActivity.this, "遇到一些错误",
                                    e.getLocalizedMessage(), "好的");
                        }
                    }
                });
            }
        }, 50);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open selector inside the page and stays on this screen; only a
        // second Back leaves.
        if (mWebViewShowingSelector) {
            mWebViewShowingSelector = false;
            mWebView.evaluateJavascript("hideSelector();", null);
        } else {
            tryExit();
        }
    }

    public void tryExit() {
        // Leaving starts TabsActivity; this activity is not finished here.
        startActivity(new Intent(this, TabsActivity.class));
    }
}
