/*
 * Drives a PhotoView with synthetic touch events: the setup shows a 200 × 100 bitmap in a 400 ×
 * 400 view and records each fling's x velocity. The tests check the fitted matrix, the sign of a
 * swipe's fling, and that a pinch zoom stops flings until the scale is reset to 1.
 */
package com.elnelio.widget.photoview;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewAttacherTest {
	PhotoView photoView;
	PhotoViewAttacher attacher;
	final List<Float> flings = new ArrayList<Float>();
	long time = SystemClock.uptimeMillis();

	@Before
	public void showAPhoto() {
		photoView = new PhotoView(RuntimeEnvironment.getApplication());
		photoView.setImageDrawable(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
		attacher = new PhotoViewAttacher(photoView);
		attacher.setOnFling(new PhotoViewAttacher.OnFling() {
			@Override
			public void onFling(float startX, float startY, float velocityX, float velocityY) {
				flings.add(velocityX);
			}
		});
		photoView.layout(0, 0, 400, 400);
	}

	@Test
	public void thePhotoFitsAndASwipeToTheLeftFlingsForward() {
		float[] values = new float[9];
		photoView.getImageMatrix().getValues(values);
		// Fitting 200 × 100 into 400 × 400 scales by 400 / 200 = 2, making the image 200 tall,
		// centred with (400 − 200) / 2 = 100 above it.
		assertEquals(2.0f, values[Matrix.MSCALE_X], 0.01f);
		assertEquals(100.0f, values[Matrix.MTRANS_Y], 0.01f);

		swipe(300, 100);
		assertEquals(1, flings.size());
		assertTrue(flings.get(0) > 10);
		swipe(100, 300);
		assertTrue(flings.get(1) < -10);
	}

	@Test
	public void aPinchZoomsAndStopsPaging() {
		touch(MotionEvent.ACTION_DOWN, 150f);
		// The second finger's pointer index 1 goes into the action's index bits.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150f, 250f);
		for (int step = 1; step <= 5; step++) {
			// The fingers, 100 px apart at first, spread 40 px more each step, ending at 50 and
			// 350, 300 px apart.
			touch(MotionEvent.ACTION_MOVE, 150f - step * 20, 250f + step * 20);
		}
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50f, 350f);
		touch(MotionEvent.ACTION_UP, 50f);
		assertTrue(attacher.getScale() > 1.5f);

		swipe(300, 100);
		assertTrue(flings.isEmpty());
		attacher.setScale(1.0f);
		assertEquals(1.0f, attacher.getScale(), 0.001f);
	}

	void swipe(float fromX, float toX) {
		for (int step = 0; step <= 4; step++) {
			// Five events, down, three moves and up, evenly spaced in x: 300 → 100 gives 300, 250,
			// 200, 150, 100 over 40 ms.
			touch(step == 0 ? MotionEvent.ACTION_DOWN : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4);
		}
	}

	// One event with a pointer at each x, all at y 200.
	void touch(int action, float... xs) {
		PointerProperties[] properties = new PointerProperties[xs.length];
		PointerCoords[] coords = new PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 200f;
		}
		// The shared time moves 10 ms per event, so every event is later than the one before.
		time += 10;
		MotionEvent event = MotionEvent.obtain(time, time, action, xs.length, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
		photoView.dispatchTouchEvent(event);
		// Recycling hands the event back to MotionEvent's pool once it has been dispatched.
		event.recycle();
	}
}
