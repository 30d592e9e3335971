/*
 * Runs a health questionnaire for one appointment: it loads the questionnaire through
 * HealthyService, shows a welcome page, and then reveals questions one at a time as the user
 * answers them. Each answer is stored in values, keyed by question id. findNextQuestion then picks
 * the following question, and checkRule may skip that question based on earlier answers.
 * showQuestions either appends the question to the page or, at a group boundary, holds it and
 * shows the next button. When no question remains, the next button becomes a submit button, and
 * saveAnwsers sends every stored answer as a JSON array. The start button must fill mQuestionList
 * before any lookup runs.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.MyCheckBox;
import com.ixtalix.wjhealthy.common.MyDialog;
import com.ixtalix.wjhealthy.commontools.BaseActivityNoSwipe;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.utils.DateUtil;
import com.ixtalix.wjhealthy.commontools.utils.DensityUtil;
import com.ixtalix.wjhealthy.model.MGroup;
import com.ixtalix.wjhealthy.model.MQuestion;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthyQuestionNew extends BaseActivityNoSwipe{
	/**
	 * Values of question.type that showQuestions switches on; judge questions (3) reuse the
	 * single-choice view.
	 */
	public static final int TYPE_SINGLE_CHOICE = 1;
	public static final int TYPE_MUTI_CHOICE = 2;
	public static final int TYPE_JUDGE = 3;
	public static final int TYPE_FILL_BANK = 4;
	public static final int TYPE_MATRIX = 5;
	
	private Button mBtnNext;//下一个
	private Button mBtnStart;
	private TextView mTvCurrent;//显示进度和当前页
	private LinearLayout mContent;
	private LayoutInflater mInflater;
	private ScrollView svContent,svPage;
	
	private TextView tvTitle,tvLeft,tvContent,tvRight;
	
	/**
	 * Groups of the loaded questionnaire, set when start is tapped; every group lookup reads this
	 * list.
	 */
	private List<MGroup> mList;
	/**
	 * Every question of every group, flattened in order by the start button; a question's position
	 * here gives both the progress percent and the default question order.
	 */
	private List<MGroup.Question> mQuestionList;
	private MQuestion questions;
	private JSONArray mResultJa;

	private HealthyService mService;
	private int appointmentId;
	/**
	 * Answer properties per question id: pageId, group, arrId, type and val for all questions,
	 * plus itemId and score for choice questions. Each map becomes one JSON object on submit;
	 * checkRule reads itemId and checkRequire reads val.
	 */
	private Map<Integer, Map> values;
	/**
	 * The presence of a key, not its value, marks a question as already appended, so it is never
	 * appended twice.
	 */
	private Map<Integer,Boolean> showMap;

	private boolean isLastQuestion = false;
	private int mQuestionLength = 0;
	/**
	 * -1 until the first question is drawn; after that it holds the group whose questions are on
	 * the page.
	 */
	private int mCurrentGroup = -1;
	/**
	 * The first question of the next page, held until the next button is tapped. The listeners
	 * below declare locals with the same name, and those locals do not change this field.
	 */
	private MGroup.Question nextQuestion = null;
	private String startTime;//开始做题时间
	private String endTime;//提交问卷时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because the title bar, the listeners and the load all use the
		// views and the service it creates.
		setContentView(R.layout.activity_healthy_question_new);
		initView();
		onCreateTitleBar();
		initEvents();
		initData();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats from a held key are ignored so the dialog opens once per press. The key is
		// consumed: passed on, its release would close the screen behind the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				onBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@SuppressLint("UseSparseArrays")
	@Override
	protected void initView() {
		showMap=new HashMap<Integer, Boolean>();
		values=new HashMap<Integer, Map>();
		mQuestionList = new ArrayList<MGroup.Question>();
		mService = new HealthyService();
		mInflater = LayoutInflater.from(getApplicationContext());
		svContent = (ScrollView)findViewById(R.id.scroll_view);
		mContent = (LinearLayout)findViewById(R.id.content);
		mBtnNext = (Button)findViewById(R.id.btn_next);
		
		mTvCurrent = (TextView)findViewById(R.id.tv_current);
		mResultJa = new JSONArray();
		
		tvTitle=(TextView)findViewById(R.id.welcome_title);
		tvLeft=(TextView)findViewById(R.id.welcome_left);
		tvContent=(TextView)findViewById(R.id.welcome_content);
		tvRight=(TextView)findViewById(R.id.welcome_right);
		mBtnStart=(Button)findViewById(R.id.btn_start);
		svPage=(ScrollView)findViewById(R.id.scroll_view_welcome);
		
		// Defaults to 0 when the launching intent has no such extra; it is used both to load and
		// to submit.
		appointmentId=getIntent().getIntExtra("appointmentId", 0);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar bar = (TopBar)findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {
			
			@Override
			public void rightButtonOnClick() {
				
			}
			
			@Override
			public void leftButtonOnClick() {
				onBack();
			}
		});
	}

	@Override
	protected void initEvents() {
		
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// nextQuestion is only set once a page boundary has been reached, and isLastQuestion
				// once the end has, so a tap before either does nothing.
				if(checkRequire() && (isLastQuestion || nextQuestion != null)) {
					// Hides the button and removes the 45dp bottom padding that showQuestions
					// reserved for it.
					mBtnNext.setVisibility(View.GONE);
					svContent.setPadding(0, 0, 0, 0);
					if(!isLastQuestion) {
						mContent.removeAllViews();
						// The group is switched before showQuestions runs, so nextQuestion counts
						// as the current group and is drawn instead of stopping at the boundary
						// again.
						mCurrentGroup = nextQuestion.group;
						showQuestions(nextQuestion);
						// The scroll is posted so it runs after the new views are laid out.
						svContent.post(new Runnable() {
							
							@Override
							public void run() {
								svContent.fullScroll(ScrollView.FOCUS_UP);
							}
						});
						mTvCurrent.setText("( " + getIndexOfQuestion(nextQuestion) + "% ) 当前页：" + findGroupNameById(nextQuestion.group));
					}else {//最后一题要提交用户答案
						endTime=DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
						saveAnwsers();
					}
				}
			}
		});
		
		mBtnStart.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				svPage.setVisibility(View.GONE);
				mList = questions.groups;//获取问卷分组数据
				// Numbering runs from 1 across all groups. For example, groups of 3 and 2
				// questions get indexes 1 to 5, and the second group starts at 4.
				int index = 0;
				for(int i = 0; i < mList.size(); i++) {
					//遍历分组信息
					MGroup group = mList.get(i);
					List<MGroup.Question> qList =group.arr;
					for(int j = 0; j < qList.size(); j++) {
						//获取问题信息
						MGroup.Question qs = qList.get(j);
						qs.index = ++index;
						mQuestionList.add(qs);
					}
				}
				mQuestionLength = mQuestionList.size();
				// An empty questionnaire draws nothing and leaves the next button hidden.
				if (mQuestionLength > 0) {
					MGroup.Question q = mQuestionList.get(0);
					showQuestions(q);
					startTime=DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");//记录起始时间
				}
			}
			
		});
	}
	

	/**
	 * Only questions that already have an entry in values are checked. The first required one
	 * whose val is empty shows a toast and fails the check; which one is found first follows
	 * HashMap order. Val becomes empty when a fill-in is cleared or when all boxes of a choice
	 * question are unchecked.
	 */
	private boolean checkRequire() {
		boolean passed = true;
		Set<Integer> vkey = values.keySet();
		Iterator<Integer> ite = vkey.iterator();
		while(ite.hasNext()) {
			Integer key = ite.next();
			String value = (String)values.get(key).get("val");
			if("".equals(value)) {
				MGroup.Question qs = findQuestionById(key);
				if(qs.required) {
					showShortToast("第" + qs.index + "题为必答题!");
					passed = false;
					break;
				}
			}
		}
		return passed;
	}
	
	private void showQuestions(MGroup.Question question) {
		// On the first call only the progress label is set up; the question is then drawn below.
		if(mCurrentGroup == -1) {
			mTvCurrent.setVisibility(View.VISIBLE);
			mTvCurrent.setText("( " + getIndexOfQuestion(question) + "% ) 当前页：" + findGroupNameById(question.group));
		}else{
			// A question from another group is not drawn. It is checked against its group's rule
			// and held for the next button. The bottom padding keeps the button from covering the
			// last question.
			if(mCurrentGroup != question.group) {//新的一组
				//check group rule
				MGroup group = findGroupById(question.group);
				if(question != null) {
					if(group.rule != null && !"".equals(group.rule)) {
						// The group id is passed as ignoreGroupId, so a rule that skips this
						// question also passes over every other question of the group. For
						// example, with rule "12,34,show", unless question 12's itemId is "34",
						// the whole group is skipped. If nothing follows, the submit button
						// appears.
						question = checkRule(question, group.rule, question.group);
						if(question == null) {
							lastQuestion();
							return;
						}
					}
				}
				nextQuestion = question;	
				mBtnNext.setVisibility(View.VISIBLE);
				svContent.setPadding(0, 0, 0, DensityUtil.dip2px(45));
				svContent.fullScroll(ScrollView.FOCUS_DOWN);
				return;
			}else {//在当前组
				mTvCurrent.setText("( " + getIndexOfQuestion(question) + "% ) 当前页：" + findGroupNameById(question.group));
			}
		}
		// The shown mark is set before the view is built, so recursive calls below and the
		// listeners see the question as shown.
		mCurrentGroup = question.group;
		//显示问卷
		showMap.put(question.id, true);
		switch(question.type) {
		case TYPE_SINGLE_CHOICE:
			getSingleChoiceView(question);
			break;
		case TYPE_MUTI_CHOICE:
			getMutiChoiceView(question);
			break;
		case TYPE_JUDGE:
			getSingleChoiceView(question);
			break;
		case TYPE_FILL_BANK:
			getFillBankView(question);
			break;
		case TYPE_MATRIX:
			break;
		}
		svContent.post(new Runnable() {
			
			@Override
			public void run() {
				svContent.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		// An optional question does not wait for an answer: the next question in list order
		// (question.next is not consulted here) is revealed at once. A run of optional questions
		// therefore appears together, up to a required one, a group boundary or the end.
		if(!question.required && question.group == mCurrentGroup) {//选填并在当前组
			MGroup.Question q = findNextQuestion(question.id, 0, 0, 0);
			if(q != null) {
				nextQuestion = q;
				if(q.group != mCurrentGroup){
					// Crossing into the next group checks its rule and shows the next button.
					showQuestions(q);
				}else {//在当前组继续
					if(showMap.get(nextQuestion.id)==null) {
						showQuestions(nextQuestion);
					}
				}
			}else {
				lastQuestion();
			} 
		}
	}
	
	private void getSingleChoiceView(final MGroup.Question question) {
		// tv_title_id keeps the question id in the view, and the listener reads it back from
		// there.
		final View view = mInflater.inflate(R.layout.view_muti_choice, null);
		TextView tvTitle = (TextView)view.findViewById(R.id.title);
		TextView tvTitleId=(TextView)view.findViewById(R.id.tv_title_id);
		TextView tvRequire= (TextView)view.findViewById(R.id.tv_require);
		TextView tvTip= (TextView)view.findViewById(R.id.tv_tip);
		final LinearLayout checkboxGroup = (LinearLayout)view.findViewById(R.id.checkbox_group);
		tvTitle.setText(question.index + "、" + "（单选）" + question.title);
		tvTitleId.setText(String.valueOf(question.id));
		if(question.prompt!=null&&!"".equals(question.prompt)) {
			tvTip.setText(question.prompt);
			tvTip.setVisibility(View.VISIBLE);
			}
		// If any item jumps, the whole question locks after its first answer.
		boolean isJump=false;
		for (int x = 0; x < question.items.size(); x++) {
			final MGroup.Question.Item item = question.items.get(x);
			if((item.jump)!=0) {
				isJump=true;
			}
		}
		if(isJump){
			tvRequire.setText("说明：选项会影响题目设置，一旦选择就无法修改，请仔细查看");
			tvRequire.setVisibility(View.VISIBLE);
		}
		final boolean isJumpFinal=isJump;
		for (int x = 0; x < question.items.size(); x++) {
			final View checkboxView = mInflater.inflate(R.layout.view_group_research_item, null);
			final MGroup.Question.Item item = question.items.get(x);
			final MyCheckBox checkBox = (MyCheckBox)checkboxView.findViewById(R.id.checkbox);
			checkBox.setHeight(DensityUtil.dip2px(35));
			checkBox.setWidth(DensityUtil.dip2px(800));
			try {
				checkBox.setText(item.title);
				// The box's view id is the item id, so the listener can compare boxes by id and
				// record that id as itemId.
				checkBox.setId(Integer.valueOf(String.valueOf(item.id)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					String itemId = "";
					String val = "";
					
					if(isChecked) {//选中
						// Unchecking the other boxes fires this listener for each of them with
						// isChecked false. Each of those calls writes an entry with an empty val,
						// but this call's write below runs last and wins.
						for (int i = 0, n = 0; i < checkboxGroup.getChildCount(); i++) {
							if (checkboxGroup.getChildAt(i) instanceof MyCheckBox) {
								MyCheckBox ck = (MyCheckBox)checkboxGroup.getChildAt(i);
								n++;
								if(ck.isChecked()) {
									if(ck.getId() != checkBox.getId()) {
										ck.setChecked(false);
									}else {
										// val is the 1-based option number: prompt TextViews are
										// children of checkboxGroup too, so only boxes are counted.
										val += n;
										// itemId is the item id as text, for example "57";
										// checkRule compares it against rule entries.
										itemId += new Integer(checkBox.getId());
									}
								}
							}
						}
					}else {
						// Whatever this removes, the entry is written again below with an empty
						// val, so an unchecked required question fails checkRequire.
						values.remove(values.get(question.id));
					}
					
					//更新values,避免循环查找checkbox
					Map props = new HashMap();
					props.put("pageId",question.pageId);
					props.put("group", question.group);
					props.put("arrId", question.id);
					props.put("type", question.type);
					props.put("val", val);
					props.put("itemId", itemId);
					if (question.items != null && question.items.get(0) != null) {
						props.put("score", question.items.get(0).score);
					}
					values.put(question.id, props);
					
					
					//做跳转
					TextView tvId=(TextView)view.findViewById(R.id.tv_title_id);
					int questionId=Integer.valueOf(tvId.getText().toString());
					MGroup.Question q=findQuestionById(questionId);
					// The jump of this box's item takes precedence, then the question's next, then
					// list order.
					MGroup.Question nextQuestion = findNextQuestion(questionId, item.jump, q.next, 0);
					
					//每个问题只显示一次
					if(nextQuestion==null) {
						lastQuestion();
					}else {
						if(showMap.get(nextQuestion.id)!=null) {
							// Returning here also skips the locking below, so the boxes stay
							// enabled when the next question was already shown.
							return;
						}
						showQuestions(nextQuestion);
					}
					
					//如果题目有跳转，选中就不能更改答案
					if(isJumpFinal) {
						// Disabling every box fixes the answer, and with it the jump path already
						// taken.
						for (int i = 0; i < checkboxGroup.getChildCount(); i++) {
							if (checkboxGroup.getChildAt(i) instanceof MyCheckBox) {
								MyCheckBox ck = (MyCheckBox)checkboxGroup.getChildAt(i);
							   ck.setEnabled(false);
							}
						}
					}
				}
				
			});
			
			// Only the box itself is added, with item prompts placed between boxes; this is why
			// the counting loops test for MyCheckBox.
			checkboxGroup.addView(checkBox);
			if(item.prompt!=null&&!"".equals(item.prompt)) {							
				TextView tvPrompt=new TextView(this);
				tvPrompt.setText(item.prompt);
				tvPrompt.setTextColor(getResources().getColor(R.color.lightTextBlack));
				tvPrompt.setTextSize(12);
				checkboxGroup.addView(tvPrompt);
			}
			
		}
		
		mContent.addView(view);
	}
	
	private void getMutiChoiceView(final MGroup.Question question) {
		final View view = mInflater.inflate(R.layout.view_muti_choice, null);
		TextView tvTitle = (TextView)view.findViewById(R.id.title);
		TextView tvTitleId=(TextView)view.findViewById(R.id.tv_title_id);
		TextView tvTip= (TextView)view.findViewById(R.id.tv_tip);
		final LinearLayout checkboxGroup = (LinearLayout)view.findViewById(R.id.checkbox_group);
		tvTitle.setText(question.index + "、" + "（多选）" + question.title);
		if(question.prompt!=null&&!"".equals(question.prompt)) {
			tvTip.setText(question.prompt);
			tvTip.setVisibility(View.VISIBLE);
			}
		tvTitleId.setText(String.valueOf(question.id));
		for (int x = 0; x < question.items.size(); x++) {
			final View checkboxView = mInflater.inflate(R.layout.view_group_research_item, null);
			final MGroup.Question.Item item = question.items.get(x);
			final MyCheckBox checkBox = (MyCheckBox)checkboxView.findViewById(R.id.checkbox);
			checkBox.setHeight(DensityUtil.dip2px(35));
			checkBox.setWidth(DensityUtil.dip2px(800));
			try {
				checkBox.setText(item.title);
				checkBox.setId(Integer.valueOf(String.valueOf(item.id)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					String result = "";
					String vals = "";
					// The answer is rebuilt from all checked boxes on every change. For example,
					// checked boxes 1 and 3 with ids 11 and 13 give val "1,3" and itemId "11,13".
					// A rule entry compares the whole string, so it matches a multi-choice answer
					// only when exactly that one item is checked.
					for (int i = 0, n = 0; i < checkboxGroup.getChildCount(); i++) {
						if (checkboxGroup.getChildAt(i) instanceof MyCheckBox) {
							MyCheckBox checkBox = (MyCheckBox)checkboxGroup.getChildAt(i);
							n++;
							if(checkBox.isChecked()) {
								vals += n + ",";
								result += checkBox.getId() + ",";
							}
						}
					}
					if(!"".equals(result)) {
						result = result.substring(0, result.length() - 1);//移去最后一个","
					}
					
					if(!"".equals(vals)) {
						vals = vals.substring(0, vals.length() - 1);//移去最后一个","
					}
					
					//更新values,避免循环查找checkbox
					Map props = new HashMap();
					props.put("pageId", question.pageId);
					props.put("group", question.group);
					props.put("arrId", question.id);
					props.put("type", question.type);
					props.put("val", vals);
					props.put("itemId", result);
					if (question.items != null && question.items.get(0) != null) {
						props.put("score", question.items.get(0).score);
					}
					values.put(question.id, props);
					
					//做跳转
					TextView tvId=(TextView)view.findViewById(R.id.tv_title_id);
					int questionId=Integer.valueOf(tvId.getText().toString());
					MGroup.Question q=findQuestionById(questionId);
					// Multi-choice items never jump; only next or list order applies.
					MGroup.Question nextQuestion = findNextQuestion(questionId, 0, q.next, 0);
					//每个问题只显示一次
					if(nextQuestion==null) {
						lastQuestion();
					}else {
						if(showMap.get(nextQuestion.id)!=null) {
							return;
						}
						showQuestions(nextQuestion);
					}
				}
				
			});
			
			checkboxGroup.addView(checkBox);
			if(item.prompt!=null&&!"".equals(item.prompt)) {							
				TextView tvPrompt=new TextView(this);
				tvPrompt.setText(item.prompt);
				tvPrompt.setTextColor(getResources().getColor(R.color.lightTextBlack));
				tvPrompt.setTextSize(12);
				checkboxGroup.addView(tvPrompt);
			}
		}
		
		mContent.addView(view);
	}
	
	private void getFillBankView(final MGroup.Question question) {
		final View view = mInflater.inflate(R.layout.view_fill_blank, null);
		TextView tvTitle = (TextView)view.findViewById(R.id.title);
		TextView tvTitleId = (TextView)view.findViewById(R.id.tv_title_id);
		EditText etAnswer = (EditText)view.findViewById(R.id.et_answer);
		TextView tvTip= (TextView)view.findViewById(R.id.tv_tip);
		if(question.prompt!=null&&!"".equals(question.prompt)) {
			tvTip.setText(question.prompt);
			tvTip.setVisibility(View.VISIBLE);
			}		
		// The limit sets the field's height and input type; other limits keep the layout's
		// defaults.
		if("longtext".equals(question.limit)) {
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)etAnswer.getLayoutParams();
			params.height=DensityUtil.dip2px(100);
			etAnswer.setLayoutParams(params);
			etAnswer.setGravity(Gravity.TOP|Gravity.LEFT);
		}else if("shorttext".equals(question.limit)) {
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)etAnswer.getLayoutParams();
			params.height=DensityUtil.dip2px(40);
			etAnswer.setLayoutParams(params);
			etAnswer.setGravity(Gravity.CENTER_VERTICAL);
		}else if("number".equals(question.limit)) {
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)etAnswer.getLayoutParams();
			params.height=DensityUtil.dip2px(40);
			etAnswer.setLayoutParams(params);
			etAnswer.setGravity(Gravity.CENTER_VERTICAL);
			etAnswer.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		tvTitle.setText(question.index + "、" + "（填空）"  + question.title);
		tvTitleId.setText(String.valueOf(question.id));
		// The prompt serves both as the tip above the field and as the field's hint.
		etAnswer.setHint(question.prompt);
		etAnswer.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//更新values
				Map props = new HashMap();
				props.put("pageId",question.pageId);
				props.put("group", question.group);
				props.put("arrId", question.id);
				props.put("type", question.type);
				props.put("val", s.toString());
				values.put(question.id, props);
				
				MGroup.Question nextQuestion = findNextQuestion(question.id, 0, question.next, 0);
				//每个问题只显示一次
				if(nextQuestion==null) {
					lastQuestion();
				}else {
					if(showMap.get(nextQuestion.id)!=null) {
						return;
					}
					showQuestions(nextQuestion);
				}
			}
		});
		mContent.addView(view);
	}
	
	/**
	 * Chooses the question that follows currentId: the jump target if nonzero, else the next
	 * target if nonzero, else the following question in list order. Callers other than a group
	 * rule pass 0 as ignoreGroupId.
	 */
	private MGroup.Question findNextQuestion(int currentId, int jumpId, int nextId, int ignoreGroupId) {
		MGroup.Question question = null;
		if(jumpId != 0) {
			question = findQuestionById(jumpId);
		}else if(nextId != 0) {
			question = findQuestionById(nextId);
		}else if(nextId == 0){
			question = findNextQuestionByCurrentId(currentId);
		}
		
		if(question != null) {
			if(question.group == ignoreGroupId) {
				// Questions of the ignored group are passed over by recursing from each of them
				// until one outside the group, or none, is found.
				question = findNextQuestion(question.id, 0, question.next, ignoreGroupId);
			}
		}
		
		if(question != null) {
			if(question.rule != null) {
				// The chosen question's own rule may replace it with a later question, or with
				// null when nothing is left.
				question = checkRule(question, question.rule, ignoreGroupId);
			}
		}
		return question;
	}
	
	/**
	 * Each rule is a semicolon list of "questionId,itemId,action" entries; entries with fewer than
	 * three parts are skipped. With "hide", the question is skipped when the recorded itemId
	 * equals the rule's itemId. With "show", it is skipped when they differ. The first entry that
	 * skips decides: the skip walks on through findNextQuestion, which applies that question's own
	 * rule in turn, so several hidden questions in a row are passed over.
	 */
	private MGroup.Question checkRule(MGroup.Question question, String ruleStr, int ignoreGroupId) {
		String[] rules = ruleStr.split(";");
		for(String s : rules) {
			String[] items = s.split(",");
			if(items.length >= 3) {
				// parseInt throws NumberFormatException if a rule part is not a number.
				Integer questionId = Integer.parseInt(items[0]);
				Integer itemId = Integer.parseInt(items[1]);
				
				// Rules about questions that have no answer yet, or whose answer has no itemId,
				// never skip.
				if(values.containsKey(questionId)) {
					Map map = values.get(questionId);
					if(map.containsKey("itemId")) {
						String id = (String)map.get("itemId");
						if(id.equals(String.valueOf(itemId)) && "hide".equals(items[2])) {
							return findNextQuestion(question.id, 0, question.next, ignoreGroupId);
						}else if(!id.equals(String.valueOf(itemId)) && "show".equals(items[2])) {
							return findNextQuestion(question.id, 0, question.next, ignoreGroupId);
						}
					}
				}
			}
		}
		return question;
	}
	
	/**
	 * Linear search of the flattened list; returns null for an id that is not in it.
	 */
	private MGroup.Question findQuestionById(int id) {
		MGroup.Question question;
		for(int i = 0; i < mQuestionList.size(); i++) {
			question = mQuestionList.get(i);
			if(id == question.id) {
				return question;
			}
		}
		return null;
	}
	
	private int getIndexOfQuestion(MGroup.Question qs) {
		int result = 0;
		for(int j = 0; j < mQuestionList.size(); j++) {
			MGroup.Question question = mQuestionList.get(j);
			if(qs.id == question.id) {
				// Integer percent of the question's position. For example, the 3rd of 8 gives 300
				// / 8 = 37, and the last always gives 100. An id that is not found gives 0.
				result = (j + 1) * 100 / mQuestionLength;
				break;
			}
		}
		return result;
	}
	
	
	/**
	 * Returns null when no group has this id.
	 */
	private String findGroupNameById(int id) {
		String title = null;
		for(int i = 0; i < mList.size(); i++) {
			MGroup group = mList.get(i);
			if(group.id == id){
				title = group.title;
				break;
			}
		}
		return title;
	}
	
	private MGroup findGroupById(int id) {
		MGroup group;
		for(int i = 0; i < mList.size(); i++) {
			group = mList.get(i);
			if(group.id == id){
				return group;
			}
		}
		return null;
	}
	
	/**
	 * Returns the question directly after the given id in list order, or null when the id is the
	 * last one or is not present.
	 */
	private MGroup.Question  findNextQuestionByCurrentId(int id) {
		MGroup.Question question;
		boolean findCurrent = false;
		for(int i = 0; i < mQuestionList.size(); i++) {
			question = mQuestionList.get(i);
			if(findCurrent) {
				return question;
			}
			if(id == question.id) {
				findCurrent = true;
			}
		}
		return null;
	}
	
	private MGroup.Question.Item findItemByItemId(int itemId, MGroup.Question q) {
		MGroup.Question.Item item;
		List<MGroup.Question.Item> list = q.items;
		for(int i = 0; i < list.size(); i++) {
			item = q.items.get(i);
			if(itemId == item.id) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Switches the next button to submit. Its next tap runs checkRequire, records the end time and
	 * calls saveAnwsers.
	 */
	private void lastQuestion() {
		mBtnNext.setText("提交问卷");
		mBtnNext.setVisibility(View.VISIBLE);
		isLastQuestion = true;
	}
	
	//返回对话框
	private void onBack() {
		// Confirms before leaving; OK finishes the activity without sending any answers.
		final MyDialog dialog=new MyDialog(HealthyQuestionNew.this, "返回后已答的所有问卷将删除，是否确定返回?");
		dialog.show();
		dialog.setClickListener(new MyDialog.ClickListener() {
			@Override
			public void onButtonOk() {
				finish();
				dialog.dismiss();
			}
			@Override
			public void onButtonCancel() {
				dialog.dismiss();
			}
		});	
	}
	
	private void initData(){
		//获取欢迎页内容
		mService.setResultListener(new OnResultListener() {
			
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				// A null result leaves the welcome page hidden.
				questions = (MQuestion)resultList;
				if(questions!=null&&questions.desc!=null) {
					svPage.setVisibility(View.VISIBLE);
					tvTitle.setText(questions.desc.title);
					tvRight.setText(questions.desc.right);
					tvLeft.setText(questions.desc.left);
					String content="";
					for (int i = 0; i < questions.desc.p.length; i++) {
						String pi = questions.desc.p[i];
						// Each paragraph is indented with three tabs and ends with a newline. The
						// text is reset on every pass, so the last pass shows all paragraphs.
						content +="\t\t\t"+pi+"\n";
						tvContent.setText(content);
					}
				}
			}
			
			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
		// The blocking dialog is opened after the listener is set, and both callbacks close it.
		showUnClickableProcessDialog(this);
		mService.getQuestionDetailDefault(appointmentId);
	}
	
	//提交用户答案
	public void saveAnwsers() {
		// Builds one JSON object per answered question, with the same keys as its values map, for
		// example {"arrId":5,"type":1,"val":"2","itemId":"57",...}. Order follows HashMap
		// iteration.
		JSONArray ja = new JSONArray();
		//values中存放的是MGroup.Question.id和答案，然后将答案一一保存
		for (Iterator<Map> it = values.values().iterator(); it.hasNext();) {
			Map map = it.next();
			JSONObject jo = new JSONObject();
			for(Iterator ite = map.keySet().iterator(); ite.hasNext();) {
				String key = (String)ite.next();
				try {
					jo.put(key, map.get(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			ja.put(jo);
		}
		// Both times use the "yyyy-MM-dd HH:mm:ss" format; startTime is set when the first
		// question appears and endTime when submit is tapped.
		mService.saveAnwsers(ja.toString(), appointmentId,endTime,startTime,questions.hospitalCode,questions.id,new OnResultListener() {
			
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				showShortToast("问卷提交成功");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// RESULT_OK tells the calling screen the questionnaire was submitted. The
						// success screen is opened with the same appointmentId.
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
				Intent intent = new Intent(HealthyQuestionNew.this, HealthyQuestionSuccess.class);
				intent.putExtra("appointmentId", appointmentId);
				startActivity(intent);
			}
			
			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
		showUnClickableProcessDialog(HealthyQuestionNew.this);
	}
}
