package com.ixtalix.wjhealthy.gesture.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.ixtalix.wjhealthy.gesture.constant.PointState;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent layer over the nine points that follows the finger: it selects the points passed
 * over, joins them with lines, and when the finger lifts either checks the code against the
 * password (verify mode) or hands it on. The code is the points' numbers 1-9 in drawing order.
 */
public class GestureDrawline extends View {

	private List<GesturePoint> points;
	private List<GesturePoint> selected = new ArrayList<GesturePoint>();
	private boolean isVerify;
	private String passWord;
	private GestureCallBack callBack;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float fingerX;
	private float fingerY;
	private boolean drawing;

	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			clear();
		}
	};

	GestureDrawline(Context context, List<GesturePoint> points, boolean isVerify, String passWord,
			GestureCallBack callBack) {
		super(context);
		this.points = points;
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch cancels any pending delayed clear and starts a fresh drawing.
			removeCallbacks(clearRunnable);
			clear();
			drawing = true;
			// fall through
		case MotionEvent.ACTION_MOVE:
			// Moves that come before a down or after an up are ignored.
			if (!drawing) {
				break;
			}
			fingerX = event.getX();
			fingerY = event.getY();
			for (GesturePoint point : points) {
				// Only NORMAL points are taken, so each point appears at most once in the code.
				if (point.getState() == PointState.NORMAL && point.contains(fingerX, fingerY)) {
					point.setState(PointState.SELECTED);
					selected.add(point);
					// At most one point is taken per event, so a point passed over between two
					// move events is not picked up.
					break;
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!drawing) {
				break;
			}
			drawing = false;
			invalidate();
			// An empty drawing or a cancelled gesture is cleared without any callback.
			if (selected.isEmpty() || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				clear();
				break;
			}
			StringBuilder code = new StringBuilder();
			for (GesturePoint point : selected) {
				// The top row left to right and then the centre gives "1235".
				code.append(point.num);
			}
			if (isVerify) {
				// Exact string match. A null passWord never matches.
				if (code.toString().equals(passWord)) {
					callBack.checkedSuccess();
				} else {
					showError();
					callBack.checkedFail();
				}
			} else {
				// The drawing stays on the pad until the callback clears it through
				// clearDrawlineState.
				callBack.onGestureCodeInput(code.toString());
			}
			break;
		}
		return true;
	}

	/** Turns the drawn points and lines red. */
	void showError() {
		for (GesturePoint point : selected) {
			point.setState(PointState.ERROR);
		}
		invalidate();
	}

	/** Keeps the drawing for delayMillis, then clears it. */
	void clearDrawlineState(long delayMillis) {
		removeCallbacks(clearRunnable);
		// A zero or negative delay clears at once.
		if (delayMillis <= 0) {
			clear();
		} else {
			postDelayed(clearRunnable, delayMillis);
		}
	}

	private void clear() {
		for (GesturePoint point : selected) {
			point.setState(PointState.NORMAL);
		}
		selected.clear();
		drawing = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (selected.isEmpty()) {
			return;
		}
		// Every selected point has the same state, so all lines take the first point's colour.
		paint.setColor(selected.get(0).color());
		for (int i = 1; i < selected.size(); i++) {
			GesturePoint from = selected.get(i - 1);
			GesturePoint to = selected.get(i);
			canvas.drawLine(from.centerX(), from.centerY(), to.centerX(), to.centerY(), paint);
		}
		// The loose segment to the finger is drawn only while the finger is down.
		if (drawing) {
			GesturePoint last = selected.get(selected.size() - 1);
			canvas.drawLine(last.centerX(), last.centerY(), fingerX, fingerY, paint);
		}
	}

	public interface GestureCallBack {
		/** The code drawn, when not verifying */
		void onGestureCodeInput(String inputCode);

		/** The code drawn matches the password */
		void checkedSuccess();

		/** The code drawn does not match the password */
		void checkedFail();
	}
}
