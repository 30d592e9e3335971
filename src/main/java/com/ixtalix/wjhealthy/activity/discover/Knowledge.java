/*
 * A two-pane knowledge browser for the type and title passed in the intent. getData fetches all
 * groups for the type once and keeps them in mapList. Each group map holds a "belong" name and a
 * "data" list of item rows. selection fills the left pane with group names and the right pane with
 * the first group's items. Tapping a group shows a blocking dialog, and after 500 ms copies that
 * group's items from mapList into the right pane. Tapping an item opens its detail page in
 * ActWebview, using the item id and the current type.
 */
package com.ixtalix.wjhealthy.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActWebview;
import com.ixtalix.wjhealthy.adapter.KnowledgeLeftAdapter;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.service.DiscoverService;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *	健康知识库
 */
public class Knowledge extends BaseActivity{

	/**
	 * Comes from the intent. It is used for the fetch and again in each detail URL.
	 */
	private String mCurrentType;
	private String mName;
	private ListView mDepartNameListView;
	private ListView mDepartDataListView;
	private KnowledgeLeftAdapter mAdapterLeft;  //左侧知识库
	private SimpleAdapter mAdapterRight;
	private List<Map<String,String>> mListLeft;
	private List<Map<String,String>> mListRight;
	/**
	 * The whole response is kept, so tapping a group fills the right pane from memory without a
	 * new request.
	 */
	private List<Map<String,Object>> mapList;
	private DiscoverService mService;
	private TopBar titleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discover_knowledge);
		// initView runs before onCreateTitleBar because it reads mName from the intent, and the
		// title bar shows that name.
		initView();
		onCreateTitleBar();
		initEvents();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		mService = new DiscoverService();
		mListLeft = new ArrayList<Map<String,String>>();
		mListRight = new ArrayList<Map<String,String>>();
		mapList = new ArrayList<Map<String,Object>>();
		mDepartDataListView = (ListView) findViewById(R.id.lv_depart_data);
		mDepartNameListView = (ListView) findViewById(R.id.lv_depart_name);
		
		mAdapterLeft = new KnowledgeLeftAdapter(mListLeft);
		mDepartNameListView.setAdapter(mAdapterLeft);
		
		// The right pane binds "name" and "id" to tv_name and tv_id, and the item click handler
		// reads both back.
		mAdapterRight = new SimpleAdapter(getApplicationContext(), mListRight,R.layout.list_item_knowledge_left,new String[]{"name","id"},new int[]{R.id.tv_name,R.id.tv_id});
		mDepartDataListView.setAdapter(mAdapterRight);
		
		Intent intent = getIntent();
		mCurrentType = intent.getStringExtra("type");
		mName = intent.getStringExtra("name");	
		// The fetch starts as soon as the views and adapters exist. Its callback fills lists that
		// the adapters already hold.
		getData(mCurrentType);
	}
	
	@Override
	protected void onCreateTitleBar() {
		titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setTitle(mName);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				Intent intent = new Intent(Knowledge.this,KnowledgeBaseSearch.class);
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
		mDepartNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The tapped position goes to the left adapter, and the left list is redrawn at
				// once, before the right pane changes.
				mAdapterLeft.setCurrent(position);
				mAdapterLeft.notifyDataSetChanged();
				showUnClickableProcessDialog(Knowledge.this);
				// The Handler is created on the UI thread, so its callback runs there too. The
				// dialog stays up until the delayed message arrives.
				Handler handler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						closeProcessDialog();					
						// If the fetch has not returned yet, or returned nothing, only the dialog
						// is closed. Otherwise the position indexes mapList directly, because
						// selection built the left rows in mapList order.
						if(mapList != null && !mapList.isEmpty()){
							// For example, tapping the third group reads
							// mapList.get(2).get("data") and copies it into the list the right
							// adapter holds.
							List<Map<String, String>> rightList = (List<Map<String, String>>) mapList.get(position).get("data");
							mListRight.clear();
							mListRight.addAll(rightList);
							mAdapterRight.notifyDataSetChanged();
						}
						return false;
					}
				});
				handler.sendEmptyMessageDelayed(1, 500);
			}
		});
		
		mDepartDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				String tvid = tv_id.getText().toString();
				String tvname = tv_name.getText().toString();
				// The detail address combines the tapped item's id with the type this screen was
				// opened with.
				String url = "http://203.0.113.10:8082/healthy/knowledge/html_getKnowledgeDetailHtml.action?id="+tvid+"&type="+mCurrentType;
				Intent intent = new Intent(Knowledge.this, ActWebview.class);
				intent.putExtra("url", url);
				intent.putExtra("title", tvname);
				startActivity(intent);
			}
		});
	}
	
	private void getData(String type){
		showUnClickableProcessDialog(this);
		mService.getKnowledgeByType(type, new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();	
				// mapList is replaced by the response. A null or empty result leaves both panes as
				// they were.
				mapList = (List<Map<String, Object>>) resultList;
				if (mapList != null && !mapList.isEmpty()) {
					selection(mapList);
				}
			}
			@Override
			public void onError(String error) {
				closeProcessDialog();	
				showShortToast(error);
			}
		});
	}
	
	private void selection(List<Map<String, Object>> list){
		if (null != list) {
			mListLeft.clear();
			// Each group adds one left row holding only its "belong" name. The first group, at
			// index 0, also fills the right pane, so a group's items are visible before any tap.
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> m = list.get(i);
				String s = (String) m.get("belong");
				Map<String, String> map = new HashMap<String, String>();
				map.put("belong", s);
				mListLeft.add(map);
				if (i == 0) {
					List<Map<String, String>> rightList = (List<Map<String, String>>) m.get("data");
					mListRight.clear();
					mListRight.addAll(rightList);
					mAdapterRight.notifyDataSetChanged();
				}
			}
			// The left adapter is refreshed once, after all groups have been added.
			mAdapterLeft.notifyDataSetChanged();
		}
	}

	
}
