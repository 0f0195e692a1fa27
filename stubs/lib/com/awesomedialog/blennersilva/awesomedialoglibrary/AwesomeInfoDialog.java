/*
 * Stand-in for the dialog library's AwesomeInfoDialog, which is not served: a dialog with an
 * icon and buttons, shown as a plain android.app.AlertDialog (see AwesomeDialogBuilder).
 */
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;

public class AwesomeInfoDialog extends AwesomeDialogBuilder<AwesomeInfoDialog> {

    public AwesomeInfoDialog(Context context) {
        super(context);
    }
}
