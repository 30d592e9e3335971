package com.ixtalix.wjhealthy.gesture;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.utils.PreferenceUtils;
import com.ixtalix.wjhealthy.gesture.weiget.GestureContentView;
import com.ixtalix.wjhealthy.gesture.weiget.GestureDrawline;

/**
 * Sets (or resets) the gesture password: drawn twice, and saved with the lock turned on only when
 * both drawings match. Leaving without that turns the lock off.
 */
public class GestureLockActivity extends Activity {
	private GestureContentView mGestureContentView;
	private TextView mTextTip;
	/** The first drawing, null until it is made. */
	private String mFirstCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_lock);
		mTextTip = (TextView) findViewById(R.id.text_tip);
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
			}

			@Override
			public void leftButtonOnClick() {
				cancel();
			}
		});

		// isVerify is false, so every drawing comes through onGestureCodeInput and the empty
		// password is never compared.
		mGestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallBack() {

			@Override
			public void onGestureCodeInput(String inputCode) {
				// The first drawing is kept and the pad cleared at once for the second.
				if (mFirstCode == null) {
					mFirstCode = inputCode;
					mGestureContentView.clearDrawlineState(0L);
					mTextTip.setText("请再次绘制手势密码");
				} else if (mFirstCode.equals(inputCode)) {
					PreferenceUtils sp = PreferenceUtils.getInstance("gesture");
					sp.setPrefString("gesturePsw", inputCode);
					sp.setPrefBoolean("isOpen", true);
					sp.setPrefInt("count", 3);
					// The result is set before finish so the opener receives RESULT_OK.
					setResult(RESULT_OK);
					finish();
				} else {
					// A mismatch starts again from the first drawing.
					mFirstCode = null;
					// Leaves the mismatched drawing on the pad for 300 ms before clearing it.
					mGestureContentView.clearDrawlineState(300L);
					mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>与上一次绘制不一致，请重新绘制</font>"));
					mTextTip.startAnimation(AnimationUtils.loadAnimation(GestureLockActivity.this, R.anim.shake));
				}
			}

			@Override
			public void checkedSuccess() {
			}

			@Override
			public void checkedFail() {
			}
		});
		mGestureContentView.setParentView((FrameLayout) findViewById(R.id.gesture_container));
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	/** Leaves without a new gesture: the lock is off, which the opener reads back from the prefs. */
	private void cancel() {
		// Both back and the top bar's left button end here.
		PreferenceUtils.getInstance("gesture").setPrefBoolean("isOpen", false);
		setResult(RESULT_CANCELED);
		finish();
	}
}
