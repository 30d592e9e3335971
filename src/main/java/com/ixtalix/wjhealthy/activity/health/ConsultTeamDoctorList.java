/*
 * Shows a paged list of team doctors from HealthyService, and a tapped row either replaces the
 * doctor on an existing consult or opens that doctor's detail page. onCreate reads the launch
 * extras in initView and binds the adapter to the shared mList, then getData requests the first
 * page. Pull-to-refresh, load-more and failed requests all move mPage, and each success either
 * replaces or extends mList. A "closeActivity" broadcast, registered in initView and released in
 * onDestroy, sends the user to AskList and closes this page.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActWebview;
import com.ixtalix.wjhealthy.adapter.ConsultDoctorAdapter;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.ui.TwiceChoiceItem;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 邀请团队专家页面
public class ConsultTeamDoctorList extends BaseActivity {

	private AutoListView mListView;

	private Button mBtnNormalConsult;
	/**
	 * Number of the last page requested. getData increments it before sending, so 0 means nothing
	 * has been requested yet.
	 */
	private int mPage;
	private ConsultDoctorAdapter mAdapter;
	private List<Object> mList;
	private HealthyService mService;
	/*
	 * 当前查询条件 
	 */
	private int mCurrentHospitalId = -1;
	/**
	 * These filter ids go unchanged into every request. Only the hospital id comes from the
	 * intent; the others stay -1 because nothing in this class assigns them.
	 */
	private int mCurrentDeptId = -1;
	private int mCurrentSubDeptId = -1;
	private int mCurrentLevelId = -1;
	private int choiceType;//医生详情传过去看的
	/* 更换医生的类型 */
	private int mChangeDoctorType;;
	/* 医生列表分为匹配医生和外转专家 */
	private String mTypeDoctor;
	/**
	 * Used only on the doctor-change path, as the first argument to changeDoctor.
	 */
	private String mConsultId;
	private LinearLayout mLlFilter;
	private TwiceChoiceItem mChoiceItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_choose_doctor);
		initView();
		onCreateTitleBar();
		initEvents();
		getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId,
				mCurrentLevelId);
	}

	@Override
	protected void initView() {

		// Missing int extras fall back to -1, except "type", which defaults to 0.
		mCurrentHospitalId = getIntent().getIntExtra("hospitalId", -1);
		mChangeDoctorType = getIntent().getIntExtra("chooseDoctorType", -1);
		mTypeDoctor = getIntent().getStringExtra("typeDoctor");
		mConsultId = getIntent().getStringExtra("consultId");
		choiceType = getIntent().getIntExtra("type", 0);
		mListView = (AutoListView) this.findViewById(R.id.listView);
		mService = new HealthyService();
		mList = new ArrayList<Object>();
		// The adapter holds the same mList that getData clears and fills, so mList must never be
		// reassigned. The "typeDoctor" extra must be a numeric string, because it is parsed here.
		mAdapter = new ConsultDoctorAdapter(getApplicationContext(), mList,
				Integer.valueOf(mTypeDoctor));
		mListView.setAdapter(mAdapter);
		mBtnNormalConsult = (Button) findViewById(R.id.btn_normal_consult);

		// 注册广播，退出同时关闭这个页面.要关闭主页面AskList
		IntentFilter filter = new IntentFilter();
		filter.addAction("closeActivity");
		// Registration here is paired with unregisterReceiver in onDestroy, so the two must stay
		// together.
		this.registerReceiver(receiver, filter);
		mLlFilter= (LinearLayout) findViewById(R.id.ll_filter);
		mLlFilter.setVisibility(View.GONE);
		mChoiceItem= (TwiceChoiceItem) findViewById(R.id.twice_choice);
		mChoiceItem.setVisibility(View.GONE);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar mTopbar = (TopBar) findViewById(R.id.titlebar);
		mTopbar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				Intent intent = new Intent(ConsultTeamDoctorList.this,
						ActWebview.class);
				intent.putExtra("title", "成为医生");
				intent.putExtra("url",
						"http://203.0.113.10:8082/healthy/templates/jsp/becomeDoc.jsp");
				startActivity(intent);
			}

			@Override
			public void leftButtonOnClick() {
				Intent intent = new Intent();
				// The top-bar back action and the hardware back key both return RESULT_OK with an
				// empty intent.
				setResult(RESULT_OK, intent);
				finish();

			}
		});
		// The right button is hidden, so its click handler can't be reached while it stays hidden.
		mTopbar.getRightTextView().setVisibility(View.GONE);
	}

	/**
	 * 返回键
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event acts, not auto-repeats. The method returns false for every
		// key, so no event is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		return false;
	}

	@Override
	protected void initEvents() {

		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {// 下拉刷新事件
				// The page is reset to 0 so that getData's increment asks for page 1, and
				// onSuccess then clears the old rows.
				mPage = 0;
				getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId,
						mCurrentLevelId);
			}
		});
		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {// 上拉加载事件
				// Requests the next page. For example, after pages 1 and 2 have loaded, mPage goes
				// from 2 to 3.
				getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId,
						mCurrentLevelId);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The doctor id is read from the row's tv_id text. Taps on rows without that view
				// do nothing.
				TextView tvId = (TextView) view.findViewById(R.id.tv_id);
				if (tvId != null) {
					String idStr = tvId.getText().toString();

					// 如果是更换医生
					if (mChangeDoctorType == ConsultChooseDoctorList.TYPE_CHANGE_DOCTOR) {
						changeDoctor(mConsultId, tvId.getText()
								.toString());
					} else {
						// 如果不是更换医生，点击查看详情
						Intent intent = new Intent(ConsultTeamDoctorList.this,
								ConsultDoctorDetail.class);
						intent.putExtra("type", choiceType);
						intent.putExtra("idStr", idStr);
						startActivity(intent);
					}
				}
			}
		});
		mBtnNormalConsult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShortToast("该功能暂未开放");
			}
		});
	}

	private void getData(int hospitalId, int deptId, int subDeptId, int levelId) {
		// Incremented before the request. onError undoes it, so a failed page is requested again
		// next time.
		mPage++;
		mService.getTeamDoctorList(hospitalId, deptId, subDeptId, levelId,
				mPage, new OnResultListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object resultList) {
						closeProcessDialog();
						// Both completion calls are made, so whichever indicator is active,
						// refresh or load, stops.
						mListView.onLoadComplete();
						mListView.onRefreshComplete();
						// The result is expected to be a map whose "list" entry holds this page's
						// rows.
						Map<String, Object> map = (Map<String, Object>) resultList;
						List<Object> list = (List<Object>) map.get("list");

						// 如果为第一页，清空数据
						if (mPage == 1) {
							mList.clear();
						}
						// 加入数据并且更新
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
						// 设置已经获取到的数据数量
						mListView.setResultSize(list.size());
					}

					@Override
					public void onError(String error) {
						// Rolls back the increment. For example, if page 3 fails, mPage returns to
						// 2 and the next load asks for 3 again.
						mPage--;
						closeProcessDialog();
						mListView.onLoadComplete();
						mListView.onRefreshComplete();
						mListView.setResultSize(0);
						// The toast shows only when handleUnLogin returns false.
						if (!LoginUnuseHandle.handleUnLogin(
								ConsultTeamDoctorList.this, error)) {
							showShortToast(error);
						}
					}
				});
	}

	// 更换签约医生
	private void changeDoctor(String consultId, String forwardedId) {
		// The dialog blocks taps until one of the two callbacks closes it.
		showUnClickableProcessDialog(this);
		mService.changeDoctor(consultId, forwardedId,
				new OnResultListener() {
					@Override
					public void onSuccess(Object resultList) {
						// 更换成功之后，返回结果并关闭页面
						closeProcessDialog();
						showShortToast((String) resultList);
						// Result code 3 differs from RESULT_OK (-1), which the back paths return,
						// so the caller can tell that a doctor was changed.
						setResult(3);
						finish();
					}

					@Override
					public void onError(String error) {
						closeProcessDialog();
						if (!LoginUnuseHandle.handleUnLogin(
								ConsultTeamDoctorList.this, error)) {
							showShortToast(error);
						}
					}
				});
	}

	// 广播接收消息
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent i = new Intent(ConsultTeamDoctorList.this, AskList.class);
			// Opens AskList with its FLAG_PAY flag, then closes this page.
			i.addFlags(AskList.FLAG_PAY);
			startActivity(i);
			finish();
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

}
