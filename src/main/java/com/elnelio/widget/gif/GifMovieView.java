package com.elnelio.widget.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF through android.graphics.Movie. The movie is scaled to fit the view and
 * centred, and it loops until paused. Paused, it holds the frame it was on, and it goes on from
 * there when resumed.
 */
public class GifMovieView extends View {

	private Movie movie = null;
	private boolean paused = false;
	// The movie time shown, in ms, and the uptime at which the movie's time 0 was.
	int movieTime = 0;
	private long movieStart = 0;

	public GifMovieView(Context context) {
		super(context);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Loads the GIF from res/raw. The callers look the id up by name, so 0 (no such resource)
	 * leaves the view empty.
	 */
	public void setMovieResource(int rawResId) {
		Movie decoded = null;
		if (rawResId != 0) {
			InputStream in = getResources().openRawResource(rawResId);
			try {
				decoded = Movie.decodeStream(in);
			} finally {
				try {
					in.close();
				} catch (IOException ignored) {
					// The movie is already decoded.
				}
			}
		}
		setMovie(decoded);
	}

	/** Shows the movie from its first frame; null empties the view. */
	public void setMovie(Movie movie) {
		this.movie = movie;
		movieTime = 0;
		movieStart = SystemClock.uptimeMillis();
		requestLayout();
		invalidate();
	}

	public void setPaused(boolean paused) {
		if (this.paused && !paused) {
			movieStart = SystemClock.uptimeMillis() - movieTime;
		}
		this.paused = paused;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// The largest scale that fits the sides the parent limits; with no limit, the GIF's own size.
		float scale = Math.min(fitScale(widthMeasureSpec, movie.width()), fitScale(heightMeasureSpec, movie.height()));
		if (scale == Float.MAX_VALUE) {
			scale = 1.0f;
		}
		setMeasuredDimension(resolveSize(Math.round(movie.width() * scale), widthMeasureSpec),
				resolveSize(Math.round(movie.height() * scale), heightMeasureSpec));
	}

	private static float fitScale(int measureSpec, int size) {
		if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED) {
			return Float.MAX_VALUE;
		}
		return (float) MeasureSpec.getSize(measureSpec) / size;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		int duration = movie.duration();
		if (!paused) {
			movieTime = duration > 0 ? (int) ((SystemClock.uptimeMillis() - movieStart) % duration) : 0;
		}
		movie.setTime(movieTime);
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (!paused && duration > 0) {
			postInvalidateOnAnimation();
		}
	}
}
