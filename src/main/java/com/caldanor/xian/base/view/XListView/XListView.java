/*
 * Grows a header inside the list as it is pulled down at its first row, and calls onRefresh when
 * it is let go taller than the xlistview_header_height dimension. The header's visible height is
 * the layout height of its inner content, which setVisibleHeight changes. It stays at the refresh
 * height while refreshing and folds to 0 on stopRefresh. The footer is added only by
 * setPullLoadEnable(true), and it asks for more on a tap, not on a pull.
 */
package com.caldanor.xian.base.view.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.xian.R;

/**
 * A ListView that refreshes when pulled down past its header, and loads more from a footer.
 */
public class XListView extends ListView {

	/** Told when the list is pulled to refresh or asked for more. */
	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, so the header grows more slowly than the finger moves: a
	 * 90 px move adds 50 px.
	 */
	private static final float PULL_RATIO = 1.8f;

	private final LinearLayout header;
	private final View headerContent;
	private final TextView headerHint;
	private final TextView headerTime;
	private final TextView footer;
	private XListViewListener listener;
	private boolean pullRefresh = true;
	private boolean pullLoad;
	private boolean refreshing;
	/**
	 * Stays -1 until a DOWN sets it, and is reset to -1 when a gesture ends.
	 */
	private float lastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		setVisibleHeight(0);
		// Not selectable, so taps on the header do not count as item clicks.
		addHeaderView(header, null, false);
		footer = (TextView) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLoadMore();
				}
			}
		});
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		// Only hides the header content; the pull itself is blocked through pullRefresh in the
		// touch handlers.
		headerContent.setVisibility(enable ? VISIBLE : INVISIBLE);
	}

	/** Shows the footer that asks for more. */
	public void setPullLoadEnable(boolean enable) {
		// Keeps the footer from being added twice, or removed when it was never added.
		if (enable && !pullLoad) {
			addFooterView(footer);
		} else if (!enable && pullLoad) {
			removeFooterView(footer);
		}
		pullLoad = enable;
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	/** Ends a refresh and folds the header away. */
	public void stopRefresh() {
		refreshing = false;
		headerHint.setText(R.string.xlistview_header_hint_normal);
		setVisibleHeight(0);
	}

	/** Takes the touch from the rows once the list at its top is pulled down. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && pullRefresh && !refreshing
				&& getFirstVisiblePosition() == 0 && ev.getRawY() - lastY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			// Once the list takes it, the rest of the gesture goes to onTouchEvent instead of the
			// row under the finger.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Measured from the previous event, not from the start of the gesture, so the
				// header grows step by step. Raw screen Y is used because the header's growth
				// moves the list's own coordinates.
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0
						&& (deltaY > 0 || getVisibleHeight() > 0)) {
					setVisibleHeight(Math.max(0, getVisibleHeight() + (int) (deltaY / PULL_RATIO)));
					headerHint.setText(getVisibleHeight() > refreshHeight()
							? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
					return true;
				}
				break;
			default:
				lastY = -1;
				// Example: with a 60 px refresh height, letting go at 70 px starts a refresh and
				// settles the header at 60; letting go at 40 px folds it to 0.
				if (pullRefresh && !refreshing && getVisibleHeight() > refreshHeight()) {
					refreshing = true;
					headerHint.setText(R.string.xlistview_header_hint_loading);
					setVisibleHeight(refreshHeight());
					if (listener != null) {
						listener.onRefresh();
					}
				} else if (!refreshing) {
					setVisibleHeight(0);
				}
				break;
		}
		// Moves that grew the header have returned above; every other event goes to the ListView
		// for its own scrolling and clicks.
		return super.onTouchEvent(ev);
	}

	private int refreshHeight() {
		return getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
	}

	private int getVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		params.height = height;
		headerContent.setLayoutParams(params);
	}
}
