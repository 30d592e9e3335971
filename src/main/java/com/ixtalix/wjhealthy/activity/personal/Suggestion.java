/*
 * Collects a feedback text and a feedback type and submits them through UserService. The type is
 * not typed in: tapping the type row fetches the type list from the service and opens a Filter
 * picker. The picker's callback writes the chosen name into mTvSuggestionType, which the submit
 * button later reads back. Submitting validates both fields, registers a result listener on the
 * shared service, shows a blocking dialog and only then calls submitSuggestion. The
 * common-questions label opens a web view page with a fixed title.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActWebview;
import com.ixtalix.wjhealthy.activity.common.Filter;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.model.MDepartment;
import com.ixtalix.wjhealthy.model.MDepartmentSub;
import com.ixtalix.wjhealthy.model.MDisease;
import com.ixtalix.wjhealthy.model.MSimpleModel;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import java.util.List;

/**
 * 意见与建议
 * 
 * 
 */
public class Suggestion extends BaseActivity {
	private EditText mEtSuggestion;
	private Filter filter;
	private RelativeLayout mRlType;
	private TextView mTvSuggestionType;
	private TextView mTvNormalProblem;
	private UserService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		// Created once here and used both for submission and for the type fetch.
		mService = new UserService();
		mEtSuggestion = (EditText) findViewById(R.id.et_suggestion);
		mRlType = (RelativeLayout) findViewById(R.id.rl_type);
		mTvSuggestionType = (TextView) findViewById(R.id.tv_suggestion_type);
		mTvNormalProblem = (TextView) findViewById(R.id.normal_problem);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				// Both values are trimmed, so text made only of spaces counts as empty in
				// isValidate.
				String suggestion = mEtSuggestion.getText().toString().trim();
				String type = mTvSuggestionType.getText().toString().trim();
				if(isValidate(suggestion, type)){
					// The listener must be set before submitSuggestion, because that call takes no
					// callback of its own. On success the screen closes and a toast confirms the
					// submission.
					mService.setResultListener(new OnResultListener() {
						@Override
						public void onSuccess(Object resultList) {
							closeProcessDialog();
							finish();
							showShortToast(R.string.suggestion_success);
						}
						@Override
						public void onError(String error) {
							closeProcessDialog();
							showShortToast(error);
						}
					});
					showUnClickableProcessDialog(Suggestion.this);
					mService.submitSuggestion(suggestion,type);
				}
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mRlType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTypeData();
			}
		});
		mTvNormalProblem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Suggestion.this,ActWebview.class);
				String url = "http://203.0.113.10:8082/healthy/feedback/html_faqListHtml.action";
				intent.putExtra("url", url);
				intent.putExtra("title","常见问题");
				startActivity(intent);
				
			}
		});
	}
	
	/**
	 * 校验
	 * @param type 	类型
	 * @param suggestion 	内容
	 */
	private boolean isValidate(String suggestion,String type){
		// The type is checked first, so when both fields are empty only the type message appears
		// and focus does not move.
		boolean result = false;
		if(type == null || type.equals("")){
			showShortToast(R.string.type_not_null);
		}else if(suggestion == null || suggestion.equals("")){
			showShortToast(R.string.suggestion_not_null);
			// Focus moves to the text field only when the content is missing.
			mEtSuggestion.requestFocus();
		}else{
			result = true;
		}
		return result;
	}
	
	private void getTypeData(){
		// The Filter is built once and reused, and each fetch replaces its listener.
		if(filter == null){
			filter = new Filter(this);
		}
		showUnClickableProcessDialog(this);
		mService.getFeedbackType(new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				List<MSimpleModel> list = (List<MSimpleModel>)resultList;
				// Only onPictypeBack updates this screen; a null pick leaves the previous type
				// text unchanged.
				filter.setListener(new Filter.OnResultBackListener() {
					@Override
					public void onPictypeBack(MSimpleModel simple) {
						if(simple != null){
							mTvSuggestionType.setText(simple.name);
						}
					}
					@Override
					public void onBack(Object simple) {}
					@Override
					public void onBack(MDisease disease, MDepartment dept, MDepartmentSub mdeptSub) {
						
					}
				});
				// The picker opens only if the activity is not finishing when the list arrives,
				// since the response can come after the user has left.
				if(Suggestion.this != null && !Suggestion.this.isFinishing()){
					filter.initComboPicker(mEtSuggestion, list);
				}
			}
			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

}
