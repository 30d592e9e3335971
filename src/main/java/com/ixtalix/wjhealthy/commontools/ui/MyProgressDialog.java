/*
 * A borderless dialog that shows a looping frame animation, used as a loading indicator.
 * createDialog builds a fresh instance on each call with the add_dialog style and sets its window
 * to 80 by 80 dp. The static field holds only the most recently created one.
 */
package com.ixtalix.wjhealthy.commontools.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.utils.DensityUtil;

public class MyProgressDialog extends Dialog {

	private static MyProgressDialog dialog;

	/**
	 * The animation starts as soon as the dialog is built, so it is already running when shown.
	 */
	private MyProgressDialog(Context context, int theme) {
		super(context, theme);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.progress_bar_item);
		ImageView iv = (ImageView) findViewById(R.id.progressbar);
		iv.setBackgroundResource(R.drawable.progress_dialog);
		AnimationDrawable ad = (AnimationDrawable)iv.getBackground();
		ad.start();
	}


	public static MyProgressDialog createDialog(Context context, String msg) {
		dialog = new MyProgressDialog(context, R.style.add_dialog);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Sets the window's attribute object from getAttributes to a fixed 80dp square in pixels.
		lp.width = DensityUtil.dip2px(80) ;
		lp.height = DensityUtil.dip2px(80) ;

		return dialog;

	}
}
