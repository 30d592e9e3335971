/*
 * Shows a questionnaire fetched by id and type and posts the answers back. initData sets a
 * listener on the HealthyService and requests the detail; the class of the result picks the flow.
 * Normal surveys become page views in mResearchViewList, shown one at a time by showNormalView,
 * with isChoose checking the current page before each step. Satisfaction surveys are flattened
 * into mSatisfactionViewList and appended one by one; rating the newest question reveals the next.
 * Either flow ends in submitNormal or submitSatisfaction, which read the answers back out of the
 * views and send one JSON string through saveAnswer.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.common.FlexibleRatingBar;
import com.ixtalix.wjhealthy.common.MyCheckBox;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.utils.DensityUtil;
import com.ixtalix.wjhealthy.model.MNormalResearch;
import com.ixtalix.wjhealthy.model.MStatisfactionResearch;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthyQuestionDetail extends BaseActivity {
	/**
	 * Values of the "type" intent extra. The extra is parsed in initView, and these values choose
	 * the layout, what the next button does and which submit runs.
	 */
	public static final int NORMAL_TYPE = 1;
	public static final int SATISFACTION_TYPE = 2;

	private Button mBtnNext;
	private LinearLayout mContent;
	private ScrollView mScrollView;
	private LayoutInflater mInflater;

	private HealthyService mService;
	/**
	 * Pages of a normal survey in display order: relation groups first, then choice-question
	 * groups, as built by normalQuestionsView.
	 */
	private List<View> mResearchViewList;
	/**
	 * Level-1 satisfaction questions in depth-first order, filled by getStatisfactionView.
	 */
	private List<View> mSatisfactionViewList;
	/**
	 * Index of the next page or question to show, shared by both flows. It ends equal to the list
	 * size once everything has been shown, and the next button then submits.
	 */
	private int mCurrentNumber;
	private int mType;
	private String mId;// 问卷id （普通问卷 ，满意度问卷id）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initView();
		onCreateTitleBar();
		initEvents();
		initData();
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void initView() {
		mService = new HealthyService();
		mInflater = getLayoutInflater();
		Intent intent = getIntent();
		mId = intent.getStringExtra("id");

		mResearchViewList = new ArrayList<>();
		mSatisfactionViewList = new ArrayList<>();

		try {
			// The extra is a string. If it is missing or not a number, the exception is swallowed
			// and mType stays 0, so the normal layout is used but neither type branch in the click
			// handlers acts.
			mType = Integer.valueOf(intent.getStringExtra("type"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mType == SATISFACTION_TYPE) {
			setContentView(R.layout.activity_healthy_question_detail);
			mBtnNext = (Button) findViewById(R.id.btn_next);
		} else {
			setContentView(R.layout.activity_healthy_normal_detail);
			mBtnNext = (Button) findViewById(R.id.btn_next);
		}
		mContent = (LinearLayout) findViewById(R.id.content);
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar bar = (TopBar)findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				// The title bar's right button submits at any time, without the isChoose check
				// that the next button applies.
				if (mType == SATISFACTION_TYPE) {
					submitSatisfaction();
				} else if (mType == NORMAL_TYPE) {
					try {
						submitNormal();
					} catch (Exception e) {
						e.printStackTrace();
					}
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
		// Both layouts are expected to provide btn_next; the null check only stops a crash if one
		// does not.
		if (mBtnNext != null) {
			mBtnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mType == NORMAL_TYPE) {
						showNormalView();
					} else if (mType == SATISFACTION_TYPE) {
						showSatisfactionView();
					}
				}
			});
		}
	}

	/**
	 * Answers are read from every page in mResearchViewList, not just the one on screen. Pages
	 * whose hidden tv_type is "1" give their checked boxes to "relations"; every other page gives
	 * one entry per question to "choiceQuestion".
	 */
	private void submitNormal() throws JSONException {
		JSONArray jaRelation = new JSONArray();
		JSONArray jaChoiceQuestion = new JSONArray();
		for (int index = 0; index < mResearchViewList.size(); index++) {
			View view = mResearchViewList.get(index);
			TextView tvType = (TextView) view.findViewById(R.id.tv_type);
			String type = tvType.getText().toString();
			LinearLayout viewGroup = (LinearLayout) view.findViewById(R.id.view_group);
			int length = viewGroup.getChildCount();
			if ("1".equals(type)) {
				for (int i = 0; i < length; i++) {
					MyCheckBox checkbox = (MyCheckBox) viewGroup.getChildAt(i);
					if (checkbox.isChecked()) {
						String extra = checkbox.getExtra();
						// The extra is the diseaseId/diseaseRelationId JSON built in
						// normalQuestionsView, so each checked disease is sent as its own object.
						jaRelation.put(new JSONObject(extra));
					}
				}
			} else {
				for (int i = 0; i < length; i++) {
					View child = viewGroup.getChildAt(i);
					RadioGroup radioGroup = (RadioGroup) child.findViewById(R.id.radio_group);
					LinearLayout checkboxGroup = (LinearLayout) child.findViewById(R.id.checkbox_group);
					String titleId = ((TextView) child.findViewById(R.id.tv_title_id)).getText().toString();
					JSONObject jo = new JSONObject();
					jo.put("titleId", titleId);
					if (radioGroup.getVisibility() == View.VISIBLE) {
						// Radio button ids were set to optionItemsId when the page was built, so
						// the checked id is the answer; it is -1 if nothing is selected.
						jo.put("optionItemsId", radioGroup.getCheckedRadioButtonId());
					} else {
						int leng = checkboxGroup.getChildCount();
						String checkedIds = "";
						for (int j = 0; j < leng; j++) {
							MyCheckBox box = (MyCheckBox) checkboxGroup.getChildAt(j);
							if (box.isChecked()) {
								// Ids are joined with a trailing comma, for example boxes 3 and 7
								// checked give "3,7,"; with none checked the value is an empty
								// string.
								checkedIds = checkedIds + box.getId() + ",";
							}
						}
						jo.put("optionItemsId", checkedIds);
					}
					jaChoiceQuestion.put(jo);
				}
			}
		}
		try {
			JSONObject job = new JSONObject();
			job.put("userId", Consts.userId);
			job.put("relations", jaRelation);
			job.put("choiceQuestion", jaChoiceQuestion);
			job.put("id", mId);
			// A successful save closes the activity. Errors only show a toast, so the user can try
			// again.
			mService.saveAnswer(job.toString(), new OnResultListener() {
				@Override
				public void onSuccess(Object resultList) {
					showShortToast("提交成功");
					finish();
				}

				@Override
				public void onError(String error) {
					showShortToast(error);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the questions already appended to mContent are read, because they are the ones the user
	 * has reached. Each one gives its id, its star rating as a float, and the reason text, which
	 * may be empty.
	 */
	private void submitSatisfaction() {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < mContent.getChildCount(); i++) {
			View view = mContent.getChildAt(i);
			EditText etTips = (EditText) view.findViewById(R.id.et_tips);
			RatingBar rating = (RatingBar) view.findViewById(R.id.rating_bar);
			TextView tvId = (TextView) view.findViewById(R.id.id);
			JSONObject jo = new JSONObject();
			try {
				jo.put("satisfactionId", tvId.getText().toString());
				jo.put("options", rating.getRating());
				jo.put("reason", etTips.getText().toString());
				ja.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			JSONObject jo = new JSONObject();
			jo.put("research", ja);
			jo.put("userId", Consts.userId);
			jo.put("id", mId);
			mService.saveAnswer(jo.toString(), new OnResultListener() {
				@Override
				public void onSuccess(Object resultList) {
					showShortToast("提交成功");
					finish();
				}

				@Override
				public void onError(String error) {
					showShortToast(error);
				}
			});
		} catch (Exception e) {

		}

	}

	/**
	 * Each call first validates the page on screen, then either replaces it with the next page or
	 * submits. With 3 pages: call 1 shows page 0 and the button reads "下一题(1/3)"; call 3 shows
	 * page 2, mCurrentNumber becomes 3 and the button reads "提交问卷"; call 4 finds 3 > 2 and
	 * submits.
	 */
	private void showNormalView() {
		int length = mResearchViewList.size();
		if (isChoose()) {
			if (mCurrentNumber > length - 1) {
				try {
					submitNormal();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Only one normal page is attached at a time. isChoose depends on this, because it
				// checks only mContent's first child.
				mContent.removeAllViews();
				mContent.addView(mResearchViewList.get(mCurrentNumber));
				mCurrentNumber++;
				if (mCurrentNumber >= length) {
					mBtnNext.setText("提交问卷");
				} else {
					mBtnNext.setText("下一题(" + mCurrentNumber + "/" + length + ")");
				}
			}
		} else {
			showShortToast("请答完本页所有题");
		}
	}

	/**
	 * Unlike the normal flow, questions stay on screen and accumulate. The new one slides in and
	 * the scroll view moves to the bottom. No answer check is made here, because moving forward is
	 * driven by ratings.
	 */
	private void showSatisfactionView() {
		int length = mSatisfactionViewList.size();
		if (mCurrentNumber > length - 1) {
			submitSatisfaction();
		} else {
			Animation in = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
			final View view = mSatisfactionViewList.get(mCurrentNumber);
			mContent.addView(view);
			setRatingBarListener(view);
			view.startAnimation(in);
			mCurrentNumber++;
			// On the last question the rating bar is hidden and the reason box shown, so it acts
			// as a free-text question. Its rating is read at submit as whatever value the bar
			// holds.
			if (mCurrentNumber >= length) {
				view.findViewById(R.id.et_tips).setVisibility(View.VISIBLE);
				view.findViewById(R.id.rating_bar).setVisibility(View.GONE);
				mBtnNext.setText("提交问卷");
			} else {
				mBtnNext.setText("下一题(" + mCurrentNumber + "/" + length + ")");
			}
			// Posting defers the scroll until after the new child has been laid out; scrolling at
			// once would stop short of it.
			mScrollView.post(new Runnable() {
				@Override
				public void run() {
					mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
	}

	/**
	 * 设置RatingBar事件
	 *
	 * @param view
	 */
	private void setRatingBarListener(final View view) {
		FlexibleRatingBar ratingBar = (FlexibleRatingBar) view.findViewById(R.id.rating_bar);
		ratingBar.setPolygonVertices(0);
		ratingBar.setPolygonVertices(5);
		ratingBar.setStrokeWidth(5);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Only a rating on the most recently appended question reveals the next one.
				// Changing an earlier rating just toggles that question's reason box, so questions
				// are never added twice.
				int count = mContent.getChildCount();
				if (count > 0) {
					View finalView = mContent.getChildAt(count - 1);
					if (finalView.equals(view)) {
						showSatisfactionView();
					}
				}
				EditText etTips = (EditText) view.findViewById(R.id.et_tips);
				// Ratings of 3 or below ask for a reason. Higher ratings hide the box, but any
				// text already typed stays and is still submitted.
				if (rating <= 3) {
					etTips.setVisibility(View.VISIBLE);
				} else {
					etTips.setVisibility(View.GONE);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private boolean isChoose() {
		// At 0 no page has been shown yet, so the first call to showNormalView always passes.
		if (mCurrentNumber == 0) {
			return true;
		}
		if (mContent.getChildCount() > 0) {
			View view = mContent.getChildAt(0);
			TextView tvType = (TextView) view.findViewById(R.id.tv_type);
			String type = tvType.getText().toString();
			// Relation pages (type "1") allow no selection at all.
			if ("1".equals(type)) {
				return true;
			}
			LinearLayout viewGroup = (LinearLayout) view.findViewById(R.id.view_group);
			int length = viewGroup.getChildCount();
			for (int i = 0; i < length; i++) {
				View child = viewGroup.getChildAt(i);
				RadioGroup radioGroup = (RadioGroup) child.findViewById(R.id.radio_group);
				LinearLayout checkboxGroup = (LinearLayout) child.findViewById(R.id.checkbox_group);
				// Each choice question must be answered. The first unanswered one is scrolled into
				// view and stops the check; a checkbox question with no options passes, because
				// its loop never runs.
				if (radioGroup.getVisibility() == View.VISIBLE) {
					if (radioGroup.getCheckedRadioButtonId() == -1) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							ScrollView sv = (ScrollView) mContent.getParent();
							sv.smoothScrollTo(0, (int) ((View) radioGroup.getParent()).getY());
						}
						return false;
					}
				} else {
					int leng = checkboxGroup.getChildCount();
					for (int j = 0; j < leng; j++) {
						MyCheckBox box = (MyCheckBox) checkboxGroup.getChildAt(j);
						if (box.isChecked()) {
							break;
						} else if (j == leng - 1) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								ScrollView sv = (ScrollView) mContent.getParent();
								sv.smoothScrollTo(0, (int) ((View) checkboxGroup.getParent()).getY());
							}
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	private void initData() {
		mService.setResultListener(new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				if (resultList instanceof MNormalResearch) {
					MNormalResearch research = (MNormalResearch) resultList;
					normalQuestionsView(research);
					showNormalView();
				} else if (resultList instanceof MStatisfactionResearch) {
					MStatisfactionResearch research = (MStatisfactionResearch) resultList;
					// The model keeps its question list under the "question" key. Each entry is
					// flattened into mSatisfactionViewList before the first question is shown.
					List<MStatisfactionResearch.Questions> list = (List<MStatisfactionResearch.Questions>) research.question.get("question");
					for (int i = 0; i < list.size(); i++) {
						MStatisfactionResearch.Questions q = list.get(i);
						getStatisfactionView(q);
					}
					showSatisfactionView();
				}
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				if (! LoginUnuseHandle.handleUnLogin(HealthyQuestionDetail.this, error)) {
					showShortToast(error);
				}
			}
		});
		// The listener is set before the request so that the result is not missed. The blocking
		// dialog stays up until either callback closes it.
		showUnClickableProcessDialog(this);
		mService.getQuestionDetailById(mId, mType);
		
	}

	/**
	 * 满意问卷
	 */
	private View getStatisfactionView(MStatisfactionResearch.Questions question) {
		View view = null;
		// Level 1 is an answerable question and gets its own view. Level 2 is a group, handled by
		// recursing into its children in order. Any other level adds nothing.
		if (question.level == 1) {
			view = mInflater.inflate(R.layout.view_statisfaction_question, null);
			TextView tvName = (TextView) view.findViewById(R.id.name);
			EditText text = (EditText) view.findViewById(R.id.et_tips);
			RatingBar bar = (RatingBar) view.findViewById(R.id.rating_bar);
			TextView tvId = (TextView) view.findViewById(R.id.id);
			tvName.setText(question.description);
			tvId.setText(String.valueOf(question.statisfactionId));
		} else if (question.level == 2) {
			for (int i = 0; i < question.mList.size(); i++) {
				MStatisfactionResearch.Questions q = question.mList.get(i);
				getStatisfactionView(q);
			}
		}
		// group questions only contribute their children's views
		if (view != null) {
			mSatisfactionViewList.add(view);
		}
		return view;
	}

	private void normalQuestionsView(MNormalResearch research) {
		List<MNormalResearch.Relation> relationList = research.relationQuestion;
		List<MNormalResearch.ChoiceQuestion> choiceList = research.choiceQuestion;
		int i;
		for (i = 0; i < relationList.size(); i++) {
			MNormalResearch.Relation relation = relationList.get(i);
			View view = mInflater.inflate(R.layout.view_group_research, null);
			TextView tvNameGroup = (TextView) view.findViewById(R.id.tv_group_name);
			tvNameGroup.setText(relation.relationName);
			TextView tvType = (TextView) view.findViewById(R.id.tv_type);
			// The relation's own type is stored as the page marker that submitNormal and isChoose
			// compare against "1".
			tvType.setText(String.valueOf(relation.type));
			TextView tvRelationOptionId = (TextView) view.findViewById(R.id.tv_relationOptionId);
			tvRelationOptionId.setText(String.valueOf(relation.relationId));
			LinearLayout viewGroup = (LinearLayout) view.findViewById(R.id.view_group);
			List<MNormalResearch.Relation.Disease> list = relation.diseases;
			for (int j = 0; j < list.size(); j++) {
				View selection = mInflater.inflate(R.layout.view_group_research_item, null);
				MNormalResearch.Relation.Disease d = list.get(j);
				MyCheckBox checkBox = (MyCheckBox) selection.findViewById(R.id.checkbox);
				checkBox.setHeight(DensityUtil.dip2px(35));
				checkBox.setText(d.diseaseName);
				// The view id is set to diseaseId. What is submitted is the JSON extra.
				checkBox.setId(d.diseaseId);
				try {
					JSONObject jo = new JSONObject();
					jo.put("diseaseId", d.diseaseId);
					jo.put("diseaseRelationId", d.diseaseRelationId);
					checkBox.setExtra(jo.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				viewGroup.addView(selection);
			}
			mResearchViewList.add(view);
		}

		for (int j = 0; j < choiceList.size(); j++) {
			MNormalResearch.ChoiceQuestion cQuestion = choiceList.get(j);
			View view = mInflater.inflate(R.layout.view_group_research, null);
			TextView tvNameGroup = (TextView) view.findViewById(R.id.tv_group_name);
			tvNameGroup.setText(cQuestion.optionTypeName);
			TextView tvType = (TextView) view.findViewById(R.id.tv_type);
			// Choice pages are marked "0", so they are never taken for relation pages.
			tvType.setText("0");
			TextView tvRelationOptionId = (TextView) view.findViewById(R.id.tv_relationOptionId);
			tvRelationOptionId.setText(String.valueOf(cQuestion.optionTypeId));
			LinearLayout viewGroup = (LinearLayout) view.findViewById(R.id.view_group);
			List<MNormalResearch.Question> list = cQuestion.selections;
			for (i = 0; i < list.size(); i++) {
				View selection = mInflater.inflate(R.layout.view_group_research_qustion_item, null);
				MNormalResearch.Question question = list.get(i);
				TextView tvTitle = (TextView) selection.findViewById(R.id.title);
				tvTitle.setText(question.title);
				TextView tvTitleId = (TextView) selection.findViewById(R.id.tv_title_id);
				tvTitleId.setText(String.valueOf(question.titleId));
				RadioGroup rg = (RadioGroup) selection.findViewById(R.id.radio_group);
				LinearLayout checkboxGroup = (LinearLayout) selection.findViewById(R.id.checkbox_group);
				// Questions marked "单选" use a radio group so only one option can be chosen. All
				// others use checkboxes, and the unused group is hidden, because visibility is how
				// submitNormal and isChoose tell the two kinds apart.
				if ("单选".equals(question.singleMulti)) {
					checkboxGroup.setVisibility(View.GONE);
					for (int x = 0; x < question.optionItems.size(); x++) {
						Map<String, Object> map = question.optionItems.get(x);
						RadioButton rb = new RadioButton(getApplicationContext());
						rb.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));
						rb.setPadding(20, 0, 0, 0);
						rb.setHeight(DensityUtil.dip2px(35));
						rb.setWidth(DensityUtil.dip2px(800));
						rb.setTextColor(getResources().getColor(R.color.lightTextBlack));
						rb.setTextSize(16);
						try {
							rb.setText(String.valueOf(map.get("name")));
							// The option id becomes the view id so that submitNormal can read the
							// answer from getCheckedRadioButtonId or getId. If parsing fails, the
							// button keeps its default id.
							rb.setId(Integer.valueOf(String.valueOf(map.get("optionItemsId"))));
						} catch (Exception e) {
							e.printStackTrace();
						}

						rg.addView(rb);
					}
				} else {
					rg.setVisibility(View.GONE);
					for (int x = 0; x < question.optionItems.size(); x++) {
						View checkboxView = mInflater.inflate(R.layout.view_group_research_item, null);
						Map<String, Object> map = question.optionItems.get(x);
						MyCheckBox checkBox = (MyCheckBox) checkboxView.findViewById(R.id.checkbox);
						checkBox.setHeight(DensityUtil.dip2px(35));
						checkBox.setWidth(DensityUtil.dip2px(800));
						try {
							checkBox.setText(String.valueOf(map.get("name")));
							checkBox.setId(Integer.valueOf(String.valueOf(map.get("optionItemsId"))));
						} catch (Exception e) {
							e.printStackTrace();
						}
						checkboxGroup.addView(checkBox);
					}
				}
				viewGroup.addView(selection);
			}
			mResearchViewList.add(view);
		}
	}

}
