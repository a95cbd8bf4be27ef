/*
 * Adds a header bar above and a footer bar below the inflated child, and drives both from its own
 * touch handling. onInterceptTouchEvent takes a gesture from the child once a vertical move passes
 * the touch slop and canPull allows it. onTouchEvent then shows pull or release text while the
 * finger moves. On a release past 60 dp it sets refreshing or loadingMore and calls the listener.
 * The flags, and the bar, stay until the caller's stopRefresh or stopLoadMore; stopRefresh also
 * stores the time that headerText later shows.
 */
package com.caldanor.xian.base.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldanor.xian.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps one content view (the layout's child, e.g. a RecyclerView). Pulling it down at its top
 * past the header's height calls onRefresh; pulling it up at its end calls onLoadMore. The header
 * shows the last refresh time when the config asks for it.
 */
public class RefreshLoadMoreLayout extends LinearLayout {

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The layout reads these fields directly, so the builder passed to init stays live:
     * setCanLoadMore writes into it.
     */
    public static class RefreshConfigBuilder {
        private final RefreshListener listener;
        private boolean canRefresh = true;
        private boolean canLoadMore;
        private String timeKey;
        private String timeFormat;
        private boolean multiTask;

        public RefreshConfigBuilder(RefreshListener listener) {
            this.listener = listener;
        }

        public RefreshConfigBuilder canRefresh(boolean canRefresh) {
            this.canRefresh = canRefresh;
            return this;
        }

        public RefreshConfigBuilder canLoadMore(boolean canLoadMore) {
            this.canLoadMore = canLoadMore;
            return this;
        }

        /** The time of the last refresh is kept under the class's name and shown in this format. */
        public RefreshConfigBuilder showLastRefreshTime(Class<?> key, String format) {
            this.timeKey = key.getName();
            this.timeFormat = format;
            return this;
        }

        /** Lets a refresh and a load more run at the same time. */
        public RefreshConfigBuilder multiTask() {
            this.multiTask = true;
            return this;
        }
    }

    /**
     * Has no listener, so canPull refuses every pull until init supplies one.
     */
    private RefreshConfigBuilder config = new RefreshConfigBuilder(null);
    private View content;
    private TextView header, footer;
    private boolean refreshing, loadingMore;
    private float startY;
    private final int touchSlop;
    private final int distance;

    public RefreshLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels, used both as each bar's minimum height and as the pull distance that
        // triggers a task; at density 2.0 it is 120.
        distance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the bars are added, while the inflated child is still at index 0. With
        // no child, content is null and canPull refuses every pull.
        content = getChildAt(0);
        header = bar();
        footer = bar();
        addView(header, 0);
        addView(footer);
    }

    private TextView bar() {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.setMinHeight(distance);
        bar.setTextColor(getResources().getColor(R.color.text_gray));
        bar.setVisibility(GONE);
        return bar;
    }

    public void init(RefreshConfigBuilder config) {
        this.config = config;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        config.canLoadMore = canLoadMore;
    }

    public View getContentView() {
        return content;
    }

    public void stopRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
        if (config.timeKey != null) {
            // Stored only when showLastRefreshTime was configured; the header reads it back on the
            // next pull.
            prefs().edit().putLong(config.timeKey, System.currentTimeMillis()).apply();
        }
    }

    public void stopLoadMore() {
        loadingMore = false;
        footer.setVisibility(GONE);
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences("refresh_time", Context.MODE_PRIVATE);
    }

    private String headerText(int state) {
        String text = getContext().getString(state);
        // 0 means no time is stored, and then only the state text is shown.
        long last = config.timeKey == null ? 0 : prefs().getLong(config.timeKey, 0);
        if (last > 0) {
            text += "\n" + getContext().getString(R.string.refresh_last_time,
                    new SimpleDateFormat(config.timeFormat).format(new Date(last)));
        }
        return text;
    }

    /** Whether a pull of dy (down is positive) may start now. */
    private boolean canPull(float dy) {
        if (content == null || config.listener == null
                || (!config.multiTask && (refreshing || loadingMore))) {
            return false;
        }
        if (dy > 0) {
            // canScrollVertically(-1) false means the child is at its top; canScrollVertically(1)
            // false means it is at its bottom.
            return config.canRefresh && !refreshing && !content.canScrollVertically(-1);
        }
        return config.canLoadMore && !loadingMore && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Kept because onTouchEvent measures dy from it; the DOWN itself still goes to the
            // child.
            startY = event.getY();
            return false;
        }
        float dy = event.getY() - startY;
        // Example: with a 16 px touch slop, a move 20 px down at the child's top with refresh
        // enabled is taken, while a 10 px move stays with the child.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(dy) > touchSlop && canPull(dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - startY;
        // Example: with a 120 px distance, a 150 px drag is far, so it shows release text and
        // starts a task when let go.
        boolean far = Math.abs(dy) >= distance;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                // A DOWN reaches here only when no child consumed it; returning true keeps the
                // rest of the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (canPull(dy)) {
                    if (dy > 0) {
                        header.setText(headerText(far ? R.string.refresh_release : R.string.refresh_pull));
                        header.setVisibility(VISIBLE);
                    } else {
                        footer.setText(far ? R.string.load_more_release : R.string.load_more_pull);
                        footer.setVisibility(VISIBLE);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The dy at release decides, not the largest dy during the drag: pulling 150 px
                // and easing back to 100 px with a 120 px distance starts nothing.
                if (far && canPull(dy)) {
                    if (dy > 0) {
                        refreshing = true;
                        header.setText(R.string.refresh_working);
                        config.listener.onRefresh();
                    } else {
                        loadingMore = true;
                        footer.setText(R.string.load_more_working);
                        config.listener.onLoadMore();
                    }
                    return true;
                }
                // fall through: a short pull goes back
            case MotionEvent.ACTION_CANCEL:
                // Hides a bar left over from the drag unless its task is running, so an aborted
                // gesture never hides a bar that is showing progress.
                header.setVisibility(refreshing ? VISIBLE : GONE);
                footer.setVisibility(loadingMore ? VISIBLE : GONE);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
