package com.soldadex.tyte;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soldadex.tyte.data.AppPrefs;
import com.soldadex.tyte.data.api.TyteApi;
import com.soldadex.tyte.data.api.model.UserData;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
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
        // ButterKnife's click debouncer is static and re-enables itself through the main looper, whose queue
        // is dropped between tests: a click left pending by an earlier test would swallow every later one
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
    }

    /**
     * Each test has its own Application and TyteApi, but AppPrefs and the main looper outlive it: the test's
     * requests still on their way are cancelled, so that no late answer lands in the next test.
     */
    @After
    public void dropOpenRequests() throws Exception {
        RequestQueue requests = requestQueue();
        requests.cancelAll(request -> true);
        requests.stop();
    }

    /** The Volley queue of this test's TyteApi. */
    protected static RequestQueue requestQueue() throws Exception {
        Field queue = TyteApi.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        return (RequestQueue) queue.get(SoldaDex.API());
    }

    /** Idles the main looper, where Volley answers, until done or a deadline of ten seconds. */
    protected static void await(BooleanSupplier done) {
        poll(done, true);
    }

    /** Runs what the main looper has due, then waits, without running it, until another thread queues an answer there. */
    protected static void untilQueued() {
        shadowOf(getMainLooper()).idle();
        poll(() -> !shadowOf(getMainLooper()).isIdle(), false);
    }

    /**
     * Does the action, then runs the main looper's due tasks one at a time until a request of the type is sent,
     * and waits, without running the looper, until that request's answer is queued there.
     */
    protected static void untilAnswerQueued(Class<?> type, Runnable action) throws Exception {
        AtomicInteger state = new AtomicInteger();
        RequestQueue.RequestEventListener watch = (request, event) -> {
            if (type.isInstance(request) && event == RequestQueue.RequestEvent.REQUEST_QUEUED) state.compareAndSet(0, 1);
            if (type.isInstance(request) && event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) state.set(2);
        };
        requestQueue().addRequestEventListener(watch);
        action.run();
        while (state.get() == 0 && !shadowOf(getMainLooper()).isIdle()) shadowOf(getMainLooper()).runOneTask();
        poll(() -> state.get() == 2, false);
        requestQueue().removeRequestEventListener(watch);
    }

    /** Waits until done or a deadline of ten seconds, idling the main looper meanwhile where asked to. */
    private static void poll(BooleanSupplier done, boolean runLooper) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("no answer in time");
            if (runLooper) shadowOf(getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /**
     * Runs one TyteApi call, (listener, errorListener) -> call, and waits for its answer; a network error
     * fails the test.
     */
    @SuppressWarnings("unchecked")
    protected static <T> T answer(BiConsumer<Response.Listener<T>, Response.ErrorListener> call) {
        Object[] box = new Object[1];
        call.accept(response -> box[0] = response, error -> box[0] = error);
        await(() -> box[0] != null);
        if (box[0] instanceof VolleyError) throw new AssertionError("network error", (VolleyError) box[0]);
        return (T) box[0];
    }

    /** Adds a user to the server (nicknames are unique per test run) and logs the app in through TyteApi. */
    protected static UserData logIn(String nickname) {
        server.addUser(nickname, "secret1", nickname + "@example.org");
        UserData user = answer((ok, failed) -> SoldaDex.API().login(nickname, "secret1", null, ok, failed));
        if (!user.success) throw new AssertionError("login refused: " + user.error.message);
        return user;
    }
}
