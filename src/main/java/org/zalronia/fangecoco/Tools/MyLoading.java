/*
 * Keeps at most one loading spinner for the whole app, in a static field: starting it in a view
 * group moves it there, and stopping it detaches it from whatever parent holds it.
 */
package org.zalronia.fangecoco.Tools;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MyLoading {

    private static ProgressBar mSpinner = null;

    /** Shows a spinner over the view group, once however often it is called. */
    public static void startLoadingInView(Activity activity, ViewGroup view) {
        // A second start on the same view group does nothing, so repeated page-start events don't
        // stack spinners.
        if (mSpinner != null && mSpinner.getParent() == view) {
            return;
        }
        // Starting in another view group first removes the old spinner from its parent.
        stopLoading();
        mSpinner = new ProgressBar(activity);
        view.addView(mSpinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public static void stopLoading() {
        if (mSpinner != null && mSpinner.getParent() != null) {
            ((ViewGroup) mSpinner.getParent()).removeView(mSpinner);
        }
        mSpinner = null;
    }
}
