/*
 * Shows news in a pull-to-refresh, load-more list. Refresh resets to page 1 and load-more advances
 * the page; both call getData, whose reply replaces or extends the maps bound to the adapter. A
 * tap opens the story's page in ActWebview by its newsId.
 */
package com.ixtalix.wjhealthy.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActWebview;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.model.MNews;
import com.ixtalix.wjhealthy.service.DiscoverService;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *	健康资讯列表
 */
public class NewsList extends BaseActivity {

	private AutoListView mListView;
	private SimpleAdapter mAdapter;
	private List<Map<String, String>> mList;
	private DiscoverService mService;
	/** The page to fetch next, 1-based; page 1 replaces the list. */
	private int mPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discover_news_list);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		// The first fetch loads page 1 as soon as the screen is built.
		getData();
	}

	@Override
	protected void initView() {
		mService = new DiscoverService();
		mListView = (AutoListView) findViewById(R.id.lv_news);
		mList = new ArrayList<Map<String, String>>();
		mAdapter = new SimpleAdapter(getApplicationContext(), mList, R.layout.list_item_news,
				new String[] { "title", "writeTime" }, new int[] { R.id.tv_news_title, R.id.tv_news_time });
		mListView.setAdapter(mAdapter);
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
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh goes back to page 1, which onSuccess treats as a fresh list.
				mPage = 1;
				getData();
			}
		});
		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// The page is advanced before fetching, so getData asks for the next one.
				mPage++;
				getData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition skips the list's header row.
				Object item = parent.getItemAtPosition(position);
				// Any position that yields no map opens nothing.
				if (item instanceof Map) {
					String newsId = ((Map<String, String>) item).get("newsId");
					Intent intent = new Intent(NewsList.this, ActWebview.class);
					intent.putExtra("title", "热门资讯");
					intent.putExtra("url", "http://203.0.113.10:8082/healthy/news/html_getNewsContentByIdHtml.action?newsId="
							+ newsId);
					startActivity(intent);
				}
			}
		});
	}

	private void getData() {
		// A new listener is set for each fetch, and it handles both refresh and load replies.
		mService.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				mListView.onRefreshComplete();
				// Both completions are signalled, since the reply does not tell which gesture
				// started it.
				mListView.onLoadComplete();
				if (mPage == 1) {
					// Page 1 starts over: a refresh after three pages of 10 drops all 30 rows
					// first.
					mList.clear();
				}
				List<MNews> news = (List<MNews>) resultList;
				for (MNews n : news) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("newsId", n.newsId);
					map.put("title", n.title);
					map.put("writeTime", n.writeTime);
					mList.add(map);
				}
				mAdapter.notifyDataSetChanged();
				// Gets this page's count, not the list total, e.g. 10 for a full page or 4 for the
				// last.
				mListView.setResultSize(news.size());
			}

			@Override
			public void onError(String error) {
				mListView.onRefreshComplete();
				mListView.onLoadComplete();
				showShortToast(error);
			}
		});
		mService.getAllNews(mPage, 10);
	}
}
