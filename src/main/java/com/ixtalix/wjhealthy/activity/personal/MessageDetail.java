/*
 * Shows one message's title and content, read from the "title" and "content" intent extras; the
 * title bar's left button only finishes the screen.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.os.Bundle;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;

/**
 * 消息详情: the title and content that Message passes.
 */
public class MessageDetail extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_message_detail);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.tv_message_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.tv_message_content)).setText(getIntent().getStringExtra("content"));
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
	}
}
