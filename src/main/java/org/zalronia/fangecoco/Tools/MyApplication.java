package org.zalronia.fangecoco.Tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.zalronia.fangecoco.Pages.TabsActivity;
import org.zalronia.fangecoco.Setting.Settings;

public class MyApplication extends Application {

    private static Context mContext = null;

    /** the screen in front, set by every screen in onResume */
    private static Activity mCurrentActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        // restore the saved login
        Settings.getUserInfo();
    }

    public static Context getContext() {
        return mContext;
    }

    public static void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    /**
     * Restarts the app on the tabs screen, closing every screen above it.
     */
    public static void requireRestart(Activity activity) {
        Intent intent = new Intent(activity, TabsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
