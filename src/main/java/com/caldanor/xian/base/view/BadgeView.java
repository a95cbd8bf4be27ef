package com.caldanor.xian.base.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count shown over the top right corner of another view (setTargetView).
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
		setLayoutParams(params);
		setGravity(Gravity.CENTER);
		int padding = dip(3);
		setPadding(padding, 0, padding, 0);
	}

	/** A rounded background of the colour, with corners of radiusDip. */
	public void setBackground(int radiusDip, int color) {
		float radius = dip(radiusDip);
		float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
		background.getPaint().setColor(color);
		setBackgroundDrawable(background);
	}

	/**
	 * Shows this badge over the target: the target goes into a FrameLayout in its place, unless it
	 * already sits in one. A badge shown earlier on the target gives way to this one.
	 */
	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null || !(target.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		if (!(parent instanceof FrameLayout)) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout frame = new FrameLayout(getContext());
			frame.setLayoutParams(params);
			target.setLayoutParams(new FrameLayout.LayoutParams(params.width, params.height));
			frame.addView(target);
			parent.addView(frame, index);
			parent = frame;
		}
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			if (parent.getChildAt(i) instanceof BadgeView) {
				parent.removeViewAt(i);
			}
		}
		parent.addView(this);
	}

	private int dip(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
