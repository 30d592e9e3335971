/*
 * Shows one feedback entry: the id and the isDeal flag come from the launching intent, then a
 * single UserService request fills the question, answer, type and answer-time views. onCreate must
 * run initView before getData, because the callback writes to those views and reads the mId and
 * isDeal values that initView sets. When isDeal is false, the answer view is overwritten with
 * "未回复" after the fields are filled.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.os.Bundle;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.model.MSuggestion;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

public class SuggestDetail extends BaseActivity {
	private TextView mTvQuestion;
	private TextView mTvContent;
	private TextView mTvType;
	private TextView mTvDate;
	private String mId;
	private UserService mService;
	private boolean isDeal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_suggest_detail);
		initView();
		onCreateTitleBar();
		initEvents();
		getData();
	}

	@Override
	protected void initView() {
		mTvQuestion = (TextView) findViewById(R.id.tv_question);
		mTvContent = (TextView) findViewById(R.id.tv_content);
		mTvType = (TextView) findViewById(R.id.tv_type);
		mTvDate = (TextView) findViewById(R.id.tv_date);
		mId = getIntent().getStringExtra("id");
		// Defaults to true when the extra is absent, so the answer text is shown unless the caller
		// passes false.
		isDeal = getIntent().getBooleanExtra("isDeal", true);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar topbar = (TopBar) findViewById(R.id.titlebar);
		topbar.setClickListener(new TopBar.ButtonClickListener() {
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
	
	private void getData(){
		if(mService == null){
			mService = new UserService();
		}
		// The dialog blocks input until a callback closes it, and both callbacks call
		// closeProcessDialog first.
		showUnClickableProcessDialog(this);
		mService.getSuggestionDetail(mId, new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				MSuggestion ms = (MSuggestion)resultList;
				// Only mTvContent is checked, since all four views are bound in the same initView
				// call.
				if(mTvContent != null){
					mTvContent.setText(ms.answer);
					mTvQuestion.setText(ms.content);
					mTvType.setText(ms.type);
					mTvDate.setText(ms.answerTime);
					if(!isDeal){
						mTvContent.setText("未回复");
					}
				}
			}
			@Override
			public void onError(String error) {
				closeProcessDialog();
				// Errors that handleUnLogin treats as a login problem are handled there, and any
				// other error is shown as a toast.
				if(!LoginUnuseHandle.handleUnLogin(SuggestDetail.this, error)){
					showShortToast(error);
				}
			}
		});
	}
}
