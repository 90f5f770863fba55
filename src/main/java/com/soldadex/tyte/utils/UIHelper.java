/*
 * Gathers UI helpers that are shared across screens. alert and prompt build a PromptDialogFragment
 * and hand it to show, which finds the FragmentActivity behind the context and adds the dialog
 * under a fixed tag. Delayed work takes two hops: the single scheduler thread waits out the delay,
 * then posts the work to the main thread's Handler. runOnUIThread posts to that same Handler
 * directly. The remaining methods are stateless checks of the keyboard, the camera feature,
 * password characters and screen size.
 */
package com.soldadex.tyte.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.ui.fragments.PromptDialogFragment;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Dialogs, keyboard, screen and UI-thread helpers.
 */
public class UIHelper {
    /**
     * Log tag, used only when a dialog cannot be shown.
     */
    private static final String TAG = "UIHelper";
    /**
     * Every dialog from this class is added under this one tag, so a lookup by tag finds only one
     * of several open dialogs.
     */
    private static final String DIALOG_TAG = "PromptDialogFragment";

    /**
     * Printable ASCII without the space.
     */
    private static final Pattern VALID_PASSWORD = Pattern.compile("[\\x21-\\x7E]*");

    /**
     * Bound to the main looper at class load, so posts always run on the UI thread whichever
     * thread calls.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A daemon thread only waits out the delays; the work runs on the main thread.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        // The thread is named so it can be recognised in thread dumps.
        Thread t = new Thread(r, "UIHelper-scheduler");
        t.setDaemon(true);
        return t;
    });

    /**
     * A callback for prompt. It is called on the dialog's side, not by this class.
     */
    public interface SimpleTextInputListener {
        /**
         * @param text the entered text, or null when the prompt was cancelled
         */
        void onSimpleTextInput(String text);
    }

    /**
     * The checkbox counterpart of SimpleTextInputListener. The Boolean is boxed so that null can
     * mean cancelled.
     */
    public interface SimpleBooleanInputListener {
        /**
         * @param checked the checkbox state, or null when the prompt was cancelled
         */
        void onSimpleBooleanInput(Boolean checked);
    }

    /**
     * Shows a message dialog on the activity of ctx. A null title hides its button.
     */
    public static void alert(Context ctx, int iconResId, CharSequence title, CharSequence message,
                             CharSequence positiveTitle, DialogInterface.OnClickListener positive,
                             CharSequence negativeTitle, DialogInterface.OnClickListener negative,
                             CharSequence neutralTitle, DialogInterface.OnClickListener neutral) {
        // Listeners are set after newInstance rather than passed in, since fragment arguments hold
        // only the texts and the icon.
        PromptDialogFragment dialog = PromptDialogFragment.newInstance(iconResId, title, message, positiveTitle, negativeTitle, neutralTitle);
        dialog.setPositiveButtonListener(positive);
        dialog.setNegativeButtonListener(negative);
        dialog.setNeutralButtonListener(neutral);
        // If ctx has no FragmentActivity behind it, the dialog is dropped and no listener is ever
        // called.
        show(ctx, dialog);
    }

    /**
     * Shows a text prompt on the activity of ctx; the listener gets the text, or null on cancel.
     */
    public static void prompt(Context ctx, String title, String okTitle, String presetText, int textBoxLines, int maxLength, SimpleTextInputListener listener) {
        // A textBoxLines and maxLength pair shapes the input box; their limits are enforced inside
        // PromptDialogFragment.
        PromptDialogFragment dialog = PromptDialogFragment.newInstance(title, okTitle, presetText, textBoxLines, maxLength);
        dialog.setListener(listener);
        show(ctx, dialog);
    }

    private static void show(Context ctx, PromptDialogFragment dialog) {
        // The context may be a wrapper, such as a themed context, so the real activity is searched
        // for.
        FragmentActivity activity = findActivity(ctx);
        if (activity == null) {
            // This is logged as a warning rather than thrown, so callers from a finished screen do
            // not crash.
            Log.w(TAG, "no activity to show a dialog on");
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // commitAllowingStateLoss lets the dialog be added even after the activity saved its
        // state. The cost is that the dialog may be lost if that state is restored. The commit is
        // asynchronous, so the dialog is not in the manager yet when this returns.
        fm.beginTransaction().add(dialog, DIALOG_TAG).commitAllowingStateLoss();
    }

    private static FragmentActivity findActivity(Context ctx) {
        // Unwraps one base context per step. An Application or service context ends the loop with
        // null, because neither is a FragmentActivity and its base is no wrapper.
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof FragmentActivity) return (FragmentActivity) ctx;
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }

    /**
     * Runs r on the UI thread after delayMs.
     */
    public static ScheduledFuture scheduleFutureOnUIThread(long delayMs, Runnable r) {
        // The future covers only the wait. Cancelling it before the delay ends stops r. Once the
        // post has happened, r runs anyway.
        return scheduler.schedule(() -> mainHandler.post(r), delayMs, TimeUnit.MILLISECONDS);
    }

    public static void cancelScheduledFuture(ScheduledFuture future) {
        // Tolerates null, so callers can cancel a future they never set. false means an already
        // running post is not interrupted.
        if (future != null) future.cancel(false);
    }

    public static void runOnUIThread(Runnable r) {
        // Always posts, even from the main thread, so r runs after the current message rather than
        // inline.
        mainHandler.post(r);
    }

    public static void showKeyboard(View view, Context ctx) {
        // The view takes focus first, since the input method only shows for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT lets the system decline, for example when a hardware keyboard is attached.
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view, Context ctx) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so a view that is not attached has no token to hide the
        // keyboard for.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isDeviceSupportingCamera(Context ctx) {
        // FEATURE_CAMERA_ANY counts a front, back or external camera.
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isContainingOnlyValidPasswordCharacters(String password) {
        // matches needs the whole string to fit, so "pa$$w0rd" passes and "pass word" fails on the
        // space. The empty string passes because of the *, and null fails.
        return password != null && VALID_PASSWORD.matcher(password).matches();
    }

    /**
     * @return the screen size in pixels
     */
    public static Point getScreenSize() {
        // Takes the size from the app resources' metrics. Depending on the device and API level,
        // this may leave out the system bars.
        DisplayMetrics dm = SoldaDex.RES().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * @return the screen size in inches
     */
    public static PointF getScreenSizeInInches() {
        DisplayMetrics dm = SoldaDex.RES().getDisplayMetrics();
        // Divides pixels by the physical pixels per inch on each axis separately. For example,
        // 1080 px across at 400 xdpi gives 2.7 inches.
        return new PointF(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
    }
}
