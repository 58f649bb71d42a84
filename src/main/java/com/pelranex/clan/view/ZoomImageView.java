/*
 * Shows a drawable through an image matrix that starts fitted and centred, and lets the user pinch
 * to zoom, double-tap to zoom in or back, and drag. Touch events go to a scale detector and a
 * gesture detector, and both edit the one shared matrix field. After each change, fixBounds moves
 * the image back so that it is centred or has no gap at an edge, and only then is the matrix
 * applied. resetMatrix recomputes baseScale whenever the drawable or the view size changes, and
 * zoomBy keeps the scale between baseScale and four times baseScale.
 */
package com.pelranex.clan.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动
 * 图片先按控件大小居中完整显示(1倍)，最大放大到4倍。
 */
public class ZoomImageView extends ImageView {

	/**
	 * This cap is relative to baseScale, not to the drawable's own size: with a baseScale of 0.5,
	 * the largest matrix scale is 2.
	 */
	private static final float MAX_SCALE = 4f;
	/**
	 * This multiplies the current scale, and zoomBy still clamps the result.
	 */
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** 当前矩阵 */
	private final Matrix matrix = new Matrix();
	/** 居中完整显示时的缩放比例 */
	private float baseScale = 1f;
	/**
	 * Both detectors are created in init, which every constructor calls.
	 */
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// This goes to super because the override below ignores all calls, and ImageView only uses
		// the image matrix in MATRIX mode.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// 放大时还原，否则以点击处为中心放大
				if (getScale() > baseScale * 1.01f) {
					resetMatrix();
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX and distanceY are the previous position minus the current one, so they
				// are negated to move the image with the finger.
				matrix.postTranslate(-distanceX, -distanceY);
				// At base scale the image fits the view, so fixBounds re-centres it and cancels
				// any drag.
				fixBounds();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// 始终用矩阵显示(布局里的scaleType不起作用)
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// This does nothing until the view has a size; onSizeChanged repeats it once layout gives
		// one.
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, and returning true keeps the rest of each gesture coming
		// to this view.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/** 当前相对图片原始大小的缩放比例 */
	public float getScale() {
		// Reading MSCALE_X is enough because the matrix only ever gets uniform scales and
		// translations, so the X scale equals the Y scale.
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** 居中完整显示 */
	private void resetMatrix() {
		Drawable d = getDrawable();
		int w = getWidth();
		int h = getHeight();
		// Drawables without an intrinsic size report -1, and a view that has not been laid out has
		// width 0; either case leaves the matrix as it is.
		if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// For example, a 1080×1920 view and a 2000×1000 drawable give min(0.54, 1.92) = 0.54, so
		// the image is 1080×540 on screen and is offset (1920−540)/2 = 690 from the top.
		baseScale = Math.min((float) w / dw, (float) h / dh);
		matrix.reset();
		matrix.postScale(baseScale, baseScale);
		matrix.postTranslate((w - dw * baseScale) / 2f, (h - dh * baseScale) / 2f);
		setImageMatrix(matrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		float scale = getScale();
		// For example, with baseScale 0.54, a current scale of 2.0 and a factor of 1.5, the
		// product 3.0 is capped at 2.16; pinching further past the cap then gives target/scale = 1
		// and changes nothing.
		float target = Math.max(baseScale, Math.min(baseScale * MAX_SCALE, scale * factor));
		// Scaling about the focus point keeps the spot under the fingers or the tap fixed on
		// screen.
		matrix.postScale(target / scale, target / scale, focusX, focusY);
		fixBounds();
		setImageMatrix(matrix);
	}

	/** 图片比控件小的方向居中，比控件大的方向不留空白 */
	private void fixBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// This maps the drawable's bounds to the image's current rectangle in view coordinates.
		matrix.mapRect(rect);
		int w = getWidth();
		int h = getHeight();
		float dx = 0;
		float dy = 0;
		// For example, an image 540 wide in a 1080 view is moved so that its left edge sits at
		// 270; a wider image whose left edge is at 30 is shifted by −30.
		if (rect.width() <= w) {
			dx = (w - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}
}
