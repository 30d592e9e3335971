/*
 * Lists examination packages from DiscoverService and switches between a personal and a team list
 * with two tab-style buttons. It starts on the personal list. setData sets a new result callback,
 * shows the progress bar and requests packages of the given type. On success the rows are replaced
 * in place and the adapter is refreshed. Tapping a row reads the package id from the row's id text
 * view and opens ActWebview with a detail URL and a fixed title.
 */
package com.ixtalix.wjhealthy.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActWebview;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.service.DiscoverService;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *	体检套餐
 */
public class ExaminationPackage extends BaseActivity{
	
	/**
	 * Type codes passed to DiscoverService.getMedicalType; personal is loaded first in onCreate.
	 */
	public static final int PESONAL_TYPE = 0;
	public static final int TEAM_TYPE = 1;
	private SimpleAdapter mAdapter;
	private AutoListView mListView;
	private List<Map<String,String>> mList;
	private DiscoverService mService;
	private Button mBtnTeam,mBtnPersonal;
	/**
	 * The tapped package id is appended straight after the trailing "=" to make the detail page
	 * address.
	 */
	private static String url_detail = "http://203.0.113.10:8082/healthy/medicalPackage/html_getMedicalPackageInfoHtml.action?medicalPackageId=";
	private static String title_detail = "套餐详情";
	private ProgressBar mProgressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discover_examination_package_list);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		setData(PESONAL_TYPE);
	}

	@Override
	protected void initView() {
		mService = new DiscoverService();
		mList = new ArrayList<Map<String,String>>();
		mListView = (AutoListView) findViewById(R.id.package_list_view);
		// Loading and refreshing are off because each type is fetched as one complete list, not in
		// pages.
		mListView.setLoadEnable(false);
		mListView.setRefreshEnable(false);
		// SimpleAdapter matches keys to views by position. medicalPackageId fills
		// tv_medicalPackageId, which the item click handler reads back.
		mAdapter = new SimpleAdapter(getApplicationContext(), mList, 
				R.layout.list_item_examination_package, 
				new String[]{"comboName","comboPriceTotalFemale","comboPriceTotalMale","medicalPackageId"},
				new int[]{R.id.tv_comboName,R.id.tv_comboPriceTotalFemale,R.id.tv_comboPriceTotalMale,R.id.tv_medicalPackageId});
		mListView.setAdapter(mAdapter);
		
		mBtnTeam = (Button) findViewById(R.id.btn_team);
		mBtnPersonal = (Button) findViewById(R.id.btn_personal);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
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
		mBtnPersonal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pressed drawable and blue text mark the selected button, and the other
				// button gets the plain drawable and white text. The team handler mirrors this.
				mBtnPersonal.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_left_p));
				mBtnPersonal.setTextColor(getResources().getColor(R.color.btn_blue));
				mBtnTeam.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_right));
				mBtnTeam.setTextColor(getResources().getColor(R.color.white));
				setData(PESONAL_TYPE);
			}
		});
		
		mBtnTeam.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBtnPersonal.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_left));
				mBtnPersonal.setTextColor(getResources().getColor(R.color.white));
				mBtnTeam.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_right_p));
				mBtnTeam.setTextColor(getResources().getColor(R.color.btn_blue));
				setData(TEAM_TYPE);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				Intent i = new Intent(ExaminationPackage.this, ActWebview.class);
				TextView idtv = (TextView) view.findViewById(R.id.tv_medicalPackageId);
				// The detail page opens only when the row has an id view with text. Otherwise the
				// tap is ignored.
				if (null != idtv && idtv.getText() != null){
					String idstr = idtv.getText().toString();
					i.putExtra("url", url_detail + idstr);
					i.putExtra("title", title_detail);
					startActivity(i);
				}
			}
		});
	}
	
	private void setData(int type){
		// The callback is set before the request is sent, so this type's response lands in this
		// handler.
		mService.setResultListener(new OnResultListener(){
			@Override
			public void onSuccess(Object resultList) {
				endProgress(mProgressBar);
				List<Map<String,String>> mapList = (List<Map<String,String>>) resultList;
				// The rows are cleared and refilled instead of replaced, because the adapter holds
				// this exact list instance. A new list would leave the adapter showing the old
				// rows.
				mList.clear();
				mList.addAll(mapList);
				mAdapter.notifyDataSetChanged();
			}
			@Override
			public void onError(String error) {
				endProgress(mProgressBar);
				showShortToast(error);
			}
			
			
		});
		// The progress bar is stopped in both onSuccess and onError, so it is never left spinning
		// after a response.
		startProgress(mProgressBar);
		mService.getMedicalType(type);
	}
}
