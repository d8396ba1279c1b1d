/*
 * Shows a points screen with two tabs, earned and spent, switched by a radio group. Each tab's
 * fragment is created the first time it is chosen, and after that it is only hidden or shown. So
 * each fragment keeps its state while the other tab is visible.
 */
package app.zalletix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.fragment.IntegralExpenditureFragment;
import com.android.laidianyi.fragment.IntegralIncomeFragment;

/**
 * My points: the points earned and the points spent, one tab each.
 */
public class IntegralExchangeActivity extends RealBaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Slot 0 is the earned-points fragment and slot 1 the spent one. A slot stays null until that
     * tab is first chosen.
     */
    private final Fragment[] fragments = new Fragment[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFirstLoading(false);
        super.onCreate(savedInstanceState, R.layout.activity_integral_exchange, R.layout.title_default);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("我的积分");
        findViewById(R.id.ibt_back).setOnClickListener(this);
        findViewById(R.id.iv_share).setVisibility(View.GONE);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.integral_exchange_tabs);
        tabs.setOnCheckedChangeListener(this);
        // The listener is attached first, so this initial check runs onCheckedChanged and adds the
        // earned-points fragment.
        tabs.check(R.id.integral_exchange_income_rb);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the earned button maps to tab 1, and 1 - tab names the other
        // slot. For example, choosing tab 1 hides slot 0.
        int tab = checkedId == R.id.integral_exchange_income_rb ? 0 : 1;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragments[1 - tab] != null) {
            transaction.hide(fragments[1 - tab]);
        }
        if (fragments[tab] == null) {
            fragments[tab] = tab == 0 ? new IntegralIncomeFragment() : new IntegralExpenditureFragment();
            transaction.add(R.id.integral_exchange_content, fragments[tab]);
        } else {
            transaction.show(fragments[tab]);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        finishAnimation();
    }
}
