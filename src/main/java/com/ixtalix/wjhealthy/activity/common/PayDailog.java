/*
 * Shows a dialog with a caller-supplied message and three buttons, and forwards each button press
 * to one ClickListener. The message is kept from construction until onCreate, when the layout
 * exists and the text can be set.
 */
package com.ixtalix.wjhealthy.activity.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.utils.DensityUtil;

public class PayDailog extends AlertDialog {
	/**
	 * 控件
	 */
	private String mcontent ;
	private TextView tv_content;
	/**
	 * 按钮点击的回调接口
	 */
	private ClickListener onClickListener; 
	/**
	 * 构造方法
	 * @param context
	 */
	public PayDailog(Context context,String content) {
		super(context);
		// Kept until onCreate, because tv_content does not exist before the layout is inflated.
		this.mcontent = content;
	} 
	/**
	 * 设置事件监听回调
	 * @param onClickListener
	 */
	public void setClickListener(ClickListener onClickListener){ 
		// The button handlers call this listener directly, so it has to be set before the user can
		// press a button.
		this.onClickListener=onClickListener; 
	} 
 
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ask_begin_success);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(mcontent);
		// Width rule: when DensityUtil.WITH is 0, 300 dp is converted to pixels; otherwise it is
		// WITH minus 200 pixels. For example, a WITH of 1080 gives 880.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		if (DensityUtil.WITH == 0){
			lp.width =  DensityUtil.dip2px((float) 300); // 宽度
		}else{
			lp.width = DensityUtil.WITH - 200 ; // 宽度
		}
		Button btnPayAlone = (Button) this.findViewById(R.id.btn_pay_alone);
		Button btnPayMember = (Button) this.findViewById(R.id.btn_pay_member);
		Button btnPayCancel = (Button) this.findViewById(R.id.btn_cancel);
		btnPayAlone.setOnClickListener(new android.view.View.OnClickListener() { 
			@Override      public void onClick(View v) { 
				onClickListener.onPayAlone();
			} 
		}); 
		btnPayMember.setOnClickListener(new android.view.View.OnClickListener() { 
			@Override      public void onClick(View v) { 
				onClickListener.onPayMember();
			} 
		});
		btnPayCancel.setOnClickListener(new android.view.View.OnClickListener() { 
			@Override      public void onClick(View v) { 
				onClickListener.onCancel();
			} 
		});
		
	} 
	/**
	 * 按钮事件回调
	 *
	 */
	public interface ClickListener{ 
		public void onPayAlone(); 
		public void onPayMember(); 
		public void onCancel();
	} 
}
