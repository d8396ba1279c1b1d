/*
 * Shared set-up for the store tests. A new instance starts BackendStub in its field initialiser,
 * then grants fine location and stores a fixed login, so each test makes one and stops its backend
 * afterwards. The static helpers seed the location service's last fix, build activities from
 * intents, click with the clock moved on, find views by text and drain the main looper while
 * answers arrive.
 */
package app.zalletix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.u1city.stub.backend.BackendStub;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * What the guide-station, store and message tests share: the backend stand-in, customer 101
 * (guide 301 of store 2001) logged in as a login answer leaves it, the position the location
 * service knows, and waiting for the answers.
 */
class StoreJobs {
    /**
     * Field initialisers run before the constructor body, so the backend is up before the login
     * below is stored.
     */
    final BackendStub backend = ShopFlow.startBackend();

    StoreJobs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the shadow application, so permission checks for fine location pass without
        // any prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        JSONObject login = new JSONObject("{\"Code\":\"000\",\"Result\":{\"customerId\":101,\"customerName\":\"张小敏\","
                + "\"registerTime\":\"2023-05-01 10:00:00\",\"guiderId\":301,\"guiderNick\":\"小悦\","
                + "\"guiderStoreId\":\"2001\",\"businessId\":\"1001\",\"businessName\":\"悦品生活\",\"city\":\"杭州\"}}");
        ShopFlow.logIn(login, null);
    }

    /** The location service's last fix. */
    static void setLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The GPS provider is enabled above and the fix carries the current time before it becomes
        // the provider's last known location.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the activity started, which must be of the class expected, started as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Takes the intent off Robolectric's queue, so a second call sees the next one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built with that intent, extras included, and set up to resumed.
        return start(expected, intent);
    }

    static void click(Activity activity, int id) {
        // SystemClock.sleep moves Robolectric's clock on by a second without real waiting. The
        // looper is drained before and after, so delayed work has run and the click's posted work
        // is done on return.
        SystemClock.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view of the type under root whose text is the one given. */
    static View withText(View root, String text, Class<? extends TextView> type) {
        // Depth-first, parent before children, and the first match is returned. isInstance lets
        // subclasses match; null means nothing matched.
        if (type.isInstance(root) && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (answers come on Volley's thread). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 150 rounds of 20 ms real sleep, about 3 s, each followed by draining the main
        // looper where answers are delivered. The final assert fails the test on timeout.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the screen did not get its answer", condition.getAsBoolean());
    }
}
