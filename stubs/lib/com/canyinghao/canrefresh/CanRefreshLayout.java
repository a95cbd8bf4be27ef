/*
 * Stand-in for com.canyinghao.canrefresh.CanRefreshLayout: a vertical layout of a header
 * (R.id.can_refresh_header), the content (R.id.can_content_view) and a footer
 * (R.id.can_refresh_footer). Pulling the content down at its top past the header's height starts a
 * refresh; pulling it up at its end starts loading more. The header and footer show only while
 * pulled or working.
 */
package com.canyinghao.canrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.canyinghao.canrefresh.classic.ClassicRefreshView;

public class CanRefreshLayout extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean refreshEnabled = true;
	private boolean loadMoreEnabled = false;
	private boolean working;
	private float startY;
	private final int touchSlop;
	private final int distance;

	public CanRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		distance = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		show(header(), false);
		show(footer(), false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
	}

	public void refreshComplete() {
		complete(header());
	}

	public void loadMoreComplete() {
		complete(footer());
	}

	private void complete(ClassicRefreshView view) {
		working = false;
		if (view != null) {
			view.onComplete();
			show(view, false);
		}
	}

	private ClassicRefreshView header() {
		return (ClassicRefreshView) findViewById(getResources().getIdentifier("can_refresh_header", "id", getContext().getPackageName()));
	}

	private ClassicRefreshView footer() {
		return (ClassicRefreshView) findViewById(getResources().getIdentifier("can_refresh_footer", "id", getContext().getPackageName()));
	}

	private View content() {
		return findViewById(getResources().getIdentifier("can_content_view", "id", getContext().getPackageName()));
	}

	private static void show(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? VISIBLE : GONE);
		}
	}

	/** Whether a pull of dy (down is positive) may start here. */
	private boolean canPull(float dy) {
		View content = content();
		if (working || content == null) {
			return false;
		}
		if (dy > 0) {
			return refreshEnabled && refreshListener != null && !content.canScrollVertically(-1);
		}
		return loadMoreEnabled && loadMoreListener != null && !content.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
			return false;
		}
		float dy = event.getY() - startY;
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(dy) > touchSlop && canPull(dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dy = event.getY() - startY;
		ClassicRefreshView view = dy > 0 ? header() : footer();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (view != null && canPull(dy)) {
					show(view, true);
					view.onPull(Math.abs(dy) >= distance);
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (Math.abs(dy) >= distance && canPull(dy)) {
					working = true;
					if (view != null) {
						show(view, true);
						view.onRefreshing();
					}
					if (dy > 0) {
						refreshListener.onRefresh();
					} else {
						loadMoreListener.onLoadMore();
					}
				} else {
					show(header(), false);
					show(footer(), false);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				show(header(), false);
				show(footer(), false);
				return true;
		}
		return super.onTouchEvent(event);
	}
}
