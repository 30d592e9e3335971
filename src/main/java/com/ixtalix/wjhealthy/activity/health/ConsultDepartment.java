/*
 * Shows a two-pane department browser: the left list holds department names and the right list
 * holds the sub-entries of the selected department. initView binds both adapters to mListLeft and
 * mListRight and then calls getData, which asks HealthyService for the departments. On success the
 * raw result is kept in mapList, and selection fills both panes and preselects row 0. Tapping a
 * left row moves the highlight, records the index in the adapter's static currentPosition, and
 * after a short delay copies that department's subList into the right pane. The highlight helpers
 * rely on currentPosition still naming the old row while a new one is being marked.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.discover.KnowledgeBaseSearch;
import com.ixtalix.wjhealthy.adapter.ConsultDepartmentAdapter;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 科普知识库的二级页面
 * 
 */

public class ConsultDepartment extends BaseActivity {

	private ListView mDepartNameListView;

	private ListView mDepartDataListView;

	private ConsultDepartmentAdapter mAdapterLeft;

	private SimpleAdapter mAdapterRight;

	/**
	 * Backs the left adapter; each entry holds only the departName key copied out of the service
	 * result.
	 */
	private List<Map<String, String>> mListLeft;

	/**
	 * Backs the right SimpleAdapter and is cleared and refilled in place, so the adapter keeps the
	 * same list object; rows read the subName and subId keys.
	 */
	private List<Map<String, String>> mListRight;

	/**
	 * Raw service result; each entry carries departName and subList, and its index matches the row
	 * index of the left list.
	 */
	private List<Map<String, Object>> mapList;

	private String mName;

	private TopBar titleBar;

	private HealthyService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discover_knowledge);
		initView();
		onCreateTitleBar();
		initEvents();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mService = new HealthyService();
		mListLeft = new ArrayList<Map<String, String>>();
		mListRight = new ArrayList<Map<String, String>>();
		mapList = new ArrayList<Map<String, Object>>();
		mDepartDataListView = (ListView) findViewById(R.id.lv_depart_data);
		mDepartNameListView = (ListView) findViewById(R.id.lv_depart_name);
		mAdapterLeft = new ConsultDepartmentAdapter(getApplicationContext(), 0, mListLeft);
		mDepartNameListView.setAdapter(mAdapterLeft);
		mAdapterRight = new SimpleAdapter(getApplicationContext(), mListRight, R.layout.list_item_knowledge_left, new String[] { "subName", "subId" },
				new int[] { R.id.tv_name, R.id.tv_id });
		mDepartDataListView.setAdapter(mAdapterRight);
		// Read here because onCreateTitleBar, which runs after initView, uses it as the title.
		mName = getIntent().getStringExtra("name");

		// Started from initView, so the request is already under way before the title bar and
		// click handlers are set up.
		getData();
	}

	@Override
	protected void onCreateTitleBar() {
		titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setTitle(mName);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {
				Intent intent = new Intent(ConsultDepartment.this, KnowledgeBaseSearch.class);
				startActivity(intent);
			}

			@Override
			public void leftButtonOnClick() {
				ConsultDepartment.this.finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mDepartNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// listView背景颜色处理的方法
				setLeftBackground(position);

				// Must come after setLeftBackground: doLeftBackground reads currentPosition to
				// clear the previously highlighted row, so updating it first would clear the new
				// row instead.
				ConsultDepartmentAdapter.currentPosition = position;
				showUnClickableProcessDialog(ConsultDepartment.this);
				// A one-shot Handler closes the loading dialog and swaps the right pane 500 ms
				// later; the message code 1 is never inspected.
				new Handler(new Handler.Callback() {
					public boolean handleMessage(Message msg) {
						closeProcessDialog();
						// mapList stays empty until getData succeeds, and is null if the service
						// returned null, so a tap before then only closes the dialog.
						if (null == mapList || mapList.isEmpty())
							return false;
						// position indexes mapList directly because selection built the left list
						// in the same order.
						List<Map<String, String>> rightList = (List<Map<String, String>>) mapList.get(position).get("subList");
						mListRight.clear();
						mListRight.addAll(rightList);
						mAdapterRight.notifyDataSetChanged();
						return false;
					}
				}).sendEmptyMessageDelayed(1, 500);

			}
		});

		mDepartDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				String id1 = tv_id.getText().toString();
				String name = tv_name.getText().toString();
			}
		});
	}

	private void getData() {
		showUnClickableProcessDialog(this);
		mService.getConsultDepartment(new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> list = (List<Map<String, Object>>) resultList;
				// Stored before the empty check, so a null or empty result is kept as is and the
				// left pane is left untouched.
				mapList = list;
				if (null == list || list.isEmpty())
					return;
				selection(list);
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				// The error is shown as a toast only when handleUnLogin returns false.
				if (!LoginUnuseHandle.handleUnLogin(ConsultDepartment.this, error)) {
					showShortToast(error);
				}
			}
		});
	}

	private void selection(List<Map<String, Object>> list) {
		if (null != list) {
			mListLeft.clear();
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> m = list.get(i);
				String s = (String) m.get("departName");
				Map<String, String> map = new HashMap<String, String>();
				map.put("departName", s);
				mListLeft.add(map);

				// Only the first department's subList seeds the right pane, matching the default
				// selection of row 0.
				if (i == 0) {
					List<Map<String, String>> rightList = (List<Map<String, String>>) m.get("subList");
					mListRight.clear();
					mListRight.addAll(rightList);
					mAdapterRight.notifyDataSetChanged();
				}
			}
			mAdapterLeft.notifyDataSetChanged();
			// Deferred with post so that the highlight is applied after the list has laid out its
			// new rows; before then getChildAt returns null and the highlight would be skipped.
			mDepartNameListView.post(new Runnable() {

				@Override
				public void run() {
					// Reset to 0 so the clearing step inside setLeftBackground targets row 0 as
					// well, and the same row is cleared and then marked.
					ConsultDepartmentAdapter.currentPosition = 0;
					setLeftBackground(0);
				}
			});
		}

	}

	/**
	 * Clears the old highlight, then marks the row at position with a grey background, a visible
	 * arrow and a 30 px slide. getChildAt counts visible children only, so the first visible
	 * position is taken off the data index.
	 */
	private void setLeftBackground(final int position) {
		// listView背景颜色以及图片处理的方法
		doLeftBackground();
		// Example: position 7 with first visible position 5 maps to child 2; a row scrolled out of
		// view gives null and nothing is drawn.
		View view = mDepartNameListView.getChildAt(position - mDepartNameListView.getFirstVisiblePosition());
		if (view != null) {
			view.setBackgroundDrawable(getResources().getDrawable(R.color.grey));
			ImageView ivLeft = (ImageView) view.findViewById(R.id.iv_left);
			ivLeft.setVisibility(View.VISIBLE);
			TextView tvLeft = (TextView) view.findViewById(R.id.tv_name);

			// 创建滑动的的动画效果
			TranslateAnimation animation = new TranslateAnimation(0, 30, 0, 0);
			animation.setDuration(1000);
			// fillAfter keeps the label at its end offset once the animation finishes, instead of
			// snapping back.
			animation.setFillAfter(true);
			tvLeft.setAnimation(animation);
		}
	}

	private void doLeftBackground() {
		// Uses currentPosition as the last highlighted row; the animation is set to move its label
		// from 30 px to -30 px over one second.
		View view = mDepartNameListView.getChildAt(ConsultDepartmentAdapter.currentPosition
				- mDepartNameListView.getFirstVisiblePosition());
		if (view != null) {
			view.setBackgroundDrawable(getResources().getDrawable(R.color.white));
			ImageView ivLeft = (ImageView) view.findViewById(R.id.iv_left);
			ivLeft.setVisibility(View.INVISIBLE);
			TextView tvLeft = (TextView) view.findViewById(R.id.tv_name);

			// 创建滑动的的动画效果
			TranslateAnimation animation = new TranslateAnimation(30, -30, 0, 0);
			animation.setDuration(1000);
			animation.setFillAfter(true);
			tvLeft.setAnimation(animation);
		}
	}

}
