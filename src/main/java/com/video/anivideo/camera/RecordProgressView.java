package com.video.anivideo.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

/**
 * Bar under the recorder's top bar that fills over the 25 s a clip may last. While START it asks
 * the owner's handler to refresh the timer (message 2) and, once full, to stop the recording
 * (message 4).
 */
public class RecordProgressView extends View {

	public enum RecordState {
		START, PAUSE
	}

	// The 25 s cap of MainRecordActivity.maxDuration
	private static final long MAX_DURATION = 25000;
	/**
	 * Refresh period: the bar and timer update ten times a second, so the 25 s limit is caught
	 * within 100 ms.
	 */
	private static final long TICK = 100;

	private Handler ownerHandler;
	// The owner's handler overrides dispatchMessage, so the ticks run on a handler of their own.
	private Handler tickHandler = new Handler(Looper.getMainLooper());
	private Paint paint = new Paint();
	private RecordState currentState = RecordState.PAUSE;
	// Time recorded before the current START, and when it began
	private long recordedMillis = 0;
	private long startTime = 0;

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Each tick redraws from the live clock, not from a counter, so a late tick does not
			// slow the bar.
			invalidate();
			ownerHandler.sendEmptyMessage(2);
			// Once full, no further tick is posted, so message 4 is sent once per START.
			if (getRecordedMillis() >= MAX_DURATION) {
				ownerHandler.sendEmptyMessage(4);
			} else {
				tickHandler.postDelayed(this, TICK);
			}
		}
	};

	public RecordProgressView(Context context, Handler handler) {
		super(context);
		ownerHandler = handler;
		paint.setColor(Color.parseColor("#f9265e"));
		setBackgroundColor(Color.parseColor("#3a3a3a"));
	}

	private long getRecordedMillis() {
		if (currentState == RecordState.START) {
			// Time since START is counted live, so the bar keeps moving between ticks.
			return recordedMillis + SystemClock.uptimeMillis() - startTime;
		}
		return recordedMillis;
	}

	public void setCurrentState(RecordState state) {
		// A repeated START would post a second tick chain; the early return keeps only one.
		if (state == currentState) {
			return;
		}
		if (state == RecordState.START) {
			startTime = SystemClock.uptimeMillis();
			currentState = state;
			tickHandler.postDelayed(tick, TICK);
		} else {
			// The running time is saved before the state changes, since getRecordedMillis reads
			// currentState.
			recordedMillis = getRecordedMillis();
			currentState = state;
			tickHandler.removeCallbacks(tick);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Clamped at 1 so the bar never draws past the view's width after the limit.
		float part = Math.min(1f, (float) getRecordedMillis() / MAX_DURATION);
		canvas.drawRect(0, 0, getWidth() * part, getHeight(), paint);
	}
}
