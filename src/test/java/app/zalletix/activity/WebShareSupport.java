/*
 * Sets up the web page and share tests: a BackendStub started for each instance, a customer logged
 * in through that backend, and helpers that open activities and let replies land. Build one per
 * test and call stop() at the end so the backend is shut down. Answers that arrive on another
 * thread only show up after idle() has run.
 */
package app.zalletix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.zalletix.a15300.R;

import com.u1city.stub.backend.BackendStub;

import org.json.JSONObject;
import org.robolectric.Robolectric;


import static org.robolectric.Shadows.shadowOf;

/** For the web page and share tests: the backend stand-in, customer 101 logged in from its login answer, and the wait for answers. */
class WebShareSupport {

    /**
     * Field initializers run before the constructor body, so the backend already exists when the
     * login call below uses it.
     */
    final BackendStub backend = ShopFlow.startBackend();

    WebShareSupport() throws Exception {
        // the mobile as the login's TBaoAuthUtil sets it
        ShopFlow.logIn(call("LoginWithPassword",
                "{\"Mobile\":\"13800000001\",\"Password\":\"e14fcd72fc01736928c70c08a0328de5\",\"LoginType\":0}"), "13800000001");
    }

    /** Calls the stand-in directly (to look at what the app changed there). */
    JSONObject call(String method, String params) throws Exception {
        return ShopFlow.call(backend, method, params);
    }

    /** Lets the answers that came on Volley's thread reach the main looper. */
    static void idle() throws InterruptedException {
        // Fifteen rounds of 60 ms give replies about 900 ms to arrive, and the main looper is
        // idled after each sleep so posted answers are delivered.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next screen the activity started, or null. */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The page at the web view's address has loaded: the web view tells its client, as a real one does. */
    static void pageLoaded(Activity page) {
        // The start and finish callbacks are replayed for the last loaded URL, in that order,
        // because the shadow web view loads nothing itself.
        WebView web = (WebView) page.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
    }

    void stop() {
        backend.stop();
    }
}
