/*
 * Shows a photo scaled to fit inside the layout and draws a white square outline centred over it.
 * clip() renders the image view into a bitmap the size of the layout and cuts the same centred
 * square out of it. The square's side is the layout's shorter side less a 60 dp border on each
 * side. Both the outline and the cut take that side from frameSize(), so they stay aligned.
 */
package com.caldanor.xian.base.view.Clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The photo to crop behind a square frame with a border on each side; clip() cuts out what lies
 * inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

	private final ImageView imageView;
	private final int border;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels: on a screen of density 3.0 it is 180 px.
		border = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	public void setBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	/** The bitmap turned by degree. */
	public Bitmap rotate(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public void setBitmapRotate(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	private int frameSize() {
		// Example: a 1080 by 1600 layout with a 180 px border gives 1080 - 360 = 720. It is never
		// below 1, so createBitmap always gets a positive size.
		return Math.max(1, Math.min(getWidth(), getHeight()) - 2 * border);
	}

	/** The part of the shown photo inside the frame. */
	public Bitmap clip() {
		int width = Math.max(1, getWidth());
		int height = Math.max(1, getHeight());
		Bitmap whole = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		imageView.draw(new Canvas(whole));
		// Capped at the layout's own sides so the cut stays inside the whole bitmap.
		int size = Math.min(frameSize(), Math.min(width, height));
		return Bitmap.createBitmap(whole, (width - size) / 2, (height - size) / 2, size, size);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int size = frameSize();
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawRect(left, top, left + size, top + size, paint);
	}
}
