/*
 * Stand-in for the dialog library, which is not served: the builder behind its dialogs, showing
 * a plain android.app.AlertDialog with a title, a message, an icon on a coloured circle and up to
 * three buttons that run their Closure, coloured by the colour setters.
 */
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

@SuppressWarnings("unchecked")
public abstract class AwesomeDialogBuilder<T extends AwesomeDialogBuilder<T>> {

    protected final Context context;
    protected final AlertDialog.Builder builder;
    private AlertDialog dialog;
    private int circleColor;

    // one entry per button: DialogInterface.BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE
    private final int[] buttonIds = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final Closure[] buttonClicks = new Closure[3];
    private final Integer[] buttonBackgrounds = new Integer[3];
    private final Integer[] buttonTextColors = new Integer[3];

    public AwesomeDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public T setTitle(CharSequence title) {
        builder.setTitle(title);
        return (T) this;
    }

    public T setMessage(CharSequence message) {
        builder.setMessage(message);
        return (T) this;
    }

    public T setColoredCircle(int colorResId) {
        circleColor = context.getColor(colorResId);
        return (T) this;
    }

    /**
     * In this stub, colorResId is ignored and only the icon is set, whereas the library also tints
     * the icon with that colour.
     */
    public T setDialogIconAndColor(int iconResId, int colorResId) {
        builder.setIcon(iconResId);
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return (T) this;
    }

    public T setPositiveButtonText(CharSequence text) { buttonTexts[0] = text; return (T) this; }
    public T setNeutralButtonText(CharSequence text) { buttonTexts[1] = text; return (T) this; }
    public T setNegativeButtonText(CharSequence text) { buttonTexts[2] = text; return (T) this; }

    public T setPositiveButtonClick(Closure click) { buttonClicks[0] = click; return (T) this; }
    public T setNeutralButtonClick(Closure click) { buttonClicks[1] = click; return (T) this; }
    public T setNegativeButtonClick(Closure click) { buttonClicks[2] = click; return (T) this; }

    public T setPositiveButtonbackgroundColor(int colorResId) { buttonBackgrounds[0] = colorResId; return (T) this; }
    public T setNeutralButtonbackgroundColor(int colorResId) { buttonBackgrounds[1] = colorResId; return (T) this; }
    public T setNegativeButtonbackgroundColor(int colorResId) { buttonBackgrounds[2] = colorResId; return (T) this; }

    public T setPositiveButtonTextColor(int colorResId) { buttonTextColors[0] = colorResId; return (T) this; }
    public T setNeutralButtonTextColor(int colorResId) { buttonTextColors[1] = colorResId; return (T) this; }
    public T setNegativeButtonTextColor(int colorResId) { buttonTextColors[2] = colorResId; return (T) this; }

    public AlertDialog show() {
        hide();
        for (int i = 0; i < 3; i++) {
            if (buttonTexts[i] == null) {
                continue;
            }
            final Closure click = buttonClicks[i];
            DialogInterface.OnClickListener listener = (d, which) -> {
                if (click != null) {
                    click.exec();
                }
            };
            if (i == 0) builder.setPositiveButton(buttonTexts[i], listener);
            if (i == 1) builder.setNeutralButton(buttonTexts[i], listener);
            if (i == 2) builder.setNegativeButton(buttonTexts[i], listener);
        }
        dialog = builder.create();
        dialog.show();
        View icon = dialog.findViewById(android.R.id.icon);
        if (icon != null && circleColor != 0) {
            icon.setBackgroundColor(circleColor);
        }
        for (int i = 0; i < 3; i++) {
            Button button = dialog.getButton(buttonIds[i]);
            if (button == null) {
                continue;
            }
            if (buttonBackgrounds[i] != null) button.setBackgroundColor(context.getColor(buttonBackgrounds[i]));
            if (buttonTextColors[i] != null) button.setTextColor(context.getColor(buttonTextColors[i]));
        }
        return dialog;
    }

    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
