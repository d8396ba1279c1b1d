/*
 * Shared set-up and steps for the after-sales tests, one instance per test: creating it starts the
 * backend and logs a customer in by handing ShopFlow a login answer built from the id and name,
 * with the mobile given. The static steps build activities from started intents, tap with a
 * one-second clock step, read views and dialogs, and poll the main looper until an answer arrives.
 */
package app.zalletix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.u1city.stub.backend.BackendStub;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the refund and return tests share: the backend stand-in, a customer of its data logged in
 * as a login answer leaves it (101 has a refund and a return under way; 102 has orders to refund,
 * to return and one cancelled by a failed pay account), screens started from the intents the app
 * started, and waiting for answers, toasts and dialogs.
 */
class AfterSales {
    /**
     * A field initializer, so the backend is already running when the constructor body logs in.
     */
    final BackendStub backend = ShopFlow.startBackend();

    AfterSales(int customerId, String name, String mobile) throws Exception {
        // The login answer is built by hand from the id and name given, with business 1001 fixed
        // for every customer.
        ShopFlow.logIn(new JSONObject("{\"Code\":\"000\",\"Result\":{\"customerId\":" + customerId
                + ",\"customerName\":\"" + name + "\",\"businessId\":\"1001\",\"businessName\":\"悦品生活\"}}"), mobile);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen {@code from} started last, which must be a {@code screen}, started as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the intent off the started list, so the next call sees the start after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Taps the view and gives the click a second, so that the next tap is no double tap. */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        // idleFor moves the looper clock on one second and runs what falls due in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The last AlertDialog shown (loading dialogs may have come after it). */
    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The title of the "submitted" dialog once it shows, else null. */
    static String submittedTitle() {
        AlertDialog alert = alert();
        // Looked up in the alert's window, so it is also null when the last alert is a different
        // one without that title view, or is no longer showing.
        View title = alert == null || !alert.isShowing() ? null : alert.getWindow().findViewById(R.id.tv_refund_apply_title);
        return title == null ? null : ((TextView) title).getText().toString();
    }

    /** Taps the view showing exactly {@code text} under {@code root}. */
    static void tapText(View root, String text) {
        View found = StoreJobs.withText(root, text, TextView.class);
        assertTrue("no view shows " + text, found != null);
        // Fails naming the text when no view shows it, rather than with a null pointer.
        found.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers come on Volley's thread). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 150 rounds of 20 ms, about three seconds, before the assertion fails.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("the screen did not get its answer", condition.getAsBoolean());
    }

    void stop() {
        backend.stop();
    }
}
