/*
 * Base activity for every screen. The three-argument onCreate builds a vertical layout with an
 * optional title bar over the content, then runs initView, init, broadcast registration, the
 * first-load indicator and initData in that order. One loading dialog is shared with BaseFragment
 * and closed by stopLoading, which also ends the first-load state. Broadcasts matching the filter
 * go to onReceiveBroadCast with at most one registration at a time, released in onDestroy.
 */
package com.u1city.module.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.zalletix.a15300.R;

import com.u1city.module.widget.LoadingDialog;

/**
 * Template activity: inflates the content under its title bar, then runs initView, init and initData;
 * shows a loading indicator during the first load; listens to the broadcasts of its intent filter.
 */
public class BaseActivity extends FragmentActivity {

    public static final String TAG = "BaseActivity";

    protected Context context;
    /**
     * True until the first stopLoading, so the indicator opens only for the first load unless the
     * flag is set again.
     */
    private boolean firstLoading = true;
    private LoadingDialog loadingDialog;
    private IntentFilter intentFilter;
    private boolean receiverRegistered;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveBroadCast(context, intent);
        }
    };

    /**
     * Only sets context; screens created this way skip the template steps below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    protected void onCreate(Bundle savedInstanceState, int layoutResId, int titleLayoutResId) {
        super.onCreate(savedInstanceState);
        context = this;
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 0 means no title bar.
        if (titleLayoutResId != 0) {
            inflater.inflate(titleLayoutResId, root, true);
        }
        View content = inflater.inflate(layoutResId, root, false);
        // Height 0 with weight 1 lets the content fill whatever space the title bar leaves.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Views are found before init and initData use them.
        initView();
        init();
        // A filter set in init is already registered by setIntentFilter; registering again
        // unregisters first, so it stays a single registration.
        if (intentFilter != null) {
            registerBroadCast();
        }
        // Shown before initData so a request started there is covered; a subclass that sets
        // firstLoading to false in init gets no indicator.
        if (firstLoading) {
            startLoading();
        }
        initData();
    }

    public void initView() {
    }

    public void init() {
    }

    public void initData() {
    }

    public void setIntentFilter(IntentFilter filter) {
        intentFilter = filter;
        // context is set in onCreate, so a filter set earlier waits for the three-argument
        // onCreate to register it.
        if (context != null) {
            registerBroadCast();
        }
    }

    public void registerBroadCast() {
        if (intentFilter == null) {
            return;
        }
        // Unregistering first keeps a second call from registering the same receiver twice.
        unregisterBroadCast();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is registered as not exported, so other apps can't send to
            // it.
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
        receiverRegistered = true;
    }

    private void unregisterBroadCast() {
        if (receiverRegistered) {
            unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    public void onReceiveBroadCast(Context context, Intent intent) {
    }

    public void setFirstLoading(boolean firstLoading) {
        this.firstLoading = firstLoading;
    }

    public boolean isFirstLoading() {
        return firstLoading;
    }

    public void startLoading() {
        // A finishing activity shouldn't open a new window, so no dialog is made or shown.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // Made once and reused for every show.
        loadingDialog.show();
    }

    public void stopLoading() {
        // Clears the first-load flag even when no dialog is open.
        firstLoading = false;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void finishAnimation() {
        finish();
        // Applied right after finish so the closing uses the slide animations.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void finishActivity() {
        finishAnimation();
    }

    /** Starts a screen; {@code back} plays the transition of going back. */
    public void startActivity(Intent intent, boolean back) {
        startActivity(intent);
        if (back) {
            // Only when back is true; otherwise the system's default transition plays.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    public void startActivityForResult(Intent intent, int requestCode, boolean back) {
        startActivityForResult(intent, requestCode);
        if (back) {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes an open dialog so it doesn't outlive the window, and drops the receiver before
        // the activity goes away.
        stopLoading();
        unregisterBroadCast();
        super.onDestroy();
    }
}
