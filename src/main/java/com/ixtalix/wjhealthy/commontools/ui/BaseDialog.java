/*
 * An AlertDialog that shows a given view. In onCreate it sets the window width from DensityUtil:
 * 300dp through dip2px when DensityUtil.WITH is 0, otherwise WITH minus 200 pixels.
 */
package com.ixtalix.wjhealthy.commontools.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ixtalix.wjhealthy.commontools.utils.DensityUtil;

public class BaseDialog extends AlertDialog {

	private View view;
	
	public BaseDialog(Context context, View contentView) {
		super(context);
		view = contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(view);
	    WindowManager.LayoutParams params =   getWindow().getAttributes();
	    if(DensityUtil.WITH == 0){
	    	params.width = DensityUtil.dip2px(300);
	    }else{
	    	params.width = DensityUtil.WITH-200;
	    }
	}
	
	
}
