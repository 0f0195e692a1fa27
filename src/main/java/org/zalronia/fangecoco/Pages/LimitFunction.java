/*
 * Gates features on login and on a purchase recorded locally within the last 365 days, and runs a
 * version check against a server endpoint. Checks flow from autoCheckUpdate or checkUpdate into
 * showUpdateProgress, which fetches version, update_description and download_url and opens
 * showUpdateAlert when the server version is higher. Once enough days are recorded without
 * updating, autoCheckUpdate takes the forced path through showForceUpdateProgress and
 * showForceUpdateAlert instead. Skip bookkeeping lives in Settings as a '#'-joined list of day
 * strings plus the last day the user opted out.
 */
package org.zalronia.fangecoco.Pages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeProgressDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.zalronia.fangecoco.Data.HttpRequestAsync;
import org.zalronia.fangecoco.Data.TimeController;
import org.zalronia.fangecoco.R;
import org.zalronia.fangecoco.Setting.Settings;
import org.zalronia.fangecoco.Tools.Alert;
import org.zalronia.fangecoco.Tools.ServerInfo;
import org.zalronia.fangecoco.Tools.SupportTools;
import org.json.JSONException;
import org.json.JSONObject;

public class LimitFunction {

    /**
     * One progress dialog is shared by both update paths. The context it was built for is kept
     * beside it, so a call from a different context builds a fresh dialog.
     */
    static private AwesomeProgressDialog mCheckingUpdateProgress = null;
    static private Context mCheckingUpdateContext = null;

    /* *
     *  判断是否可以使用功能
     *  isLogin 和 isPaid 的结合版
     * */
    static public boolean canUse(Context context, String not_login_message, String not_paid_message) {
        boolean result = false;

        // Login is checked first, so a user who is not logged in sees only the login alert and
        // isPaid is never reached.
        if (! isLogin(context, not_login_message)) {
            return result;
        }

        if (! isPaid(context, not_paid_message)) {
            return result;
        }

        result = true;
        return result;
    }

    /* *
     *  基于本地记录的最近购买日期, 判断是否仍在一年有效期内
     *  not_paid_message 为空, 不会弹窗.
     * */
    static public boolean isPaid(Context context, String not_paid_message) {
        boolean result = false;

        // The stored purchase time must parse with decodeOrFail; a missing or unparseable record
        // leaves the result false.
        String last_record = Settings.getLastestPaid();
        if (last_record != null) {
            Date record_date = TimeController.decodeOrFail(last_record);
            if (record_date != null) {
                // This gives the days left in the year. A purchase 100 days ago gives 365 - 100 =
                // 265, so it counts as paid. One 400 days ago gives -35, so it does not.
                Double distance = 365 - TimeController.countDistance(new Date(), record_date);
                if (distance > 0) {
                    result = true;
                }
            }
        }

        if (!result) {
            // The alert needs both a message and a context; passing null for either gives a silent
            // check.
            if (not_paid_message != null && context != null) {
                Alert.showUnpaidAlert(context, not_paid_message);
            }
        }

        return result;
    }

    /* *
     *  判断是否登录的许可
     *  not_login_message 代表需要提示的信息, 例如"登录后才可以使用检索功能"
     *  如果是 "default", 就使用默认的提示信息
     *  如果为空, 就只是判断结果, 而不提示.
     * */
    static public boolean isLogin(Context context, String not_login_message) {
        boolean result = false;
        // An empty email counts the same as no email.
        if (Settings.mUserEmail == null || Settings.mUserEmail.isEmpty()) {
            if (not_login_message != null) {
                if (not_login_message.equals("default")) {
                    Alert.showUnloginAlert(context, "\n登录后可以管理您的个人学习数据\n" +
                            "还有更多有趣的原创功能等着您哦");
                } else {
                    Alert.showUnloginAlert(context, not_login_message);
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    /* *
     *  自动检测版本: 跳过更新超过 5 天时必须更新,
     *  否则若今天没有选择不再提示, 就在后台检测是否有更新.
     *  版本检测不需要登录.
     * */
    static public void autoCheckUpdate(final Context context) {
        // Days are appended as "#" + day, so starting from an empty value, one recorded day gives
        // "#d1", which splits into two elements. In general, n recorded days give n + 1 elements,
        // and an empty value still gives 1.
        String total_skiped = Settings.getSkipedDays();
        int times = total_skiped.split("#").length;
        // More than five elements means at least five recorded days, which takes the forced path
        // and skips the normal check.
        if (times > 5) {
            showForceUpdateProgress(context);
        } else {
            String day_str = makeTodayTimeString();
            String latest_skip_day_str = Settings.getLatestSkipDay();
            // Today becomes the latest skip day either through the "not today" button or through a
            // check that found no newer version. In both cases no further check runs until the
            // date changes.
            if (latest_skip_day_str == null || !latest_skip_day_str.equals(day_str)) {
                // The day is recorded before the check runs, at most once thanks to the contains
                // test. A check that finds no newer version clears the list, so only days left
                // with an update pending or a failed check keep counting.
                if (! total_skiped.contains(day_str)) {
                    Settings.setSkipedDays(total_skiped + "#" + day_str);
                }
                // Runs silently, with no progress dialog and no "up to date" toast.
                showUpdateProgress(context, false);
            }
        }
    }

    static public void checkUpdate(final Context context) {
        // Manual check with dialog and toasts; it does not record today in the skipped list.
        showUpdateProgress(context, true);
    }

    /* *
     *  配合版本检测请求过程, 显示相关的过程
     *  has_interface 决定检测过程中是否给予提示
     * */
    static public void showUpdateProgress(final Context context, final Boolean has_interface) {

        // new Handler() binds to the calling thread's looper, so this must be called on a looper
        // thread. The dialog appears when that looper runs the posted task.
        if (has_interface) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCheckingUpdateProgress == null || mCheckingUpdateContext != context) {
                        mCheckingUpdateProgress = new AwesomeProgressDialog(context);
                        mCheckingUpdateContext = context;
                    }
                    mCheckingUpdateProgress
                            .setTitle("\n正在检查更新")
                            .setMessage("" +
                                    "如果更新过程遇到问题, 您可以访问我们的网站获取最新信息" +
                                    "\n\napp-home.example / app-site.example\n")
                            .setCancelable(true)
                            .show();
                }
            });

        }

        String url = ServerInfo.urlUpdateVersionCheck();
        Log.d("🐞开始检查更新", url);

        // The request starts at once, without waiting for the posted dialog task.
        HttpRequestAsync.get(url, new HttpRequestAsync.Callback() {
            public void onResponse(final String response) {
                // A null response counts as a failed check: the dialog is hidden and the failure
                // toast shows even in silent mode.
                if (response == null) {

                    if (mCheckingUpdateProgress != null) {
                        mCheckingUpdateProgress.hide();
                    }
                    SupportTools.shared().showToastBy("检查更新失败");

                } else {
                    Handler handler = new Handler();
                    // Parsing is posted with an 800 ms delay to the looper of the thread running
                    // this callback, so that thread must have a looper.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject response_json = new JSONObject(response);
                                String version = "";
                                if (response_json.has("version")) {
                                    version = response_json.getString("version");
                                }
                                String update_description = "";
                                if (response_json.has("update_description")) {
                                    update_description = response_json.getString("update_description");
                                }
                                String download_url = "";
                                if (response_json.has("download_url")) {
                                    download_url = response_json.getString("download_url");
                                }

                                if (mCheckingUpdateProgress != null) {
                                    mCheckingUpdateProgress.hide();
                                }
                                // All three fields must be non-empty. Otherwise the reply counts
                                // as a failed check and the skip records stay unchanged.
                                if (version.isEmpty() || update_description.isEmpty() || download_url.isEmpty()) {
                                    SupportTools.shared().showToastBy("检查更新失败");
                                } else {

                                    // Versions compare as decimal numbers. With current 1.2 and
                                    // server 1.3 an update is needed, while an equal or lower
                                    // server value needs none.
                                    Double current_version = Double.parseDouble(Settings.CURRENT_VERSION);
                                    Double latest_version = null;
                                    try {
                                        latest_version = Double.parseDouble(version);
                                    } catch (NumberFormatException e) {
                                        Log.d("🐞无法解析版本", version);
                                    }

                                    // An unparseable server version leaves this false, so the code
                                    // takes the up-to-date branch.
                                    Boolean need_update = false;
                                    if (latest_version != null) {
                                        if (current_version >= latest_version) {
                                            need_update = false;
                                        } else {
                                            need_update = true;
                                        }
                                    }

                                    if (need_update) {
                                        showUpdateAlert(context, update_description, download_url);
                                    } else {
                                        // Marking today and clearing the list stops
                                        // autoCheckUpdate for the rest of today and restarts the
                                        // forced-update count.
                                        Settings.setLatestSkipDay(makeTodayTimeString());
                                        Settings.setSkipedDays("");
                                        if (has_interface) {
                                            SupportTools.shared().showToastBy("当前版本是最新的");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                if (mCheckingUpdateProgress != null) {
                                    mCheckingUpdateProgress.hide();
                                }
                                SupportTools.shared().showToastBy("检查更新失败");
                            }
                        }
                    }, 800);
                }
            }
        });
    }

    /* *
     *  提示用户更新版本
     * */
    static public void showUpdateAlert(final Context context, final String update_description, final String download_url) {

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The days shown come from the same split count. One recorded day splits into 2,
                // giving 6 - 2 = 4, and an empty list splits into 1, giving 5.
                int times = Settings.getSkipedDays().split("#").length;
                final int day_times = 6 - times;
                String tail = "\n\n当前版本将在" + String.valueOf(day_times) + "天后失效";
                new AwesomeInfoDialog(context)
                        .setTitle("方格单词已发布新的版本")
                        .setMessage(update_description + tail)
                        .setColoredCircle(R.color.dialogInfoBackgroundColor)
                        .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                        .setCancelable(false)
                        .setPositiveButtonText("现在下载")
                        .setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                        .setPositiveButtonTextColor(R.color.white)
                        .setNeutralButtonText("稍后提示")
                        .setNeutralButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                        .setNeutralButtonTextColor(R.color.white)
                        .setNegativeButtonText("今天不再提示")
                        .setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                        .setNegativeButtonTextColor(R.color.white)
                        .setPositiveButtonClick(new Closure() {
                            // Opens download_url through a chooser of apps handling ACTION_VIEW.
                            @Override
                            public void exec() {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(download_url));
                                context.startActivity(Intent.createChooser(browserIntent, "选择打开方式"));
                            }
                        })
                        .setNeutralButtonClick(new Closure() {
                            // This button sets no skip day, so autoCheckUpdate checks again at its
                            // next call today.
                            @Override
                            public void exec() {

                            }
                        })
                        .setNegativeButtonClick(new Closure() {
                            // Sets today as the latest skip day, which stops checks for the rest
                            // of the day. The day stays in the skipped list and still counts
                            // toward the forced update.
                            @Override
                            public void exec() {
                                Settings.setLatestSkipDay(makeTodayTimeString());
                            }
                        })
                        .show();
            }
        });
    }

    /* *
     *  当用户跳过更新超过 5 天时, 必须进行更新了
     * */
    static public void showForceUpdateProgress(final Context context) {

        // Uses the same cached dialog as the normal check, but it cannot be cancelled, and only a
        // reply carrying all three fields hides it.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mCheckingUpdateProgress == null || mCheckingUpdateContext != context) {
                    mCheckingUpdateProgress = new AwesomeProgressDialog(context);
                    mCheckingUpdateContext = context;
                }
                mCheckingUpdateProgress
                        .setTitle("\n正在检查更新")
                        .setMessage("当前版本已失效，正在为您获取最新版本。" +
                                "如果更新过程遇到问题, 您可以访问我们的网站获取最新信息" +
                                "\n\napp-home.example / app-site.example\n")
                        .setCancelable(false)
                        .show();
            }
        });

        String url = ServerInfo.urlUpdateVersionCheck();
        HttpRequestAsync.get(url, new HttpRequestAsync.Callback() {
            public void onResponse(final String response) {
                if (response == null) {
                    return;
                }

                try {
                    JSONObject response_json = new JSONObject(response);
                    String version = "";
                    if (response_json.has("version")) {
                        version = response_json.getString("version");
                    }
                    String update_description = "";
                    if (response_json.has("update_description")) {
                        update_description = response_json.getString("update_description");
                    }
                    String download_url = "";
                    if (response_json.has("download_url")) {
                        download_url = response_json.getString("download_url");
                    }

                    // There is no version comparison here: any reply with all three fields
                    // non-empty goes straight to the forced alert. A null reply, a parse error or
                    // a missing field leads to nothing further.
                    if (!(version.isEmpty() || update_description.isEmpty() || download_url.isEmpty())) {
                        mCheckingUpdateProgress.hide();
                        showForceUpdateAlert(context, update_description, download_url);
                    }
                } catch (JSONException e) {

                }
            }

        });
    }
    /**
     * Final dialog of the forced path. It cannot be cancelled and offers only the download button,
     * which opens download_url through a chooser. An expiry note is appended to
     * update_description.
     */
    static public void showForceUpdateAlert(final Context context, final String update_description, final String download_url) {
        new AwesomeInfoDialog(context)
                .setTitle("方格单词已发布新的版本")
                .setMessage(update_description + "\n\n当前版本已失效")
                .setColoredCircle(R.color.dialogInfoBackgroundColor)
                .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                .setCancelable(false)
                .setPositiveButtonText("现在下载")
                .setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                .setPositiveButtonTextColor(R.color.white)
                .setPositiveButtonClick(new Closure() {
                    @Override
                    public void exec() {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(download_url));
                        context.startActivity(Intent.createChooser(browserIntent, "选择打开方式"));
                    }
                })
                .show();
    }

    /* *
     *  获取当天日期字符串
     * */
    static public String makeTodayTimeString() {
        // Uses the same yyyy-MM-dd pattern as the stored skip days, so equals and contains
        // comparisons against them line up. Returns null if formatting throws.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date_str = sdf.format(new Date());
            return date_str;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /* *
     *  判断日期的前后
     * */
    static public boolean isDateAfter(String date_str1, String date_str2) {
        // Strict comparison by day: equal days give false. A parse failure or null input is caught
        // and also gives false.
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = sdf.parse(date_str1);
            Date date2 = sdf.parse(date_str2);
            if (date1.after(date2)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns a fixed text whatever the stored payment state.
     */
    static public String getPaymentDebugInfo() {
        return "Empty Payment Info";
    }

}
