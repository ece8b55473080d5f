package com.elnelio.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom and drag for an ImageView. The image is fitted into the view and centred; a pinch
 * zooms it between 1x and 3x about the fingers, and a drag moves a zoomed image without letting
 * its edges into the view. A fling on an image that is not zoomed goes to the OnFling hook.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	/**
	 * Velocities are those of the image's scroll, the finger's negated: a swipe to the left gives
	 * a positive velocityX, as the photo viewer's own onFling takes a move to the left for the next
	 * photo. startX and startY are where the finger left the screen.
	 */
	public interface OnFling {
		void onFling(float startX, float startY, float velocityX, float velocityY);
	}

	private static final float MAX_SCALE = 3.0f;

	private final ImageView imageView;
	// baseMatrix fits the drawable into the view, suppMatrix holds the user's zoom and drag.
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleGestureDetector;
	private final GestureDetector gestureDetector;
	private OnFling onFling = null;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		scaleGestureDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = Math.max(1.0f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!scaleGestureDetector.isInProgress()) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					apply();
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (onFling != null && getScale() <= 1.0f) {
					onFling.onFling(e2.getX(), e2.getY(), -velocityX, -velocityY);
				}
				return true;
			}
		});
		update();
	}

	public void setOnFling(OnFling onFling) {
		this.onFling = onFling;
	}

	/** Fits the current drawable anew and drops the zoom, as for a newly shown photo. */
	public void update() {
		suppMatrix.reset();
		fit();
	}

	public float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Zooms to scale about the view's centre; 1 shows the whole photo. */
	public void setScale(float scale) {
		suppMatrix.setScale(scale, scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
		apply();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleGestureDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		fit();
	}

	private void fit() {
		baseMatrix.reset();
		Drawable drawable = imageView.getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	// Keeps the image in place (a side smaller than the view centred, a larger one covering it)
	// and hands the matrix to the view.
	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		Drawable drawable = imageView.getDrawable();
		if (drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			float dx = shift(rect.left, rect.right, imageView.getWidth());
			float dy = shift(rect.top, rect.bottom, imageView.getHeight());
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.postTranslate(dx, dy);
		}
		imageView.setImageMatrix(drawMatrix);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
