/*
 * Runs the app against a local TyteServer: starts the server, routes API calls to it, launches the
 * launcher activity, renders its screen to a PNG, prints its visible texts and stops the server.
 * The server must be running and the override set before the activity is built.
 */
package com.soldadex.tyte;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldadex.tyte.data.AppPrefs;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import tyteserver.TyteServer;

/**
 * The start: runs the API server replacement on localhost, points the app at it, launches the manifest's
 * launcher activity under Robolectric, writes the screen to target/screen.png and prints its texts.
 * Robolectric sets up Android only inside its JUnit runner, so main() runs this class through JUnitCore.
 * Not a surefire test (its name does not match the test patterns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Static because JUnitCore creates the instance itself, so main() has to set the port before
     * running the class; it defaults to 8080.
     */
    static int port = 8080;

    @Test
    public void start() throws Exception {
        TyteServer server = TyteServer.start(port);
        // Uses the port reported by the running server, and ends the URL with a slash.
        AppPrefs.get().setApiServerOverride("http://localhost:" + server.port() + "/");
        System.out.println("API server replacement on http://localhost:" + server.port() + "/");

        Intent launch = SoldaDex.APP().getPackageManager().getLaunchIntentForPackage(SoldaDex.APP().getPackageName());
        // Resolves the launcher named in the manifest; asSubclass throws ClassCastException if
        // that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        // The decor view has no size until it is measured and laid out, so it is sized to exactly
        // 480x800 to match the bitmap before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening it fails if target/ does not
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (target/screen.png)");
        printTexts(root);
        // The server is only stopped if every earlier step succeeded.
        server.stop();
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prefers the text, then the hint in brackets; for example, an empty field with hint
            // "Password" prints "[Password]", and a null hint prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint() == null ? "" : "[" + text.getHint() + "]");
            if (!shown.isEmpty()) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    public static void main(String[] args) {
        // An optional first argument overrides the port; a non-numeric value throws
        // NumberFormatException.
        if (args.length > 0) port = Integer.parseInt(args[0]);
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The process exits with 0 when the run succeeds and 1 when any failure occurs.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
