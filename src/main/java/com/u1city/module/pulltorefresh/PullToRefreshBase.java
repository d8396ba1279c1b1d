/*
 * Lays out the header, the wrapped scrolling view and the footer in a vertical LinearLayout, with
 * padding of minus one loading height at top and bottom that hides the two loading rows. Once a
 * move passes the touch slop, and the view is at its start or end and the mode allows it, the
 * gesture is intercepted and the container scrolls itself by half the finger's travel. Releasing
 * past one loading height keeps the header or footer showing and calls the listener, until
 * onRefreshComplete scrolls back. Subclasses supply the inner view and the two readiness checks.
 */
package com.u1city.module.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.zalletix.a15300.R;

/**
 * A vertical container around a scrolling view: pulling it down past its start shows the header
 * and refreshes, pulling it up past its end shows the footer and asks for more (as the mode allows).
 * The header and footer sit just outside the visible area (negative padding) and scroll in.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls start a refresh. */
    public enum Mode {
        /**
         * DISABLED and MANUAL_REFRESH_ONLY allow neither pull, so touches pass straight to the
         * inner view, and a refresh can start only through setRefreshing.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Called for a pull from either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Called with the end that was pulled. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** The texts of a header or footer. */
    public interface ILoadingLayout {
        void setLastUpdatedLabel(CharSequence label);

        void setPullLabel(CharSequence label);

        void setRefreshingLabel(CharSequence label);

        void setReleaseLabel(CharSequence label);
    }

    /**
     * The container moves half as far as the finger: 150 px of travel scrolls it 75 px.
     */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final FrameLayout refreshableViewWrapper;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    /**
     * 60 dp in pixels: 60 at density 1, 180 at density 3. Both loading rows have this height, and
     * it is also the pull distance needed to refresh.
     */
    private final int loadingHeight;
    /**
     * Moves shorter than this never start a pull.
     */
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    /**
     * refreshing blocks all touch handling until onRefreshComplete; pulling marks a gesture this
     * container owns; pullFromStart tells which end is being pulled.
     */
    private boolean refreshing;
    private boolean pulling;
    private boolean pullFromStart;
    private float initialY;
    /**
     * Set last in the constructor so that addView redirects only children added afterwards, such
     * as those declared in XML.
     */
    private boolean built;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        headerLayout = new LoadingLayout(context, R.string.ptr_pull_down, R.string.ptr_release, R.string.ptr_refreshing);
        footerLayout = new LoadingLayout(context, R.string.ptr_pull_up, R.string.ptr_release_up, R.string.ptr_loading);
        // Called during the base constructor, before any of the subclass's own fields are
        // initialised.
        refreshableView = createRefreshableView(context, attrs);
        // The XML attributes reach the inner view too; its visibility follows this container.
        refreshableView.setVisibility(VISIBLE);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // super.addView skips the redirect in addView below; the padding and addViewBelowContent
        // depend on the fixed order of header, wrapper, footer.
        super.addView(headerLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingHeight));
        // Zero height with weight 1 gives the wrapper all the height left after the two loading
        // rows.
        super.addView(refreshableViewWrapper, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(footerLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingHeight));
        // Negative padding puts the header above the top edge and the footer below the bottom, so
        // at scrollY 0 only the wrapper shows.
        setPadding(0, -loadingHeight, 0, -loadingHeight);
        built = true;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Children declared in XML go into a scrolling view that is no adapter view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Adapter views reject addView, so with a list or grid the children go to this container
        // instead.
        if (built && refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
            ((ViewGroup) refreshableView).addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    /** Places a view between the scrolling view and the footer. */
    protected void addViewBelowContent(View view) {
        // Inserting at the footer's index puts the view just above the footer; super.addView
        // avoids the redirect.
        super.addView(view, indexOfChild(footerLayout), new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Only one kind of listener is kept; setting one clears the other.
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // The chosen layouts are fixed when the proxy is made, and each setter applies to all of
        // them.
        final List<ILoadingLayout> layouts = new ArrayList<ILoadingLayout>();
        if (includeStart) {
            layouts.add(headerLayout);
        }
        if (includeEnd) {
            layouts.add(footerLayout);
        }
        return new ILoadingLayout() {
            public void setLastUpdatedLabel(CharSequence label) {
                for (ILoadingLayout l : layouts) {
                    l.setLastUpdatedLabel(label);
                }
            }

            public void setPullLabel(CharSequence label) {
                for (ILoadingLayout l : layouts) {
                    l.setPullLabel(label);
                }
            }

            public void setRefreshingLabel(CharSequence label) {
                for (ILoadingLayout l : layouts) {
                    l.setRefreshingLabel(label);
                }
            }

            public void setReleaseLabel(CharSequence label) {
                for (ILoadingLayout l : layouts) {
                    l.setReleaseLabel(label);
                }
            }
        };
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the header as if pulled and calls the listener. */
    public void setRefreshing() {
        // Always uses the header side, whatever the mode.
        startRefresh(true);
    }

    public void onRefreshComplete() {
        // Resets both loading rows to their pull text and scrolls back to 0, hiding them; it runs
        // whether or not a refresh was going on.
        refreshing = false;
        headerLayout.showPull();
        footerLayout.showPull();
        scrollTo(0, 0);
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        (fromStart ? headerLayout : footerLayout).showRefreshing();
        // Scrolls by exactly one loading height so the header (negative scroll) or footer
        // (positive scroll) is fully shown while the refresh runs.
        scrollTo(0, fromStart ? -loadingHeight : loadingHeight);
        // The single-method listener wins if set; otherwise the two-method listener learns which
        // end was pulled. With neither set, only the header or footer shows.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh runs, or when no pull is allowed, every event goes to the inner view.
        if (refreshing || !(mode.allowsStart() || mode.allowsEnd())) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts fresh: the start point is stored and the pull state is
                // cleared.
                initialY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkPullStart(ev.getY() - initialY);
                break;
            default:
                break;
        }
        // Returning true once a pull starts takes the rest of the gesture away from the inner
        // view, which then gets a cancel event.
        return pulling;
    }

    private void checkPullStart(float dy) {
        // Example with a slop of 8 px: a downward move of 10 px with the view at its top starts a
        // pull from the start, while a move of 5 px does nothing yet. Upward moves mirror this for
        // the end.
        if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
            pulling = true;
            pullFromStart = true;
        } else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
            pulling = true;
            pullFromStart = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || !(mode.allowsStart() || mode.allowsEnd())) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                pulling = false;
                // Claims the gesture so that later move and up events reach this method even when
                // no child took the down event.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    // A pull can also begin here, when the inner view did not take the events and
                    // interception did not run.
                    checkPullStart(ev.getY() - initialY);
                }
                if (pulling) {
                    int distance = (int) ((ev.getY() - initialY) / FRICTION);
                    // Clamped to the side the pull started from: a pull from the start that moves
                    // back above its origin rests at 0 instead of revealing the footer.
                    distance = pullFromStart ? Math.max(0, distance) : Math.min(0, distance);
                    // scrollY is minus the distance, so pulling down gives a negative scroll that
                    // brings the header in from above.
                    scrollTo(0, -distance);
                    LoadingLayout layout = pullFromStart ? headerLayout : footerLayout;
                    // With a 60 px height, 150 px of travel gives 75, past 60, so the release text
                    // shows; 100 px of travel gives 50 and the pull text.
                    if (Math.abs(distance) >= loadingHeight) {
                        layout.showRelease();
                    } else {
                        layout.showPull();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // Decided from the current scroll: at 75 px the refresh starts and the view
                    // settles to 60; at 50 px it scrolls back to 0 without calling a listener.
                    if (Math.abs(getScrollY()) >= loadingHeight) {
                        startRefresh(pullFromStart);
                    } else {
                        onRefreshComplete();
                    }
                }
                // Up and cancel are consumed even when no pull was active.
                return true;
            default:
                return false;
        }
    }

    /** Header or footer: the state text and a second line. */
    private static class LoadingLayout extends LinearLayout implements ILoadingLayout {
        private final TextView stateView;
        private final TextView subView;
        private CharSequence pullLabel;
        private CharSequence releaseLabel;
        /**
         * The three state texts come from string resources passed in by the container and can be
         * replaced through ILoadingLayout.
         */
        private CharSequence refreshingLabel;

        LoadingLayout(Context context, int pull, int release, int refreshing) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            pullLabel = context.getString(pull);
            releaseLabel = context.getString(release);
            refreshingLabel = context.getString(refreshing);
            stateView = new TextView(context);
            subView = new TextView(context);
            int color = context.getResources().getColor(R.color.ptr_text);
            stateView.setTextColor(color);
            subView.setTextColor(color);
            subView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            // The second line stays hidden until a non-empty last-updated label arrives.
            subView.setVisibility(GONE);
            addView(stateView);
            addView(subView);
            // Starts in the pull state, the text shown at rest.
            showPull();
        }

        void showPull() {
            stateView.setText(pullLabel);
        }

        void showRelease() {
            stateView.setText(releaseLabel);
        }

        void showRefreshing() {
            stateView.setText(refreshingLabel);
        }

        public void setLastUpdatedLabel(CharSequence label) {
            subView.setText(label);
            // Null or empty text hides the line so it takes no room.
            subView.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }

        public void setPullLabel(CharSequence label) {
            pullLabel = label;
            // The pull text is the resting text, so it shows at once; the release and refreshing
            // texts apply at the next state change.
            showPull();
        }

        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
        }

        public void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
        }
    }
}
