package com.soldadex.tyte;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Logs, and with AppConfig.TOASTDEBUG set also shows the message as a toast.
 */
public class ToastLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        toast(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        toast(tag, msg);
    }

    private static void toast(String tag, String msg) {
        if (!AppConfig.TOASTDEBUG) return;
        // Callers may be on any thread; toasts are shown from the main thread.
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(SoldaDex.APP(), tag + ": " + msg, Toast.LENGTH_SHORT).show());
    }
}
