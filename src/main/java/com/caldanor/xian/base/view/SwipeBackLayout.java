package com.caldanor.xian.base.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a screen's whole window content (attachToActivity); a swipe to the right that starts at the
 * left edge drags the content along and, past a third of the width, closes the screen.
 */
public class SwipeBackLayout extends FrameLayout {

	private Activity activity;
	private View content;
	private final int touchSlop;
	private float downX, downY;
	private boolean dragging;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Moves the window's content into this layout, which takes its place in the window. */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this);
	}

	private boolean fromEdge(MotionEvent event) {
		return event.getX() < getWidth() / 10f;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			if (downX < getWidth() / 10f && dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
				dragging = true;
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (content == null) {
			return super.onTouchEvent(event);
		}
		float dx = Math.max(0, event.getX() - downX);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return fromEdge(event);
		case MotionEvent.ACTION_MOVE:
			content.setTranslationX(dx);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (event.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
				activity.finish();
			} else {
				content.setTranslationX(0);
			}
			return true;
		default:
			return true;
		}
	}
}
