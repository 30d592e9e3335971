/*
 * Shows a modal confirm dialog with a message from the constructor and two buttons that report
 * clicks to a ClickListener. onCreate inflates the layout, fills in the text, sizes the window and
 * wires both buttons. The click handlers call the listener without a null check, so it must be set
 * through setClickListener before the user can tap a button. The two-argument constructor keeps
 * the layout's own button labels, while the four-argument one replaces any label passed as
 * non-null.
 */
package com.ixtalix.wjhealthy.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.utils.DensityUtil;

/**
 * 确认/取消按钮对话框
 *
 */
public class MyDialog extends AlertDialog {

    private String mcontent;
    private String mLeftString;
    private String mRightString;
    private TextView tv_content;
    private ClickListener onClickListener;

    public interface ClickListener{
        public void onButtonOk();
        public void onButtonCancel();
    }

    /**
     * Both button labels stay null here, so the text from confirm_dialog is kept.
     */
    public MyDialog(Context context,String content) {
        super(context);
        mcontent = content;
    }

    public MyDialog(Context context, String content, String leftStr, String rightStr) {
        super(context);
        mcontent = content;
        mLeftString = leftStr;
        mRightString = rightStr;
    }

    public void setClickListener(ClickListener listener){
        this.onClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(mcontent);

        // The width is 300 dp when DensityUtil.WITH is 0, otherwise WITH minus 200; for example, a
        // WITH of 1080 gives 880.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (DensityUtil.WITH == 0){
            lp.width = DensityUtil.dip2px(300);
        }else {
            lp.width = DensityUtil.WITH - 200;
        }

        Button bt_sure = (Button) findViewById(R.id.button_ok);
        Button bt_cancel = (Button) findViewById(R.id.button_cancel);

        if (mLeftString != null) {
            bt_sure.setText(mLeftString);
        }
        if (mRightString != null) {
            bt_cancel.setText(mRightString);
        }


        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onButtonOk();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onButtonCancel();
            }
        });
    }

}
