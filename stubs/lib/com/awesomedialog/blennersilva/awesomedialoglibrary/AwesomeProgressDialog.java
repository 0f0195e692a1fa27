/*
 * Stand-in for the dialog library's AwesomeProgressDialog, which is not served: a plain
 * android.app.AlertDialog with a spinner under its message (see AwesomeDialogBuilder).
 */
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class AwesomeProgressDialog extends AwesomeDialogBuilder<AwesomeProgressDialog> {

    public AwesomeProgressDialog(Context context) {
        super(context);
    }

    @Override
    public AlertDialog show() {
        builder.setView(new ProgressBar(context));
        return super.show();
    }
}
