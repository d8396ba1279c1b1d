/*
 * Base fragment that inflates its layout once and keeps it across view recreations. initView,
 * broadcast registration, the first-load indicator and initData run only on that first inflation.
 * Loading and screen starts go to the host when it is a BaseActivity; otherwise they do nothing or
 * fall back to plain Fragment calls. The receiver is registered on the host activity, so it needs
 * the fragment attached, and it is dropped in onDestroy.
 */
package com.u1city.module.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Template fragment, the counterpart of BaseActivity: inflates its layout, runs initView and initData,
 * listens to the broadcasts of its intent filter and shares the host's loading indicator.
 */
public abstract class BaseFragment extends Fragment {

    public static final String TAG = "BaseFragment";

    private View rootView;
    private IntentFilter intentFilter;
    private boolean receiverRegistered;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveBroadCast(context, intent);
        }
    };

    /**
     * Inflates the layout once and runs initView and initData; {@code firstLoading} shows the loading
     * indicator until the first answer arrives, {@code loadOnCreate} is kept for the subclasses.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, int layoutResId,
                             boolean loadOnCreate, boolean firstLoading) {
        // Reused view: it is first detached from its old parent, since a view that still has a
        // parent can't be added to the new container. initView and initData don't run again.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(layoutResId, container, false);
        initView();
        // Registers a filter that was set before the view existed; filters set later register in
        // setIntentFilter.
        registerBroadCast();
        if (firstLoading) {
            // Sets the host's flag, which an earlier stop may have cleared, before opening the
            // indicator.
            setFirstLoading(true);
            startLoading();
        }
        initData();
        return rootView;
    }

    public void initView() {
    }

    public void initData() {
    }

    public abstract void onRefresh();

    public View findViewById(int id) {
        // Null until the view has been inflated, so calls made before onCreateView find nothing.
        return rootView == null ? null : rootView.findViewById(id);
    }

    public void setIntentFilter(IntentFilter filter) {
        intentFilter = filter;
        if (rootView != null) {
            registerBroadCast();
        }
    }

    private void registerBroadCast() {
        // Needs the host activity, since the receiver is registered on it; without one nothing
        // happens and receiverRegistered stays false.
        if (intentFilter == null || getActivity() == null) {
            return;
        }
        unregisterBroadCast();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, intentFilter);
        }
        receiverRegistered = true;
    }

    private void unregisterBroadCast() {
        if (receiverRegistered && getActivity() != null) {
            // Unregisters from the host activity, the same object the receiver was registered on.
            getActivity().unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    public void onReceiveBroadCast(Context context, Intent intent) {
    }

    public void startActivity(Intent intent, boolean back) {
        // With a BaseActivity host the back transition is honoured; otherwise the flag is ignored.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).startActivity(intent, back);
        } else {
            startActivity(intent);
        }
    }

    public void setFirstLoading(boolean firstLoading) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setFirstLoading(firstLoading);
        }
    }

    public void startLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).startLoading();
        }
    }

    public void stopLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).stopLoading();
        }
    }

    @Override
    public void onDestroy() {
        // Released with the fragment, not the view, matching a view that is kept across
        // recreations.
        unregisterBroadCast();
        super.onDestroy();
    }
}
