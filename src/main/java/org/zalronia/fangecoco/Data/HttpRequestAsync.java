package org.zalronia.fangecoco.Data;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

/**
 * Runs HttpRequest off the main thread and calls back on the main thread, with null when the
 * request failed.
 */
public class HttpRequestAsync {

    public interface Callback {
        void onResponse(String response);
    }

    public static void get(final String url, final Callback callback) {
        run(() -> HttpRequest.get(url), callback);
    }

    public static void post(final String url, final String parameters, final Callback callback) {
        run(() -> HttpRequest.post(url, parameters), callback);
    }

    private static void run(final Supplier<String> request, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final String response = request.get();
            main.post(() -> callback.onResponse(response));
        }).start();
    }
}
