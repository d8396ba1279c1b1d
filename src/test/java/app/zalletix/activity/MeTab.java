/*
 * Sets up what every Me tab test needs and holds it for one test. The constructor starts the
 * backend through ShopFlow and logs customer 101 in from a fixed login answer, so a MeTab must be
 * built before openMe runs. openMe builds MainActivity, taps the Me tab and waits for the summary
 * to load. click and start then move a test from a tap to the screen it opens. waitFor and later
 * drive Robolectric's main looper, because network answers are posted back to it. stop shuts the
 * backend down after each test.
 */
package app.zalletix.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.zalletix.a15300.R;

import com.u1city.stub.backend.BackendStub;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * What the Me tab's tests share: the backend stand-in, customer 101 of its data logged in as a
 * login answer leaves it, the app started on the Me tab, and waiting for the answers.
 */
class MeTab {
    /**
     * Starts when the fixture is built, so the backend already answers before the login below and
     * before any screen sends a request.
     */
    final BackendStub backend = ShopFlow.startBackend();
    /**
     * Left null until openMe runs; tests use this controller to pause and resume the running
     * activity.
     */
    ActivityController<MainActivity> main;

    MeTab() throws Exception {
        JSONObject login = new JSONObject("{\"Code\":\"000\",\"Result\":{\"customerId\":101,\"customerName\":\"张小敏\","
                + "\"customerLogo\":\"http://service.example/img/c101.png\",\"registerTime\":\"2023-05-01 10:00:00\","
                + "\"guiderId\":301,\"guiderNick\":\"小悦\",\"guiderStoreId\":\"2001\",\"businessId\":\"1001\","
                + "\"businessName\":\"悦品生活\"}}");
        ShopFlow.logIn(login, null);
    }

    /** Starts the app and opens the Me tab; its member summary is loaded. */
    MainActivity openMe() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_tab_me).performClick();
        // The level text only starts with "Lv." once the member summary answer has been shown, so
        // this waits for the data and not just for the tab's views.
        waitFor(() -> main.get().findViewById(R.id.tv_level) != null
                && text(main.get(), R.id.tv_level).startsWith("Lv."));
        return main.get();
    }

    /** Clicks a view and answers the screen it started, of the class expected. */
    Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each call returns
        // the next screen started, or null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen an intent names, as the system would. */
    <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start, resume and visible in turn, so the screen has already sent its
        // first requests when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (answers come on Volley's thread). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after at most 150 rounds of a 20 ms sleep plus a looper idle, about three
        // seconds. The condition is checked before each round, so a condition that already holds
        // costs no waiting.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that a timeout fails the test with this message rather than letting
        // it go on.
        assertTrue("the screen did not get its answer", condition.getAsBoolean());
    }

    /** Lets a second passes, so that a tap is not taken for a double tap. */
    static void later() {
        // Moves the main looper's clock forward one second and runs every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    void stop() {
        backend.stop();
    }
}
