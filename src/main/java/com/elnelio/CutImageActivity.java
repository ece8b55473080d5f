package com.elnelio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.elnelio.lib.DisplayUtil;

/**
 * Crops the local image given as "path" (a plain path or a file:// one). The frame is moved by
 * dragging inside it and resized by dragging its edges or corners; "scale" 0, the only value
 * callers pass, leaves the ratio free. OK returns the crop as the Bitmap extra "data", which
 * ViewPhotoActivity saves; cancel or Back returns RESULT_CANCELED.
 */
public class CutImageActivity extends ActionBarActivity {
	/**
	 * A Bitmap extra travels inline through the binder (about 1 MB for the whole transaction), so
	 * the crop is scaled down to this longest side, 400 x 400 x 4 bytes at most.
	 */
	static final int MAX_SIDE = 400;

	private CropView cropView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut_image);
		getSupportActionBar().hide();

		cropView = (CropView)findViewById(R.id.cutimage_activity_crop);
		String path = getIntent().getStringExtra("path");
		Bitmap bitmap = path == null ? null : decode(path.replaceFirst("file://", ""));
		if (bitmap == null) {
			Toast.makeText(this, "图片文件错误", Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		cropView.setBitmap(bitmap);

		((Button)findViewById(R.id.cutimage_activity_ok)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("data", cropView.crop()));
				finish();
			}
		});
		((Button)findViewById(R.id.cutimage_activity_cancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Decodes with a power-of-two sample size so that the longer side stays within 2048 pixels.
	 */
	static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) return null;
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Shows the image fitted into the view with the crop frame over it.
	 */
	public static class CropView extends View {
		private Bitmap bitmap = null;
		/** Where the image is drawn; the frame never leaves it. */
		private final RectF imageRect = new RectF();
		private final RectF cropRect = new RectF();
		private final Paint framePaint = new Paint();
		private final Paint dimPaint = new Paint();
		/** Touch distance to an edge, and the smallest frame side, in pixels. */
		private final float edge;
		private boolean moving = false;
		private boolean left, top, right, bottom;
		private float lastX, lastY;

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			edge = DisplayUtil.dip2px(context, 24);
			framePaint.setColor(Color.WHITE);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(DisplayUtil.dip2px(context, 2));
			dimPaint.setColor(Color.argb(128, 0, 0, 0));
		}

		void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			fit(getWidth(), getHeight());
			invalidate();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			fit(w, h);
		}

		/** Fits the image into the view and puts the frame on its middle four fifths. */
		private void fit(int w, int h) {
			if (bitmap == null || w <= 0 || h <= 0) return;
			float scale = Math.min((float)w / bitmap.getWidth(), (float)h / bitmap.getHeight());
			float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
			imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
			cropRect.set(imageRect);
			cropRect.inset(iw / 10, ih / 10);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (bitmap == null) return;
			canvas.drawBitmap(bitmap, null, imageRect, null);
			canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
			canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
			canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
			canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);
			canvas.drawRect(cropRect, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				boolean inY = y > cropRect.top - edge && y < cropRect.bottom + edge;
				boolean inX = x > cropRect.left - edge && x < cropRect.right + edge;
				left = inY && Math.abs(x - cropRect.left) < edge;
				right = inY && !left && Math.abs(x - cropRect.right) < edge;
				top = inX && Math.abs(y - cropRect.top) < edge;
				bottom = inX && !top && Math.abs(y - cropRect.bottom) < edge;
				moving = !(left || right || top || bottom) && cropRect.contains(x, y);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float dx = x - lastX, dy = y - lastY;
				if (moving) {
					dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
					dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
					cropRect.offset(dx, dy);
				}
				if (left) cropRect.left = Math.max(imageRect.left, Math.min(cropRect.right - edge, cropRect.left + dx));
				if (right) cropRect.right = Math.min(imageRect.right, Math.max(cropRect.left + edge, cropRect.right + dx));
				if (top) cropRect.top = Math.max(imageRect.top, Math.min(cropRect.bottom - edge, cropRect.top + dy));
				if (bottom) cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.top + edge, cropRect.bottom + dy));
				invalidate();
			}
			lastX = x;
			lastY = y;
			return true;
		}

		/**
		 * The part of the image under the frame (the whole image before the view is laid out),
		 * scaled down to MAX_SIDE.
		 */
		Bitmap crop() {
			int x = 0, y = 0, w = bitmap.getWidth(), h = bitmap.getHeight();
			if (imageRect.width() > 0) {
				float scale = bitmap.getWidth() / imageRect.width();
				x = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
				y = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
				w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(cropRect.width() * scale)));
				h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(cropRect.height() * scale)));
			}
			Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, w, h);
			float ratio = (float)MAX_SIDE / Math.max(w, h);
			if (ratio >= 1) return cropped;
			return Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)), true);
		}
	}
}
