/*
 * Shared test plumbing. start resets SiteServer once earlier app threads have ended, and open and
 * login drive the real screens. waitFor and settle alternate sleeping with running Robolectric's
 * paused main looper, so results posted by worker threads get delivered. App threads are found by
 * their stack frames, not by tracking them.
 */
package com.yang.qinglihelper.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.yang.qinglihelper.app.activity.LoginActivity;
import com.yang.qinglihelper.app.activity.MainActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.SiteServer;

/** Test helpers: the stand-in sites, waiting for the app's requests, and the app's own ways in. */
public final class Sites {

    public static final String ACCOUNT = "201301001";
    public static final String PASSWORD = "qlu2013";

    /**
     * Starts the stand-in sites behind the proxy setting, with every session logged out, once the
     * app's requests left by an earlier test are done (the app's client has one connection).
     */
    public static void start() throws Exception {
        awaitWorkers();
        SiteServer.start();
        SiteServer.logoutAll();
    }

    /** Waits, without running the main looper, until the app's worker threads are done. */
    public static void awaitWorkers() throws InterruptedException {
        // Gives up silently after about 100 × 50 ms = 5 s; callers then go on even if a thread is
        // still running.
        for (int i = 0; i < 100 && appThreadRunning(); i++) {
            Thread.sleep(50);
        }
    }

    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // The current thread is skipped because the test classes share the package prefix
                // and would always match.
                if (thread.getKey() != Thread.currentThread()
                        && frame.getClassName().startsWith("com.yang.qinglihelper.app.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Points the proxy setting at a closed port, so the app's requests fail as with no connection. */
    public static void offline() throws IOException {
        // Port 0 picks a free port; closing the socket at the end of the block leaves nothing
        // listening there, so connections through the proxy are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    /** Runs the main looper, as the phone would, until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs about 200 rounds of a 20 ms sleep plus 20 ms of looper time, then the final check
        // fails the test if done never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the app's requests are all answered, then runs what they posted. */
    public static void settle() throws InterruptedException {
        // The first idle starts work already posted, the sleep lets new threads show up in stack
        // traces, and the last idle delivers what they posted.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        waitFor(() -> !appThreadRunning());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent that tapping these views on the main screen, in turn, starts. */
    public static Intent open(int... ids) {
        // Builds a fresh MainActivity per call, so earlier clicks leave no state; the result is
        // null when no click started anything.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : ids) {
            main.findViewById(id).performClick();
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /** Fills in LoginActivity, once its captcha is shown, and taps 登录 once the answer came. */
    public static LoginActivity login(Intent intent, String account, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        final View error = login.findViewById(R.id.text_Error);
        // SiteServer.lastCode is read only after the captcha shows, so it matches the image on
        // screen.
        waitFor(() -> ((ImageView) login.findViewById(R.id.image)).getDrawable() != null);
        ((EditText) login.findViewById(R.id.name)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.yzm)).setText(SiteServer.lastCode);
        login.findViewById(R.id.login_button).performClick();
        // Success finishes the activity and failure shows the error view; either one ends the
        // wait.
        waitFor(() -> login.isFinishing() || error.isShown());
        return login;
    }

    public static void login() throws Exception {
        login(new Intent(), ACCOUNT, PASSWORD);
    }
}
