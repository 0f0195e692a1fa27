/*
 * Builds and shows the app's modal dialogs on the given context: a plain warning, a prompt to log
 * in whose positive button opens the login screen, and a prompt to activate whose positive button
 * opens the payment screen.
 */
package org.zalronia.fangecoco.Tools;

import android.app.AlertDialog;
import android.content.Context;

import org.zalronia.fangecoco.Pages.LoginActivity;
import org.zalronia.fangecoco.Pages.PayActivity;

public class Alert {

    /**
     * A null listener on the positive button means pressing it only dismisses the dialog.
     */
    public static void showWarningAlertBy(Context context, String title, String message, String button_text) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button_text, null)
                .show();
    }

    /** the message, with a button that opens the login screen */
    public static void showUnloginAlert(final Context context, String message) {
        // Both buttons close the dialog; only the positive one also opens the login screen,
        // passing null as its second argument.
        new AlertDialog.Builder(context)
                .setTitle("请先登录")
                .setMessage(message)
                .setPositiveButton("登录", (dialog, which) -> LoginActivity.showUP(context, null))
                .setNegativeButton("取消", null)
                .show();
    }

    /** the message, with a button that opens the payment screen */
    public static void showUnpaidAlert(final Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("激活后可以使用")
                .setMessage(message)
                .setPositiveButton("激活", (dialog, which) -> PayActivity.showUP(context))
                .setNegativeButton("取消", null)
                .show();
    }
}
