/*
 * Gives subclasses a shared static server, a per-test reset, the await loop and the Calls
 * recorder. A test starts a request, then calls await with a condition on its Calls; await runs
 * the main looper until HttpHelper's callbacks have been recorded there.
 */
package app.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import stub.ApiServer;

/**
 * Base of the tests that reach the stub API server (stubs/server) through the app's own network
 * code: the server runs on 127.0.0.1:443 once per test class; before each test it is reset and so
 * is the process-wide ServerList (its static instance dropped), so each test starts from the
 * first host. Callbacks arrive on the main looper: await runs it until they are in.
 * Conscrypt is off: first among the JVM's security providers, it breaks the JDK's own TLS, which
 * the server uses ("unhandled field class java.security.spec.ECFieldF2m").
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class StubServerBase {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.standard();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetServerAndHosts() throws Exception {
        // Clears the server's state between tests, so per-test counts such as log().size() start
        // from zero.
        server.reset();
        // ServerList keeps its singleton in a private static field named instance; nulling it
        // makes the next getInstance start from scratch with nothing loaded.
        Field instance = ServerList.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper (its clock moving 10 ms a turn, so delayed posts run too) until done; fails after ~10 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked right after each looper turn, so a callback posted during the
        // turn is seen at once. The sleep between turns gives the network threads, which run in
        // real time, a chance to progress.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // Reached only when the condition never held, so the test fails instead of hanging.
        fail("no answer in time");
    }

    /** An HttpHelper callback that notes each call ("start", "success", "message 找不到..", ..., "finish"). */
    protected static class Calls implements HttpHelper.Callback {
        /**
         * Calls in arrival order; the retry tests rely on seeing "start" twice.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Only onSuccess sets it, so it stays null after a noUpdate, message or error.
         */
        JSONObject json;

        /**
         * True once onFinish has run, which the tests treat as the end of a request.
         */
        boolean finished() {
            return calls.contains("finish");
        }

        @Override
        public void onStart(String url) {
            calls.add("start");
        }

        @Override
        public void onSuccess(String url, JSONObject json, long responseTimeMs) {
            calls.add("success");
            this.json = json;
        }

        @Override
        public void onNoUpdate(String url, JSONObject json, long responseTimeMs) {
            calls.add("noUpdate");
        }

        @Override
        public void onMessage(String url, String message, JSONObject json, long responseTimeMs) {
            // The text is kept so a test can assert on the server's message.
            calls.add("message " + message);
        }

        @Override
        public void onError(String url, String error, long responseTimeMs) {
            calls.add("error");
        }

        @Override
        public void onFinish(String url) {
            calls.add("finish");
        }
    }
}
