/*
 * Helpers the coupon tests call as static imports: shown flattens the visible texts of a view tree
 * into one string, the list helpers find a ListView by what a row shows and bind, tap or search
 * its rows, next follows the last started screen, and logInAsCustomer102 swaps the session
 * customer. Rows are always bound anew through the adapter's getView, never taken from the screen,
 * so they also exist when off screen. Waits go through MeTab.waitFor.
 */
package app.zalletix.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.CustomerStore;
import com.android.laidianyi.response.CustomerResult;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the coupon tests share besides {@link MeTab}: the texts a view or a dialog shows, the rows
 * of a coupon list, and customer 102 of the stand-in's data (whose welfare coupon has reached its
 * share limit) logged in.
 */
final class CouponSteps {

    private CouponSteps() {
    }

    /** The texts of the visible text views under {@code view}, joined by '|'. */
    static String shown(View view) {
        // A hidden view yields "" and its children are never visited, so nothing under a GONE or
        // INVISIBLE group counts.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            // Every TextView, buttons and edit boxes included, adds its text and '|': views
            // showing 10 and 全场通用 give "10|全场通用|".
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            // Children in order, depth first, so texts come in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    static String shown(Activity activity, int id) {
        return shown(activity.findViewById(id));
    }

    /** What the latest dialog shows. */
    static String dialogShows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null or dismissed dialog gives "", so contains checks fail rather than throw.
        return dialog == null || !dialog.isShowing() ? "" : shown(dialog.getWindow().getDecorView());
    }

    /** The first list on the screen with a row (headers included) that shows {@code text}, or null. */
    static ListView listShowing(View view, String text) {
        // The view itself is tested before its children, so an outer list wins over one nested in
        // it.
        if (view instanceof ListView && rowShowing((ListView) view, text) >= 0) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listShowing(((ViewGroup) view).getChildAt(i), text);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static int rowShowing(ListView list, String text) {
        // A list with no adapter answers -1; getCount includes header and footer rows, as the
        // adapter counts them.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (shown(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for a row of the screen that shows {@code text}; answers that row, bound anew. */
    static View row(Activity activity, String text) throws InterruptedException {
        View screen = activity.getWindow().getDecorView();
        // The lambda keeps no result, so the list is looked up once more after the wait.
        MeTab.waitFor(() -> listShowing(screen, text) != null);
        ListView list = listShowing(screen, text);
        // The row is bound anew with no convertView; clicks on it run the listeners the adapter
        // set, not those of the view on screen.
        return list.getAdapter().getView(rowShowing(list, text), null, list);
    }

    /** Waits for a row of the screen that shows {@code text} and taps it. */
    static void tapRow(Activity activity, String text) throws InterruptedException {
        View screen = activity.getWindow().getDecorView();
        MeTab.waitFor(() -> listShowing(screen, text) != null);
        ListView list = listShowing(screen, text);
        int position = rowShowing(list, text);
        // The row's position also serves as its id for the item click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Waits for a row of the screen that shows {@code text} and taps its view {@code id}. */
    static void tapInRow(Activity activity, String text, int id) throws InterruptedException {
        // performClick answers true only when a click listener is set, so this fails when the
        // row's view has none.
        assertTrue(row(activity, text).findViewById(id).performClick());
    }

    /** The screen the activity started last, started as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // followed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + screen.getSimpleName() + ", got " + intent,
                intent != null && screen.getName().equals(intent.getComponent().getClassName()));
        // setup takes the new activity through create, start and resume with the intent it was
        // started with.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Logs in customer 102 as a login answer leaves it (after MeTab logged in 101). */
    static void logInAsCustomer102() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject login = new JSONObject("{\"Code\":\"000\",\"Result\":{\"customerId\":102,\"customerName\":\"李明\","
                + "\"guiderId\":302,\"guiderStoreId\":\"2001\",\"businessId\":\"1001\",\"businessName\":\"悦品生活\"}}");
        // Saving the parsed customer before onLoginSuccess puts 102's ids in the store for the
        // login handling to read.
        CustomerStore.getInstance(context).saveCustomer(new CustomerResult(login).getCustomer());
        AppSession.onLoginSuccess(context);
    }
}
