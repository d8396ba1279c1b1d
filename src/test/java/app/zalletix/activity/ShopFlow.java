/*
 * Static helpers for the cart, order and pay tests, all run on the Robolectric main looper.
 * startBackend points RequestApi at a new BackendStub, startLoggedIn adds a login through call and
 * logIn, and withData seeds the stubs started inside it from an edited copy of the seed file.
 * Screens are then driven with idle, waitFor and follow, and found or tapped by the text they
 * show. The backend must come first, so requests made by screens built later use its address.
 */
package app.zalletix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.CustomerStore;
import com.android.laidianyi.model.CustomerModel;
import com.android.laidianyi.response.CustomerResult;
import com.u1city.module.base.RequestApi;
import com.u1city.stub.backend.BackendStub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * Steps the cart, order and pay tests share: the backend stand-in with customer 101 logged in, the
 * Me tab of MainActivity, idling until an answer is in, following a started screen, finding a text.
 */
final class ShopFlow {

    /**
     * Only static helpers; never instantiated.
     */
    private ShopFlow() {
    }

    /** The stand-in, with customer 101 (password 123456) logged in as the login screen does it. */
    static BackendStub startLoggedIn() throws Exception {
        BackendStub backend = startBackend();
        // Login type 1 with the mobile and a hashed password; the answer goes to logIn together
        // with the same mobile.
        logIn(call(backend, "LoginWithPassword", "{\"Mobile\":\"13800000001\","
                + "\"Password\":\"e14fcd72fc01736928c70c08a0328de5\",\"LoginType\":1}"), "13800000001");
        return backend;
    }

    /** What start returns, with each stand-in it starts seeded from the seed data as edit leaves it. */
    static <T> T withData(Consumer<JsonObject> edit, Callable<T> start) throws Exception {
        // Read relative to the working directory; edit changes a parsed copy, never the file
        // itself.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Path.of("stubs/backend-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(data);
        File file = File.createTempFile("backend-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The property names the edited file only while start runs; finally clears it even if
        // start throws, so stubs started later get the default data.
        System.setProperty("backend.data", file.getPath());
        try {
            return start.call();
        } finally {
            System.clearProperty("backend.data");
        }
    }

    /** The stand-in started, with the app's address setting pointed at it. */
    static BackendStub startBackend() {
        BackendStub backend = BackendStub.start();
        // Must happen before screens make requests, or those requests would go to the earlier
        // address.
        RequestApi.setServerUrl(backend.url());
        return backend;
    }

    /** Logs in the customer of a login answer as the login screen leaves it; mobile, when given, as the login sets it. */
    static void logIn(JSONObject loginAnswer, String mobile) throws Exception {
        CustomerModel customer = new CustomerResult(loginAnswer).getCustomer();
        // A null mobile keeps whatever mobile the login answer had.
        if (mobile != null) {
            customer.setMobile(mobile);
        }
        Application app = RuntimeEnvironment.getApplication();
        // The customer is saved before the session is told of the login.
        CustomerStore.getInstance(app).saveCustomer(customer);
        AppSession.onLoginSuccess(app);
    }

    /** Calls the stand-in directly, as the app would (or to look at what the app changed there). */
    static JSONObject call(BackendStub backend, String method, String params) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(backend.url()).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            // params is inserted as raw JSON text, so it must be a valid JSON value; the method
            // name gets the EasySupport prefix.
            out.write(("{\"method\":\"EasySupport." + method + "\",\"params\":" + params + "}").getBytes(StandardCharsets.UTF_8));
        }
        // An HTTP error answer makes getInputStream throw instead of returning a body.
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static MainActivity meTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idled after the switch so the tab's queued work has run.
        main.setCurrentTab(MainActivity.TAB_ME);
        idle();
        return main;
    }

    static void idle() {
        // Runs the tasks that are due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, waiting in real time for answers that come on Volley's thread. */
    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // 200 polls with 25 ms sleeps give about 5 seconds of sleeping before the test fails; the
        // check follows each idle, so an answer that is already in costs no sleep.
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each call follows the next
        // started screen in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        // The class names are compared, so a screen started for another class fails here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return next;
    }

    /** The shown TextView that reads text, or null. */
    static TextView find(View root, String text) {
        // A view that is INVISIBLE or GONE hides its whole subtree from the search.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text must match exactly; the first match in child order wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** Taps the list row (the nearest clickable parent) that shows text. */
    static void tapRow(View root, String text) {
        View view = find(root, text);
        assertNotNull("no row shows " + text, view);
        // The found TextView counts if it has a listener itself; otherwise the walk goes up to the
        // clickable row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
