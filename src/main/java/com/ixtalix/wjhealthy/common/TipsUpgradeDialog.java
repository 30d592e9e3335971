/*
 * Shows an upgrade prompt with a message from the constructor and two buttons, download now and
 * update later, that report to the ClickListener set through setClickListener. onCreate inflates
 * dialog_tips_upgrade, fills in the message, sizes the window and sets both button labels in code,
 * replacing whatever the layout holds. The handlers call the listener directly, so it must be set
 * before a button is tapped.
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
 * 升级提示对话框 下载更新/稍后更新按钮
 *
 */
public class TipsUpgradeDialog extends AlertDialog {

    private String mContent;
    private TextView tv_content;
    private ClickListener onClickListener;

    public interface ClickListener{
        public void onButtonOk();
        public void onButtonCancel();
    }

    public TipsUpgradeDialog(Context context, String content) {
        super(context);
        mContent = content;
    }

    public void setClickListener(ClickListener listener){
        this.onClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips_upgrade);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(mContent);

        // Uses the same width rule as the confirm dialog: 300 dp when DensityUtil.WITH is 0,
        // otherwise WITH minus 200, so a WITH of 720 gives 520.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (DensityUtil.WITH == 0){
            lp.width = DensityUtil.dip2px(300);
        }else {
            lp.width = DensityUtil.WITH - 200;
        }

        Button bt_sure = (Button) findViewById(R.id.button_ok);
        Button bt_cancel = (Button) findViewById(R.id.button_cancel);
        bt_cancel.setText("稍后更新");
        bt_sure.setText("下载更新");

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
