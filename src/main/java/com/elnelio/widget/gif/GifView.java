package com.elnelio.widget.gif;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The GIF view of the layouts for API 13 and older: a GIF from res/raw drawn at the size given
 * with it, started, paused and stopped (back to the first frame) by the chat lists.
 */
public class GifView extends GifMovieView {

	private int gifWidth = 0;
	private int gifHeight = 0;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGif(int rawResId, int widthPx, int heightPx) {
		gifWidth = widthPx;
		gifHeight = heightPx;
		setMovieResource(rawResId);
	}

	public void play() {
		setPaused(false);
	}

	public void pause() {
		setPaused(true);
	}

	public void stop() {
		setPaused(true);
		movieTime = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (gifWidth > 0 && gifHeight > 0) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(gifWidth, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(gifHeight, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
