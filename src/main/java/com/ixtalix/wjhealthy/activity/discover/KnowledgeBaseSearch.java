/*
 * Runs a knowledge search screen over one shared list: showHistory fills it from the local keyword
 * store, and search fills it from DiscoverService's reply. A tap records the entry locally, then
 * opens its detail page in ActWebview. The list title and the clear link show which content is on
 * screen.
 */
package com.ixtalix.wjhealthy.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActWebview;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.service.DiscoverService;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.sqlite.RecordSearchKeywordHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *	知识库搜索: the list shows the history of opened entries until a search is made, then the
 *	results; an entry opened from either is added to the history.
 */
public class KnowledgeBaseSearch extends BaseActivity {

	private EditText mEtKeyword;
	private TextView mTvListTitle;
	private TextView mTvClear;
	private ListView mListView;
	private SimpleAdapter mAdapter;
	private List<Map<String, String>> mList;
	private DiscoverService mService;
	private RecordSearchKeywordHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discover_knowledge_search);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		showHistory();
	}

	@Override
	protected void initView() {
		mService = new DiscoverService();
		mHelper = new RecordSearchKeywordHelper(getApplicationContext());
		mEtKeyword = (EditText) findViewById(R.id.et_keyword);
		mTvListTitle = (TextView) findViewById(R.id.tv_list_title);
		mTvClear = (TextView) findViewById(R.id.tv_clear);
		mListView = (ListView) findViewById(R.id.lv_search);
		mList = new ArrayList<Map<String, String>>();
		// Only id and name are bound to the row, but each map must also carry "type", which the
		// tap reads for the history and the detail address.
		mAdapter = new SimpleAdapter(getApplicationContext(), mList, R.layout.list_item_simple,
				new String[] { "id", "name" }, new int[] { R.id.item_id, R.id.item_name });
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				search();
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mEtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action searches; other actions are left to the
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		mTvClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHelper.clear();
				// Reloads from the now empty store, which hides the clear link.
				showHistory();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> map = mList.get(position);
				// Recorded before opening, so the entry is in the history even if the detail page
				// never loads.
				mHelper.insert(map.get("id"), map.get("name"), map.get("type"));
				// For id 12 and type 3, the address ends in ?id=12&type=3.
				String url = "http://203.0.113.10:8082/healthy/knowledge/html_getKnowledgeDetailHtml.action?id="
						+ map.get("id") + "&type=" + map.get("type");
				Intent intent = new Intent(KnowledgeBaseSearch.this, ActWebview.class);
				intent.putExtra("url", url);
				intent.putExtra("title", map.get("name"));
				startActivity(intent);
			}
		});
	}

	private void showHistory() {
		// The same list backs the adapter, so it is cleared and refilled in place rather than
		// replaced.
		mList.clear();
		mList.addAll(mHelper.queryAll());
		mAdapter.notifyDataSetChanged();
		mTvListTitle.setText("搜索历史");
		// The clear link shows only when there is history to clear.
		mTvClear.setVisibility(mList.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void search() {
		String keyword = mEtKeyword.getText().toString().trim();
		// Blank or spaces-only input is refused after trim, without calling the service.
		if ("".equals(keyword)) {
			showShortToast("请输入搜索内容");
			return;
		}
		showUnClickableProcessDialog(this);
		// The listener is set again on each search, so each search replaces the previous one.
		mService.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				mList.clear();
				// The reply is taken as a list of maps with the same keys as the history.
				mList.addAll((List<Map<String, String>>) resultList);
				mAdapter.notifyDataSetChanged();
				mTvListTitle.setText("搜索结果");
				// Results cannot be cleared, so the link is hidden.
				mTvClear.setVisibility(View.GONE);
				if (mList.isEmpty()) {
					showShortToast("没有找到相关内容");
				}
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
		mService.searchKnowledge(keyword);
	}
}
