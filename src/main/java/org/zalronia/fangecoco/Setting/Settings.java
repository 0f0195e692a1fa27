/*
 * Holds app-wide settings as static fields, backed by the default SharedPreferences. The user's
 * email and nickname are copied into memory so other code can read them directly. The skip-day,
 * skipped-days and server-name keys are prefixed with CURRENT_VERSION, so changing the version
 * string starts them fresh. The paid record is keyed per user through makeUniqueKey. Every setter
 * writes with commit, which is synchronous.
 */
package org.zalronia.fangecoco.Setting;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.zalronia.fangecoco.Pages.LimitFunction;
import org.zalronia.fangecoco.Pages.TabsActivity;
import org.zalronia.fangecoco.Tools.MyApplication;

public class Settings {

    /** app name */
    public static String APP_NAME = "fangecoco";


    /** version */
    public static String CURRENT_VERSION = "1.31";




    /** user account & cloud sync info */
    public static String mUserEmail = null;
    /**
     * A null mUserEmail means no account is loaded. getLastestPaid and the account menu both check
     * for it.
     */
    public static String mNickName = null;
    /**
     * Used as the key suffix and the menu label whenever no user is logged in.
     */
    public static String mUserEmail_Unlogin = "unknownUser";
    /**
     * Updates the in-memory fields first, then persists both values under fixed, unversioned keys.
     */
    public static void saveUserInfo(String email, String nick_name) {
        // save to memory
        mUserEmail = email;
        mNickName = nick_name;
        // save to local setting
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("USER-EMAIL", email);
        editor.putString("NICK-NAME", nick_name);
        editor.commit();
    }
    public static void getUserInfo() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        String email = sp.getString("USER-EMAIL", "");
        String nick_name = sp.getString("NICK-NAME", "");
        // Only a non-empty stored email replaces the in-memory values. Otherwise both fields keep
        // whatever they already hold.
        if ((email != null) && !email.isEmpty() ) {
            mUserEmail = email;
            mNickName = nick_name;
        }
    }
    public static void logOut() {
        // remove data
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("USER-EMAIL");
        editor.remove("NICK-NAME");
        editor.commit();
        // change data
        mUserEmail = null;
        mNickName = null;
        // restore message
        TabsActivity.instance.reloadUserInfo();
    }
    public static void setLastestPaid(String paid) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        SharedPreferences.Editor editor = sp.edit();
        // The key is "LATEST-PAID-" followed by the email, or "LATEST-PAID-unknownUser" when
        // isLogin is false.
        editor.putString(makeUniqueKey("LATEST-PAID"), paid);
        editor.commit();
    }
    public static String getLastestPaid() {
        // With no email in memory this returns null, even if a value was saved under the
        // unknownUser key.
        if (mUserEmail == null) {
            return null;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sp.getString(makeUniqueKey("LATEST-PAID"), null);
    }

    /** preferred language */
    public static String mPreferredLanguage = "it";
    public static String getPreferredLanguage() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        String preferred_language = sp.getString("PREFERRED-LANGUAGE", "");
        // A missing or empty value falls back to "it". The result also refreshes
        // mPreferredLanguage, which setPreferredLanguage does not update.
        if (preferred_language.equals("")) {
            preferred_language = "it";
        }
        mPreferredLanguage = preferred_language;
        return preferred_language;
    }
    public static void setPreferredLanguage(String language) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("PREFERRED-LANGUAGE", language);
        editor.commit();
    }

    /** last skip day */
    public static String getLatestSkipDay() {
        String latest_skip_day = null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        // With CURRENT_VERSION "1.31" the key is "1.31LATEST-SKIP-DAY". A missing value returns
        // null.
        latest_skip_day = sp.getString(CURRENT_VERSION + "LATEST-SKIP-DAY", null);
        return latest_skip_day;
    }
    public static void setLatestSkipDay(String strCurrentTime) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CURRENT_VERSION + "LATEST-SKIP-DAY", strCurrentTime);
        editor.commit();
    }
    public static String getSkipedDays() {
        String skiped_days = null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        // Unlike the other getters, a missing value here returns an empty string rather than null.
        skiped_days = sp.getString(CURRENT_VERSION + "SKIPED-DAYS", "");
        return skiped_days;
    }
    public static void setSkipedDays(String skiped_days) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CURRENT_VERSION + "SKIPED-DAYS", skiped_days);
        editor.commit();
    }

    /** server name */
    public static void setServerName(String sourceName) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CURRENT_VERSION + "SERVER-NAME", sourceName);
        editor.commit();
    }
    public static String getServerName() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        // Returns null when no server name has been stored for the current version.
        return sp.getString(CURRENT_VERSION + "SERVER-NAME", null);
    }


    /** unique key */
    public static String makeUniqueKey(String suffix_name) {
        // The login check is made through LimitFunction with TabsActivity.instance, so the suffix
        // depends on that check and not only on mUserEmail.
        if (LimitFunction.isLogin(TabsActivity.instance, null)) {
            return suffix_name + "-" + mUserEmail;
        }
        return suffix_name + "-" + mUserEmail_Unlogin;
    }
}
