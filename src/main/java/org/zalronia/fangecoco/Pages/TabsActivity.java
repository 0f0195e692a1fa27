/*
 * Runs the app's main screen as a web page in a WebView and lets that page drive native actions
 * through a JavaScript bridge named "call_device". onCreate goes full screen, stores this activity
 * in the static instance, asks CocoDataController to refetch tenses, sets up the WebView and
 * starts an automatic update check. Each bridge call carries a JSON object whose "name" picks the
 * action and whose optional "contents" carries its argument. The page's "StudyControllerReady"
 * call sets mWebViewReady, and only after that does onResume push tense data back into the page
 * through reloadTenses. reloadTenses, reloadUserInfo and searchTenseBy all answer the page by
 * building JavaScript calls and running them with evaluateJavascript.
 */
package org.zalronia.fangecoco.Pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.zalronia.fangecoco.Data.CocoDataController;
import org.zalronia.fangecoco.Data.Models.CocoTenseModel;
import org.zalronia.fangecoco.R;
import org.zalronia.fangecoco.Setting.Settings;
import org.zalronia.fangecoco.Tools.MyApplication;
import org.zalronia.fangecoco.Tools.MyWebView;
import org.zalronia.fangecoco.Tools.ServerInfo;
import org.zalronia.fangecoco.Tools.SupportTools;
import org.zalronia.fangecoco.Tools.WebAppInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabsActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate and read by Settings.logOut, Settings.makeUniqueKey and the logout
     * dialog, so it holds the most recently created TabsActivity.
     */
    public static TabsActivity instance = null;

    /** control */
    public WebView mWebView;
    /**
     * Stays false until the page sends "StudyControllerReady". onResume checks it so no JavaScript
     * is run before the page has defined the functions it calls.
     */
    public Boolean mWebViewReady = false;

    /**
     * Arms the two-press back exit. onResume clears it, and so does the second press.
     */
    Boolean pressed_once = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // normal tweaks
        SupportTools.setFullScreen(this, true);
        // Set before the WebView and update check run, so static callers that reach the activity
        // through instance see this one.
        instance = this;

        // set layout
        setContentView(R.layout.activity_tabs);

        // fetch data
        CocoDataController.shared.refetchAllTenses();

        // set valus
        setupWebView();

        // automatic update check
        LimitFunction.autoCheckUpdate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing the flag means a back press made before the activity left the screen does not
        // count toward the two-press exit.
        pressed_once = false;

        // set current activity
        MyApplication.setCurrentActivity(this);

        // once come back
        if (mWebViewReady) {
            // On first creation mWebViewReady is still false here, so the page's own ready call
            // triggers the first reload. Later resumes refresh the lists directly.
            reloadTenses();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        Log.d("🐞创建Menu", "...");
        // No items are added. The account menu is the PopupMenu in showUserInfo instead.
        return true;
    }

    public void setupWebView() {
        // load control
        mWebView = findViewById(R.id.tabs_activity_webview);

        // set control
        mWebView.getSettings().setJavaScriptEnabled(true);
        MyWebView.enableFileAccess(mWebView);
        MyWebView.enableLocalStorage(mWebView);
        mWebView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to an external browser.
        mWebView.setWebViewClient(new WebViewClient());

        // get class for js to call me!
        mWebView.addJavascriptInterface(new WebAppInterface(mWebView, new WebAppInterface.OnCallDeviceListener() {
            @Override
            public void onCallDevice(JSONObject results) {
                try {
                    // If "name" is missing, getString throws and the outer catch drops the whole
                    // call.
                    final String function_name = results.getString("name");
                    // Handling moves to the UI thread because every branch touches the WebView or
                    // starts activities and dialogs.
                    TabsActivity.this.runOnUiThread(new Runnable() {
                        public void run() {

                            // main entry of ZalroNiaCoCo
                            // 主要作为 SwiftCalledJSFunction('StudyControllerReady') 来应用
                            if (function_name.equals("StudyControllerReady")) {
                                // status record
                                mWebViewReady = true;
                                // reload all tense models
                                reloadTenses();
                                // reset user info if is already login
                                if (LimitFunction.isLogin(TabsActivity.this, null)) {
                                    reloadUserInfo();
                                }
                            }

                            // 显示用户信息对应的 prompt
                            if (function_name.equals("USER-INFO")) {
                                // A logged-in user gets the account popup. Anyone else is sent to
                                // LoginActivity, which is given the WebView.
                                if (LimitFunction.isLogin(TabsActivity.this, null)) {
                                    showUserInfo();
                                } else {
                                    LoginActivity.showUP(TabsActivity.this, mWebView);
                                }
                            }

                            // 显示语法树界面
                            if (function_name.equals("SHOW-TREE")) {
                                TreeActivity.showUP(TabsActivity.this);
                            }

                            // 进行搜索
                            if (function_name.equals("SEARCH")) {
                                try {
                                    // If "contents" is missing, the inner catch ignores it and no
                                    // search runs.
                                    String contents = results.getString("contents");
                                    if (contents != null) {
                                        searchTenseBy(contents);
                                    }
                                } catch (JSONException ignored) {}
                            }

                            // 显示时态练习
                            if (function_name.equals("SHOW-TENSE")) {
                                // The practice page opens only when LimitFunction.canUse returns
                                // true for the "default" feature. The string argument is the
                                // prompt text passed along with the check.
                                if (LimitFunction.canUse(TabsActivity.this, "default", "通过方格语法愉快地学习意大利语")) {
                                    try {
                                        String contents = results.getString("contents");
                                        if (contents != null) {
                                            PracticeActivity.showUP(TabsActivity.this, contents);
                                        }
                                    } catch (JSONException ignored) {}
                                }
                            }
                        }
                    });
                }
                catch (JSONException ignored) {}
            }
        }), "call_device");

        // load url!
        mWebView.loadUrl(ServerInfo.urlTabsController);
    }
    public void reloadUserInfo() {
        // Falls back to a fixed Chinese default nickname when none is stored, for example right
        // after Settings.logOut clears it.
        String nickName = (Settings.mNickName == null) ?
                "学习账号" : Settings.mNickName;
        // call webview to set user nick name
        mWebView.evaluateJavascript("setUserInfo(" + JSONObject.quote(nickName) + ");", null);
    }
    public void showUserInfo() {
        // initialize the pop up menu
        PopupMenu popup_menu = new PopupMenu(TabsActivity.this, findViewById(R.id.tabs_activity_anchor));
        // Item ids 0–4 match the order the items are added, and the click listener dispatches on
        // those ids. Item 0 shows the email, or the unlogged placeholder, as a disabled header.
        popup_menu.getMenu().add(0, 0, 0, (Settings.mUserEmail != null) ? Settings.mUserEmail : Settings.mUserEmail_Unlogin)
                .setEnabled(false); // CAN NOT be clickable
        popup_menu.getMenu().add(0, 1, 1, "激活或恢复");
        popup_menu.getMenu().add(0, 2, 2, "检查更新");
        popup_menu.getMenu().add(0, 3, 3, "更多APP");
        popup_menu.getMenu().add(0, 4, 4, "退出登录");
        // display
        popup_menu.show();
        // set listener
        popup_menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                // 激活或恢复
                if (id == 1) {
                    PayActivity.showUP(TabsActivity.this);
                }

                // 检查更新
                if (id == 2) {
                    LimitFunction.checkUpdate(TabsActivity.this);
                }

                // 更多APP
                if (id == 3) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/download"));
                    startActivity(Intent.createChooser(intent, "选择打开方式"));
                }

                // 退出登录
                // 弹出确认框，确认可以退出登录
                if (id == 4) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(instance);
                    dialog.setTitle("确认退出登录吗");
                    dialog.setMessage("");
                    dialog.setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Settings.logOut clears the stored account and calls reloadUserInfo
                            // on instance, so the page goes back to the default nickname.
                            Settings.logOut();
                        }
                    }); // end onclick
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }); // end on click
                    dialog.show();
                }

                // return
                return true;
            }
        });
    }
    public void reloadTenses() {
        // 将 ArrayList 分成多个独立数据
        HashMap<String, ArrayList<CocoTenseModel>> map = new HashMap<>();
        // Groups tenses by mParentModo while keeping their order within each group. For example,
        // A(modo X), B(modo Y), C(modo X) becomes {X:[A,C], Y:[B]}. HashMap does not define the
        // order of the groups.
        for (CocoTenseModel ct : CocoDataController.shared.mAllTenses) {
            ArrayList<CocoTenseModel> tenses_in_model = new ArrayList<>();

            if (map.keySet().contains(ct.mParentModo)) {
                // When the key already exists, the existing list replaces the fresh one, so put
                // just stores the same list again.
                tenses_in_model = map.get(ct.mParentModo);
            }
            tenses_in_model.add(ct);
            map.put(ct.mParentModo, tenses_in_model);
        }
        // serialized
        Gson gson = new Gson();
        // Gson writes the map as a JSON object, which is inserted as a JavaScript object literal
        // rather than a quoted string.
        String serialized_data = gson.toJson(map);
        // serialized rapid words
        String serialized_rapid_words = gson.toJson(CocoDataController.shared.refetchRapidWords());
        // get studied words
        int studied_words_number = CocoDataController.shared.mAllWords.size();

        // 调用 JS 方法进行重新显示
        String cmd = "redisplayLists(" + studied_words_number + ", " + serialized_data + ", " + serialized_rapid_words + ");";
        mWebView.evaluateJavascript(cmd, null);
    }

    public void searchTenseBy(String key_word) {
        // 获取当前关键词对应的所有搜索结果
        ArrayList all_results_model = CocoDataController.shared.searchTensesBy(key_word);
        // serialized
        JSONArray ser_results = new JSONArray(all_results_model);

        // 调用刷新方法
        String cmd = "refreshResults(" + ser_results.toString() + ");";
        mWebView.evaluateJavascript(cmd, null);
    }


    // 使用返回上一个Intent的提示
    @Override
    public void onBackPressed() {
        // The first press only shows a toast and sets the flag. A second press before onResume
        // clears it runs the default back behaviour, which sends the app to the background.
        if (!pressed_once) {
            pressed_once = true;
            SupportTools.showToastBy("再按一次进入后台");
        }
        else {
            super.onBackPressed();
            pressed_once = false;
        }
    }
}
