/*
 * Static helpers: a short toast through the application context, switching the window's fullscreen
 * flag, and reading an input stream to its end as a UTF-8 string.
 */
package org.zalronia.fangecoco.Tools;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SupportTools {

    private static final SupportTools instance = new SupportTools();

    public static SupportTools shared() {
        return instance;
    }

    /**
     * Uses the context MyApplication stored, so no activity is needed, but the application must
     * already have been created.
     */
    public static void showToastBy(String message) {
        Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Must be called before setContentView.
     */
    public static void setFullScreen(Activity activity, boolean full_screen) {
        if (full_screen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static String castInputString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Bytes are gathered first and decoded once at the end, so a multi-byte character split
        // across two 1024-byte reads still decodes correctly.
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        inputStream.close();
        return bos.toString(StandardCharsets.UTF_8.name());
    }
}
