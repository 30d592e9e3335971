/*
 * Shows a fixed list of hospitals and opens ActNavigation for the tapped one. getData fills the
 * list before the adapter is built. The click handler reads the id and name back from the row's
 * text views. The destination name is always sent, but coordinates are sent only for id "0".
 */
package com.ixtalix.wjhealthy.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.common.ActNavigation;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表形式显示医院信息
 */
public class GuideHospitalList extends BaseActivity{
	
	private SimpleAdapter mAdapter;
	private List<Map<String,String>> mList;
	private ListView mListView;
	private TopBar titleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discover_hospital_guide);
		initView();
		onCreateTitleBar();
		initEvents();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.list_view);
		mList = new ArrayList<Map<String,String>>();
		// The rows are added before the adapter is created, so they appear without calling
		// notifyDataSetChanged.
		getData();
		mAdapter = new SimpleAdapter(getApplicationContext(), mList, R.layout.list_item_simple,new String[]{"id","name"},new int[]{R.id.item_id,R.id.item_name});
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onCreateTitleBar() {
		titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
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
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The id and name come from the row views, not from mList. This relies on the
				// layout binding "id" to item_id and "name" to item_name.
				TextView tvId = (TextView) view.findViewById(R.id.item_id);
				String idStr = tvId.getText().toString();
				
				TextView tvName = (TextView) view.findViewById(R.id.item_name);
				String name = tvName.getText().toString();
				
				Intent intent = new Intent(GuideHospitalList.this,ActNavigation.class);
				// Only id "0" gets a latitude and longitude. A row with any other id would send
				// only desName.
				if ("0".equals(idStr)){
					intent.putExtra("desLatitude", 30.644199);
					intent.putExtra("desLongitude", 104.076383);
				}
				intent.putExtra("desName", name);
				startActivity(intent);
			}
			
		});
		
	}
	
	/**
	 * Builds the single hard-coded entry. Its id "0" is the value the click handler checks for
	 * coordinates.
	 */
	private void getData(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("id", "0");
		map.put("name", "示例诊所");
		mList.add(map);
	}
	
}
