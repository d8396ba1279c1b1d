/*
 * Checks that a login survives a restart of the session and that search history keeps one entry
 * per term. The login is saved through CustomerStore, then AppSession is emptied and init rebuilds
 * it from what was stored.
 */
package com.android.laidianyi.common;

import android.content.Context;

import com.android.laidianyi.model.BaseModel;
import com.android.laidianyi.response.CustomerResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppSessionTest {

    @Test
    public void customerWhoLoggedInIsStillLoggedInWhenTheAppStartsAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Confirms the test starts logged out, so the later true comes from this login.
        assertFalse(AppSession.isLogin());

        JSONObject answer = new JSONObject("{\"Code\":\"000\",\"Result\":{\"customerId\":42,"
                + "\"customerName\":\"Lin\",\"guiderId\":7,\"businessId\":\"3\"}}");
        // The customer parsed from a "000" answer is what init reads back later.
        CustomerStore.getInstance(context).saveCustomer(new CustomerResult(answer).getCustomer());
        AppSession.onLoginSuccess(context);
        assertTrue(AppSession.isLogin());

        // The process ends: the session's state is gone; the app starts again.
        AppSession.customerManager = null;
        AppSession.init(context);

        assertTrue(AppSession.isLogin());
        assertEquals(42, AppSession.customerManager.getCustomerId());
        assertEquals("Lin", AppSession.customerManager.getUserNick());
        assertEquals(7, AppSession.customerManager.getGuideModel().getGuiderId());
        assertEquals("3", AppSession.customerManager.getGuideModel().getBusinessId());
    }

    @Test
    public void searchHistoryIsNewestFirstWithoutRepeats() {
        CustomerStore store = CustomerStore.getInstance(RuntimeEnvironment.getApplication());
        store.addSearchHistory("shoes");
        store.addSearchHistory("bag");
        // Adding "shoes" again moves it to the front instead of adding a second copy, so shoes,
        // bag, shoes gives [shoes, bag].
        store.addSearchHistory("shoes");

        ArrayList<BaseModel> history = store.getSearchHistory();
        assertEquals(2, history.size());
        assertEquals("shoes", history.get(0).getContent());
        assertEquals("bag", history.get(1).getContent());
    }
}
