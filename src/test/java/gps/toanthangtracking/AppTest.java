package gps.toanthangtracking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the tests: starts the stand-in server (stubs/server) once per test run at a fixed moment, resets its data
 * and Common's state before each test, and drives the app as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String SERVER = "http://127.0.0.1:18080/api/";
    /** The stand-in's present moment, inside the days its history covers, so the answers hold on any day. */
    static final String NOW = "2026-12-18 12:00:00";
    /** An address where nothing listens: set as Common.urlService, the network is lost. */
    static final String DOWN = "http://127.0.0.1:9/api/";
    private static Process server;
    /** What background threads threw: each would end the app on a device. */
    static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void resetServerAndCommon() throws Exception {
        if (get(SERVER + "Reset") != 200) {
            synchronized (AppTest.class) {
                server = new ProcessBuilder("python3", "stubs/server/server.py", "--now", NOW).inheritIO().start();
                Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
            }
            for (int i = 0; i < 100 && get(SERVER + "Reset") != 200; i++) Thread.sleep(100);
        }
        Common.ResetParameter();
        Common.ResetArrFragment();
        Common.lsSupport = null;
        Common.mPopupWindow = null;
        Common.Firebase_Client_Token = "";
        Common.isLiveOrPlayback = 0;
        Common.Video_Url = "";
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void noBackgroundThreadCrashed() {
        assertTrue("background crash: " + crashes, crashes.isEmpty());
    }

    /** Makes the stand-in hold its later answers of the given API (all when empty) for ms milliseconds. */
    static void delay(String api, int ms) {
        get(SERVER + "Delay?ms=" + ms + "&path=" + api);
    }

    /** Waits ms for the held answers, then lets the main looper handle them. */
    static void letHeldAnswersArrive(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            return c.getResponseCode();
        } catch (Exception e) {
            return -1;
        }
    }

    /** Runs the main looper until the condition holds (background threads and timers are real). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens the login screen and waits for its own load, the support contacts. */
    static ActivityController<LoginActivity> startLogin(Intent intent) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        waitFor(() -> ((ListView) login.get().findViewById(R.id.lvSupportInfo)).getAdapter() != null);
        return login;
    }

    /** Types the user's name and password on the login screen and presses the login button. */
    static void typeLogin(LoginActivity login, String user, String password, boolean keep) {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.chkKeepLogin)).setChecked(keep);
        login.findViewById(R.id.login_btnLogin).performClick();
    }

    /**
     * Waits for the tracking screen just opened to load: its vehicles, and its own expired-vehicle popup,
     * a new one in place of the popup shown before it opened (demo and hoa have such vehicles).
     */
    static OnlineTracking waitForTracking(MainActivity main, PopupWindow before) {
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fmContent) instanceof OnlineTracking
                && ((OnlineTracking) main.getSupportFragmentManager().findFragmentById(R.id.fmContent)).adapter != null
                && Common.mPopupWindow != before && Common.mPopupWindow != null && Common.mPopupWindow.isShowing());
        return (OnlineTracking) main.getSupportFragmentManager().findFragmentById(R.id.fmContent);
    }

    /** Logs in and opens MainActivity with the intent the login screen started; waits for the first screen's loads. */
    static MainActivity loginAsDemo() {
        return loginAs("demo", "123456");
    }

    static MainActivity loginAs(String user, String password) {
        PopupWindow before = Common.mPopupWindow;
        LoginActivity login = startLogin(new Intent()).get();
        typeLogin(login, user, password, false);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitForTracking(main, before);
        return main;
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }
}
