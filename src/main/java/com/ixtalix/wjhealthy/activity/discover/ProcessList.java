/*
 * Shows a list of medical-examination processes fetched through DiscoverService and opens the
 * chosen one's page in ActWebview. onCreate sets the layout, then initView builds the list and
 * starts the fetch, onCreateTitleBar wires the back button, and initEvents wires row clicks. The
 * fetched maps fill mList, which the SimpleAdapter binds by their "id" and "name" keys.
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
import com.ixtalix.wjhealthy.activity.ActWebview;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.service.DiscoverService;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProcessList extends BaseActivity {

	private TopBar titleBar;
	private ListView mListView;
	/**
	 * Backing list shared by the adapter and the fetch callback; the callback replaces its
	 * contents in place, so the adapter keeps pointing at the same list.
	 */
	private List<Map<String, String>> mList;
	private SimpleAdapter mAdapter;
	private DiscoverService mService;
	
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
		mList = new ArrayList<Map<String, String>>();
		getData();
		// Each row binds map key "id" to item_id and key "name" to item_name.
		mAdapter = new SimpleAdapter(this.getApplicationContext(), mList, R.layout.list_item_simple, new String[]{"id", "name"}, new int[]{R.id.item_id,R.id.item_name});
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onCreateTitleBar() {
		titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setTitle("体检流程");
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			
			@Override
			public void rightButtonOnClick() {
				
			}
			
			@Override
			public void leftButtonOnClick() {
				ProcessList.this.finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The page id and title are read back from the clicked row's TextViews, not from
				// mList, so they are whatever text the adapter bound for that row.
				TextView tvId = (TextView) view.findViewById(R.id.item_id);
				String idStr = tvId.getText().toString();
				TextView tv = (TextView) view.findViewById(R.id.item_name);
				String name = tv.getText().toString();
				Intent intent = new Intent(ProcessList.this, ActWebview.class);
				intent.putExtra("title",name);
				// The row id is appended as the id query parameter of the page URL.
				intent.putExtra("url", "http://203.0.113.10:8082/healthy/medicalProcess/html_getMedicalProcessHtml.action?id=" + idStr);
				startActivity(intent);
			}
		});
	}

	/**
	 * @方法说明：获取体检流程信息
	 * @方法名称：getData()
	 * @return void
	 */
	private void getData(){
		// The service is created on first use and reused on later calls.
		if(mService == null){
			mService = new DiscoverService();
		}
		// This dialog blocks touches until one of the callbacks below closes it.
		showUnClickableProcessDialog(this);
		mService.getAllMedicalProcess(new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				closeProcessDialog();
				List<Map<String, String>> list = (List<Map<String, String>>) result;
				// Clearing and refilling in place, then notifying, makes the adapter redraw with
				// the new rows.
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(String errorMessage) {
				closeProcessDialog();
				// On error the current list stays as it was and only the message is shown.
				showShortToast(errorMessage);
			}
		});
	}
	
}
