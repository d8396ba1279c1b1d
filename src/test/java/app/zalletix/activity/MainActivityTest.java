/*
 * Checks MainActivity's tab switching under Robolectric: it opens on the home tab, and a click on
 * the goods radio button makes goods the current tab.
 */
package app.zalletix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.RadioButton;

import app.zalletix.a15300.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheHomeTabAndSwitchesTabs() {
        // setup takes the activity through create, start, resume and visible, so clicks reach its
        // views.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainActivity.TAB_HOME, activity.getCurrentTab());
        RadioButton goods = (RadioButton) activity.findViewById(R.id.main_tab_goods);
        assertNotNull(activity.findViewById(R.id.main_tab_me));
        goods.performClick();
        assertEquals(MainActivity.TAB_GOODS, activity.getCurrentTab());
    }
}
