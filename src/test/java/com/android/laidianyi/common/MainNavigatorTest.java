/*
 * Drives MainNavigator from a second activity and checks the effects: the tab on a running
 * MainActivity, the broadcasts sent and the activity started. It also checks that OnceLocation
 * answers from the app's saved position. A customer with a guide business is saved and AppSession
 * initialised first, so MainActivity is built for a logged-in customer.
 */
package com.android.laidianyi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import app.zalletix.a15300.App;
import app.zalletix.activity.MainActivity;

import com.android.laidianyi.model.CustomerModel;
import com.android.laidianyi.model.GuideModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainNavigatorTest {

    @Test
    public void switchesTheMainTabAndRefreshesOrderLists() {
        // The tabs are shown to a logged-in customer of a guide's business.
        CustomerModel customer = new CustomerModel();
        customer.setCustomerId(101);
        GuideModel guide = new GuideModel();
        guide.setBusinessId("1001");
        customer.setGuideModel(guide);
        CustomerStore.getInstance(App.getContext()).saveCustomer(customer);
        // init must follow saveCustomer, since it reads the session from the store.
        AppSession.init(App.getContext());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The calls come from a plain activity, which shows they reach MainActivity without being
        // made on it.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();

        MainNavigator.openCategory(other);
        // The tab switch only shows after the main looper runs what was posted to it.
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.TAB_GOODS, main.getCurrentTab());
        MainNavigator.openStoreHome(other);
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.TAB_HOME, main.getCurrentTab());

        MainNavigator.refreshOrderList(other, 2);
        List<Intent> sent = Shadows.shadowOf(other.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, because earlier ones from setup may also be in the
        // list.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("action_refresh_order", last.getAction());
        assertEquals(2, last.getIntExtra("EXTRA_ORDER_TAB_ID", -1));

        MainNavigator.closeOthers(other);
        Intent started = Shadows.shadowOf(other).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // CLEAR_TOP brings the existing MainActivity forward and closes the activities above it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void onceLocationAnswersOnceWithTheSavedPosition() {
        App app = App.getContext();
        app.customerLat = 30.5;
        app.customerLng = 120.25;
        app.customerCity = "杭州";
        final List<String> calls = new ArrayList<String>();
        OnceLocation location = new OnceLocation();
        location.setOnLocationListener(new OnceLocation.OnLocationListener() {
            @Override
            public void onLocation(double latitude, double longitude, String city) {
                calls.add(latitude + "," + longitude + "," + city);
            }
        });
        location.startLocation(app);
        // The answer is posted, so nothing is recorded until the looper runs; the doubles print as
        // 30.5 and 120.25.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("30.5,120.25,杭州"), calls);

        location.startLocation(app);
        // Stopping before the looper runs drops the pending answer, so the list keeps its single
        // entry.
        location.stopLocation();
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls.size());
    }
}
