/*
 * Lists the user's feedback entries in a pull-to-refresh, load-more list. The title bar's right
 * button opens the Suggestion form, and tapping a row opens SuggestDetail. mPage is shared state:
 * refresh and onResume reset it to 1, load-more raises it, and getData uses it both to request a
 * page and to decide whether the callback replaces mList or appends to it. The id and status text
 * read back from the tapped row's view are what get passed to the detail screen.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.adapter.SuggestionAdapter;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见与建议
 * 
 * 
 */
public class SuggestList extends BaseActivity {
	/**
	 * Backing list shared with the adapter; getData changes it in place and then notifies the
	 * adapter.
	 */
	private List<Object> mList;
	private SuggestionAdapter<Object> mAdapter;
	private AutoListView mListView;
	private UserService mService;
	private int mPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion_list);
		initView();
		onCreateTitleBar();
		initEvents();
		getData();
	}

	@Override
	protected void initView() {
		mListView = (AutoListView) findViewById(R.id.listView);
		mList = new ArrayList<Object>();
		mListView = (AutoListView) findViewById(R.id.listView);
		mAdapter = new SuggestionAdapter<Object>(
				getApplicationContext(), mList);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting to page 1 makes the callback clear and reload from the start, so an entry
		// submitted in the form appears on return.
		mPage = 1;
		getData();
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				Intent intent = new Intent(SuggestList.this,Suggestion.class);
				startActivity(intent);
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPage = 1;
				getData();
			}
		});
		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Load-more increments the page before fetching. A failed request rolls it back,
				// so the next load asks for the same page again.
				mPage ++;
				getData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到意见详情页面
				TextView tvId = (TextView) view.findViewById(R.id.item_id);
				if(tvId != null){
					String idStr = tvId.getText().toString();
					Intent intent = new Intent(SuggestList.this,SuggestDetail.class);
					intent.putExtra("id", idStr);
					TextView tvStatus = (TextView) view.findViewById(R.id.item_status);
					String status = tvStatus.getText().toString();
					// The detail screen gets isDeal false only when the row's status reads exactly
					// "未回复"; any other status, including an empty one, passes true.
					if("未回复".equals(status)){
						intent.putExtra("isDeal", false);
					}else{
						intent.putExtra("isDeal", true);
					}
					startActivity(intent);
				}
			}
		});
	}
	
	private void getData(){
		if(mService == null){
			mService = new UserService();
		}
		mService.getSuggestionList(mPage, new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				// Page 1 replaces the list and later pages append to it. For example, a refresh
				// while on page 3 sets mPage to 1, so the old rows are cleared before the new ones
				// are added.
				if(mPage == 1){
					mList.clear();
				}
				List<Object> list = (List<Object>)resultList;
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// Passes the size of this page only, not the total number of rows held in mList.
				mListView.setResultSize(list.size());
			}
			@Override
			public void onError(String error) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				if (mPage > 1) {
					mPage--;
				}
				// Login errors go to handleUnLogin, and only the remaining errors are shown as a
				// toast.
				if(!LoginUnuseHandle.handleUnLogin(SuggestList.this, error)){
					showShortToast(error);
				}
			}
		});
	}
}
