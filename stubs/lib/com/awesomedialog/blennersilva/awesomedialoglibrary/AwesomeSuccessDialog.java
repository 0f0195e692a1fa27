/*
 * Stand-in for the dialog library's AwesomeSuccessDialog, which is not served: a dialog with an
 * icon and buttons, shown as a plain android.app.AlertDialog (see AwesomeDialogBuilder).
 */
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;

public class AwesomeSuccessDialog extends AwesomeDialogBuilder<AwesomeSuccessDialog> {

    public AwesomeSuccessDialog(Context context) {
        super(context);
    }
}
