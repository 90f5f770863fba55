package com.soldadex.tyte;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.soldadex.tyte.data.AppPrefs;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import tyteserver.TyteServer;

/**
 * Base of the tests that run the app against the API server replacement, started once in-process on a free
 * port and reached through the app's own API-server override.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static TyteServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) server = TyteServer.start(0);
        // AppPrefs is a process-wide singleton, which outlives each test's Application: start clean
        AppPrefs.get().getPref().edit().clear().commit();
        AppPrefs.get().setLoginUser(null);
        AppPrefs.get().setApiServerOverride("http://localhost:" + server.port() + "/");
    }

    /** Idles the main looper, where Volley answers, until done or a deadline of ten seconds. */
    protected static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("no answer in time");
            shadowOf(getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }
}
