package com.ixdetro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * A loading animation. It plays a GIF given with setMovieResource; with none it draws a turning
 * arc. It only animates while visible.
 */
public class LoadingMovieGifView extends View {

	private static final int DEFAULT_SIZE_DP = 24;
	private static final long ARC_PERIOD = 1000;

	private Movie mMovie;
	private long mMovieStart = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArcBounds = new RectF();

	public LoadingMovieGifView(Context context) {
		super(context);
		init();
	}

	public LoadingMovieGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadingMovieGifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(0xFF999999);
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	/** Plays the GIF in the given raw resource; 0 goes back to the arc. */
	public void setMovieResource(int rawResId) {
		mMovie = null;
		if (rawResId != 0) {
			InputStream in = getResources().openRawResource(rawResId);
			mMovie = Movie.decodeStream(in);
		}
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	public void setColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w;
		int h;
		if (mMovie != null && mMovie.width() > 0 && mMovie.height() > 0) {
			w = mMovie.width();
			h = mMovie.height();
		} else {
			w = h = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
		}
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		if (mMovie != null) {
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
			int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
			mMovie.setTime((int) ((now - mMovieStart) % duration));
			float scale = Math.min((float) (getWidth() - getPaddingLeft() - getPaddingRight()) / mMovie.width(),
					(float) (getHeight() - getPaddingTop() - getPaddingBottom()) / mMovie.height());
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop());
			canvas.scale(scale, scale);
			mMovie.draw(canvas, 0, 0);
			canvas.restore();
		} else {
			float inset = mPaint.getStrokeWidth();
			mArcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
					getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
			float start = 360f * (now % ARC_PERIOD) / ARC_PERIOD;
			canvas.drawArc(mArcBounds, start, 270f, false, mPaint);
		}
		if (getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
