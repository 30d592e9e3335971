package com.ixtalix.wjhealthy.common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen picture of the image pager: it fits the view, zooms by pinching (up to four times)
 * and pans while zoomed; a tap is a click. onLeftSide/onRightSide tell BaseViewPager that the
 * picture's left/right edge is in view, so a swipe that way may turn the page.
 */
public class DragImageView extends ImageView {

	/**
	 * Relative to fitScale: the picture may grow to four times its fitted size.
	 */
	private static final float MAX_ZOOM = 4f;
	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/** The picture's left edge is in view. */
	public boolean onLeftSide = true;
	/** The picture's right edge is in view. */
	public boolean onRightSide = true;

	private Matrix matrix = new Matrix();
	private float fitScale = 1f;
	/**
	 * Reused by getScale so no array is allocated on each gesture step.
	 */
	private float[] values = new float[9];
	private RectF bounds = new RectF();
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public DragImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Unzoomed, the picture does not pan, so the drag is left for page turns.
				if (pagerCanScroll()) {
					return false;
				}
				matrix.postTranslate(-distanceX, -distanceY);
				fixEdges();
				return true;
			}
		});
	}

	/**
	 * Shows the picture at url through the app's image loader, cached on disk.
	 *
	 * @param cacheName the name the picture is kept under in the disk cache; the loader that App
	 *            sets up names its cache files by the URL's hash code, which is what callers pass,
	 *            so the loader finds it there by itself
	 */
	public void setImage(String url, String cacheName) {
		ImageLoader.getInstance().displayImage(url, this, OPTIONS);
	}

	/** True while the picture is not zoomed in, so the pager may turn pages freely. */
	public boolean pagerCanScroll() {
		// The 1% margin absorbs float rounding after zooming back out; with fitScale 0.5, any
		// scale up to 0.505 counts as unzoomed.
		return getScale() <= fitScale * 1.01f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event; returning true keeps the rest of the gesture coming to
		// this view.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/** Scales the picture to fit the view, centred. */
	private void fitImage() {
		Drawable drawable = getDrawable();
		// matrix is still null while ImageView's constructor runs
		if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = drawable.getIntrinsicWidth();
		float dh = drawable.getIntrinsicHeight();
		fitScale = Math.min(getWidth() / dw, getHeight() / dh);
		// setScale throws away any earlier zoom and pan.
		matrix.setScale(fitScale, fitScale);
		// E.g. a 2000x1000 picture in a 1080x1920 view: fitScale = min(0.54, 1.92) = 0.54, size
		// 1080x540, moved down by (1920 - 540) / 2 = 690.
		matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
		setImageMatrix(matrix);
		onLeftSide = true;
		onRightSide = true;
	}

	private float getScale() {
		matrix.getValues(values);
		// The scale is always uniform, so the X scale stands for both axes.
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float focusX, float focusY) {
		float scale = getScale();
		// Clamped to [fitScale, 4 × fitScale]: with fitScale 0.5, scale 1.8 and factor 1.5, 2.7 is
		// cut to 2.0, so the matrix scales by 2.0 / 1.8.
		float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * factor));
		// Scaling about the focus keeps the point between the fingers in place.
		matrix.postScale(target / scale, target / scale, focusX, focusY);
		fixEdges();
	}

	/** Keeps the picture over the view (centred where it is smaller) and updates the side flags. */
	private void fixEdges() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(bounds);
		float dx = 0;
		float dy = 0;
		// A side smaller than the view is centred; a larger one is moved so no gap shows at its
		// edges.
		if (bounds.width() <= getWidth()) {
			dx = (getWidth() - bounds.width()) / 2 - bounds.left;
		} else if (bounds.left > 0) {
			dx = -bounds.left;
		} else if (bounds.right < getWidth()) {
			dx = getWidth() - bounds.right;
		}
		if (bounds.height() <= getHeight()) {
			dy = (getHeight() - bounds.height()) / 2 - bounds.top;
		} else if (bounds.top > 0) {
			dy = -bounds.top;
		} else if (bounds.bottom < getHeight()) {
			dy = getHeight() - bounds.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
		// One pixel of slack absorbs float rounding at the edges.
		onLeftSide = bounds.left + dx >= -1;
		onRightSide = bounds.right + dx <= getWidth() + 1;
	}
}
