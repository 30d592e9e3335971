package com.ixtalix.wjhealthy.common.stepdetector;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.ixtalix.wjhealthy.commontools.utils.DateUtil;

/**
 * Counts steps from the accelerometer: the smoothed magnitude of the acceleration swings up and
 * down once per step, so each peak that rises far enough above the valley before it, and comes at
 * least MIN_STEP_INTERVAL after the last step, counts as one step.
 */
public class StepDetector implements SensorEventListener {
	/**
	 * Steps counted today; the Healthy tab restores it from today's stored row. It starts again
	 * at 0 when the day changes.
	 */
	public static int CURRENT_SETP = 0;

	/** Minimal peak-to-valley swing in m/s^2. */
	private static final float THRESHOLD = 2.0f;
	/** No one walks faster than about 4 steps a second (in ms). */
	private static final long MIN_STEP_INTERVAL = 250;

	private OnStepCountListener mListener;
	private String mDay = DateUtil.getCurrentDate("yyyyMMdd");
	/**
	 * -1 means no reading yet. A magnitude is never negative, so the first event seeds the filter.
	 */
	private float mSmoothed = -1;
	private float mValley;
	private boolean mRising;
	/**
	 * Starts one interval back so the first step is not held by the interval check.
	 */
	private long mLastStepTime = -MIN_STEP_INTERVAL;

	public interface OnStepCountListener {
		/**
		 * @param count the day's total so far
		 */
		void counter(int count);
	}

	public void setOnCountListener(OnStepCountListener listener) {
		mListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		if (mSmoothed < 0) {
			mSmoothed = magnitude;
			mValley = magnitude;
			return;
		}
		float last = mSmoothed;
		// Low-pass filter that moves 30% of the way to each reading. For example, 9.8 followed by
		// a reading of 12.8 gives 10.7.
		mSmoothed = last * 0.7f + magnitude * 0.3f;
		if (mSmoothed > last) {
			if (!mRising) {
				// A turn from falling to rising: the value before this rise is the valley.
				mValley = last;
				mRising = true;
			}
		} else if (mSmoothed < last && mRising) {
			// A turn from rising to falling: last is the peak.
			mRising = false;
			// Sensor timestamps are in nanoseconds, so this gives ms to compare with
			// MIN_STEP_INTERVAL.
			long now = event.timestamp / 1000000;
			if (last - mValley >= THRESHOLD && now - mLastStepTime >= MIN_STEP_INTERVAL) {
				mLastStepTime = now;
				onStep();
			}
		}
	}

	private void onStep() {
		String today = DateUtil.getCurrentDate("yyyyMMdd");
		// The day is checked only when a step comes, so the count restarts at the first step of a
		// new day.
		if (!today.equals(mDay)) {
			mDay = today;
			CURRENT_SETP = 0;
		}
		CURRENT_SETP++;
		if (mListener != null) {
			mListener.counter(CURRENT_SETP);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
