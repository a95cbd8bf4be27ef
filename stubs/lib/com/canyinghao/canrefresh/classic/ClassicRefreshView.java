/*
 * Stand-in for com.canyinghao.canrefresh.classic.ClassicRefreshView: the header or footer of a
 * CanRefreshLayout, a line of text telling the state of the pull.
 */
package com.canyinghao.canrefresh.classic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicRefreshView extends TextView {

	private String pullStr = "";
	private String releaseStr = "";
	private String refreshingStr = "";
	private String completeStr = "";

	public ClassicRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setPullStr(String text) {
		pullStr = text;
	}

	public void setReleaseStr(String text) {
		releaseStr = text;
	}

	public void setRefreshingStr(String text) {
		refreshingStr = text;
	}

	public void setCompleteStr(String text) {
		completeStr = text;
	}

	/** Shows the text of the pull: over the distance to start or not yet. */
	public void onPull(boolean ready) {
		setText(ready ? releaseStr : pullStr);
	}

	public void onRefreshing() {
		setText(refreshingStr);
	}

	public void onComplete() {
		setText(completeStr);
	}
}
