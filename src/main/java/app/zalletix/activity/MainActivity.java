/*
 * Hosts the home, goods and me tabs in one radio group. Checking a button maps its id to a tab
 * index through TAB_IDS. showTab then hides the other tabs and either adds that tab's fragment the
 * first time or shows it again. Other screens switch tabs by broadcast through setCurrentTab, so
 * the radio button and the visible fragment stay in step. Share setup runs before the base
 * onCreate, and a logged-out start goes to the login screen.
 */
package app.zalletix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import app.zalletix.a15300.R;

import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.MainNavigator;
import com.android.laidianyi.common.ShareController;
import com.android.laidianyi.fragment.GoodsFragment;
import com.android.laidianyi.fragment.HomeFragment;
import com.android.laidianyi.fragment.MeFragment;

/**
 * The start: the tab host of the home (0), goods (1) and me (2) tabs.
 */
public class MainActivity extends RealBaseActivity implements RadioGroup.OnCheckedChangeListener {

    public static final int TAB_HOME = 0;
    public static final int TAB_GOODS = 1;
    public static final int TAB_ME = 2;
    /**
     * Indexed by the TAB_ constants: an id's position in this array is its tab number.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_goods, R.id.main_tab_me};

    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    /**
     * Stays -1 until initView shows the first tab.
     */
    private int currentTab = -1;
    private RadioGroup tabs;
    /**
     * Created together with the activity object, so it already exists when onCreate calls
     * initWeiboShare on it.
     */
    private final ShareController shareUtil = new ShareController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFirstLoading(false);
        shareUtil.initWeiboShare(savedInstanceState, 1);
        super.onCreate(savedInstanceState, R.layout.activity_main, 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shareUtil.handleActivityResult(intent);
    }

    @Override
    public void initView() {
        super.initView();
        tabs = (RadioGroup) findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener(this);
        // The listener is attached first, so this check runs showTab and the home fragment appears
        // at start.
        tabs.check(TAB_IDS[TAB_HOME]);
        setIntentFilter(new IntentFilter(MainNavigator.ACTION_SWITCH_MAIN_TAB));
    }

    /** With nobody logged in, the login screen comes first. */
    @Override
    public void initData() {
        super.initData();
        if (!AppSession.isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /** MainNavigator's tab switch (openStoreHome, openCategory). */
    @Override
    public void onReceiveBroadCast(Context context, Intent intent) {
        super.onReceiveBroadCast(context, intent);
        int tab = intent.getIntExtra(MainNavigator.EXTRA_MAIN_TAB, -1);
        // A tab number outside 0 to 2, or a missing extra (-1), is ignored, so TAB_IDS is never
        // indexed out of range.
        if (MainNavigator.ACTION_SWITCH_MAIN_TAB.equals(intent.getAction()) && tab >= 0 && tab < TAB_IDS.length) {
            setCurrentTab(tab);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                showTab(i);
            }
        }
    }

    /**
     * Checks the radio button instead of calling showTab directly, so the button state changes and
     * onCheckedChanged shows the fragment. The tab must be between 0 and 2.
     */
    public void setCurrentTab(int tab) {
        tabs.check(TAB_IDS[tab]);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    private void showTab(int tab) {
        currentTab = tab;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i != tab && fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        // createFragment returns null only for an unknown index, and then nothing is added.
        if (fragments[tab] == null) {
            fragments[tab] = createFragment(tab);
            if (fragments[tab] != null) {
                transaction.add(R.id.main_content, fragments[tab]);
            }
        } else {
            transaction.show(fragments[tab]);
        }
        transaction.commitAllowingStateLoss();
    }

    private Fragment createFragment(int tab) {
        if (tab == TAB_HOME) {
            return new HomeFragment();
        }
        if (tab == TAB_GOODS) {
            return new GoodsFragment();
        }
        if (tab == TAB_ME) {
            return new MeFragment();
        }
        return null;
    }

    /** The share panel of the Me tab's invitation. */
    public ShareController getShareUtil() {
        return shareUtil;
    }
}
