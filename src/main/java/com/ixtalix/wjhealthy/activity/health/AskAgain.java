/*
 * Lets the user add a follow-up message, with optional groups of typed and described pictures, to
 * an existing consultation. The add button inflates one editing panel into mLlPicDetail. Pictures
 * from the camera or the gallery screen go into the static list NativeImageLoader.mSelectList,
 * which the panel's grid shows. Confirming uploads that list, swaps the panel for a finished row
 * and stores the row's JSON in picJson. The title bar's right button then sends the typed text
 * plus every group's file paths. Only one panel can be open at a time, and the static list is
 * cleared on delete, after an upload and in onDestroy.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.common.Filter;
import com.ixtalix.wjhealthy.activity.common.Filter.OnResultBackListener;
import com.ixtalix.wjhealthy.adapter.AskDetailAdapter;
import com.ixtalix.wjhealthy.common.comment.ImageGroup;
import com.ixtalix.wjhealthy.common.comment.ShowPrimaryImages;
import com.ixtalix.wjhealthy.common.comment.adapter.SelectedAdapter;
import com.ixtalix.wjhealthy.common.comment.other.NativeImageLoader;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.BasePopupWindow;
import com.ixtalix.wjhealthy.commontools.ui.NoScrollGridView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.ui.TopBar.ButtonClickListener;
import com.ixtalix.wjhealthy.commontools.utils.DirectoryUtil;
import com.ixtalix.wjhealthy.model.MDepartment;
import com.ixtalix.wjhealthy.model.MDepartmentSub;
import com.ixtalix.wjhealthy.model.MDisease;
import com.ixtalix.wjhealthy.model.MSimpleModel;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskAgain extends BaseActivity {
	/**
	 * Request codes that onActivityResult uses to tell a camera capture apart from a return of the
	 * image viewer or gallery screen.
	 */
	private final static int RESULT_take_pic = 0x111;
	private final static int REQ_VIEW_IMAGE = 0x110;
	private LayoutInflater mInflater;
	private LinearLayout mLlPicDetail;
	private Button mBtnAdd;
	/**
	 * True while an editing panel is open; addingPic refuses a second one until delete or a
	 * successful upload resets it.
	 */
	private boolean isAdding;
	/**
	 * The open editing panel; the type, type id and introduction fields are read from it when a
	 * row is finished.
	 */
	private View mCurrentAddingView;
	private SelectedAdapter mGrideAdapter;
	private BasePopupWindow pWindowPicSelect;
	private EditText mEtContent;
	private TextView tvType;
	private TextView tvTypeId;
	private HealthyService mService;
	private Filter filter;
	/**
	 * Cached picture types; the service is asked again only when this is null or empty.
	 */
	private List<Object> mPicTypeList;
	/**
	 * One JSON record per finished row, in the order rows were added; addConsultRecord reads the
	 * "path" arrays from it.
	 */
	private List<JSONObject>picJson;
	private String mConsultId;
	/**
	 * Temp file handed to the camera; it is kept in the saved instance state so the capture result
	 * can still find it if the activity is recreated.
	 */
	private String picPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_ask_again);
		initView();
		onCreateTitleBar();
		initEvents();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mEtContent = (EditText)findViewById(R.id.content);
		mBtnAdd = (Button)findViewById(R.id.btn_add);
		mLlPicDetail = (LinearLayout)findViewById(R.id.ll_pic_detail);
		mService = new HealthyService();
		filter = new Filter(this);
		mInflater = LayoutInflater.from(getApplicationContext());
		picJson = new ArrayList<JSONObject>();
		mConsultId = getIntent().getStringExtra("consultId");
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				addConsultRecord();
			}
			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mBtnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addingPic();
			}
		});
	}
	
	/**
	 * Builds the editing panel and wires its grid, OK, delete and type controls; the handlers read
	 * the fields as they stand when clicked, so they always act on the latest panel.
	 */
	private void addingPic(){
		if(isAdding){
			showShortToast("请完成添加");
			return;
		}else{
			mCurrentAddingView = mInflater.inflate(R.layout.healthy_ask_view, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			mLlPicDetail.addView(mCurrentAddingView, params);
			isAdding = true;
			final NoScrollGridView grideView = (NoScrollGridView)mCurrentAddingView.findViewById(R.id.grid_view);
			// The adapter is backed by the static selection list, so list changes appear only
			// after notifyDataSetChanged.
			mGrideAdapter = new SelectedAdapter(this, NativeImageLoader.mSelectList, grideView);
			grideView.setAdapter(mGrideAdapter);
			grideView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A tap at the position equal to the list size opens the source menu, e.g.
					// with two images chosen position 2 opens the menu while 0 or 1 opens the
					// viewer at that image.
					if(position == NativeImageLoader.mSelectList.size()) {
						InputMethodManager imm = (InputMethodManager) getSystemService(AskAgain.this.INPUT_METHOD_SERVICE);  
						imm.hideSoftInputFromWindow(AskAgain.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						// The popup and its menu are built once on first use and reused after
						// that.
						if(pWindowPicSelect!=null){
							pWindowPicSelect.showAtLocation(grideView,
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}else{
							LayoutInflater inflater = (LayoutInflater) getApplicationContext()
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View pView = inflater.inflate(
									R.layout.common_pic_choose_bottom, null);
							pWindowPicSelect = new BasePopupWindow(AskAgain.this, pView,
									R.style.AnimBottom, LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							pWindowPicSelect.showAtLocation(grideView,
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							ListView lvSort = (ListView) pView
									.findViewById(R.id.bottom);
							initFilterSelect(lvSort);
						}
						
					}else{
						Intent i = new Intent(AskAgain.this, ShowPrimaryImages.class);
						i.putStringArrayListExtra("selectedImgsPath", NativeImageLoader.mSelectList);
						i.putExtra("currentPosition", position);
						startActivityForResult(i, REQ_VIEW_IMAGE);
					}
				}
			});
			Button btnOk = (Button)mCurrentAddingView.findViewById(R.id.btn_ok);
			btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String type = tvType.getText().toString();
					// Checks that images are chosen before checking the type, so an empty panel
					// always gets the image prompt first.
					if(NativeImageLoader.mSelectList.isEmpty()){
						showShortToast("请选择图片");
						return;
					}else if(type.equals("")){
						showShortToast("请填写图片类型");
						return;
					}
					uploadPic();
				}
			});
			TextView tvDelete = (TextView)mCurrentAddingView.findViewById(R.id.delete);
			tvDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deleting the panel also discards the chosen images, so the next panel starts
					// empty.
					isAdding = false;
					mLlPicDetail.removeView(mCurrentAddingView);
					NativeImageLoader.mSelectList.clear();
				}
			});
			// tvType and tvTypeId are reassigned for each new panel; the uploaded row's title and
			// id come from them.
			tvType = (TextView)mCurrentAddingView.findViewById(R.id.type);
			tvType.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dissSoft(mEtContent);
					EditText tvIntroduction = (EditText) mCurrentAddingView
							.findViewById(R.id.introduction);
					dissSoft(tvIntroduction);
					getPicTypeInfo();
				}
			});
			tvTypeId = (TextView)mCurrentAddingView.findViewById(R.id.tv_type_id);
		}
	}
	
	/**
	 * Fills the source menu from getPicSelect and acts on the hidden id column: 0 for camera, 1
	 * for gallery, 2 to close.
	 */
	private void initFilterSelect(ListView lvSort) {
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
				getPicSelect(), R.layout.list_view_item_center, new String[] {
						"picChoose", "picChooseId" }, new int[] {
						R.id.item_name, R.id.item_id });
		lvSort.setAdapter(adapter);
		lvSort.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv_name = (TextView) view.findViewById(R.id.item_name);
				TextView tv_id = (TextView) view.findViewById(R.id.item_id);
				// Stays 0, meaning camera, when the row has no name view.
				int picSelect = 0;
				if (tv_name != null) {
					picSelect = Integer.parseInt(tv_id.getText().toString());
				}
				if (picSelect == 0) {
					try{
						Intent takePictureIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);					
						// The camera starts only if some app handles the capture intent and the
						// temp file was created; picPath is set before launch for
						// onActivityResult.
						if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
							File photoFile = null;
							try {
								photoFile = createImageFile();
								picPath = photoFile.getAbsolutePath();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
							if (photoFile != null) {
								takePictureIntent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(photoFile));
								startActivityForResult(takePictureIntent, RESULT_take_pic);
							}
						}
					}catch (Exception e) {
					}
					// The popup is dismissed even when the camera could not start, since every
					// exception above is caught.
					pWindowPicSelect.dismiss();
				}else if(picSelect == 1){
					// Sets NativeImageLoader.allPicNum to 4 before the gallery screen opens; that
					// screen returns under REQ_VIEW_IMAGE just like the viewer.
					NativeImageLoader.allPicNum=4;
					Intent i = new Intent(AskAgain.this, ImageGroup.class);
					startActivityForResult(i, REQ_VIEW_IMAGE);	
					pWindowPicSelect.dismiss();
				}else if (picSelect == 2) {
					pWindowPicSelect.dismiss();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Viewer and gallery results only refresh the grid from the static list, and only when the
		// result is OK.
		if(resultCode==Activity.RESULT_OK&&requestCode==REQ_VIEW_IMAGE){
			Log.e("zhy", requestCode+"");
			mGrideAdapter.notifyDataSetChanged();
		}else if(requestCode == RESULT_take_pic){
			if(picPath==null){
				showLongToast("拍照失败请选择图片上传");
			}else{
				File file = new File(picPath);
				Long size = file.length();
				if(size <= 0){
					if(file.exists())
						file.delete();
				}else{
					NativeImageLoader.mSelectList.add(picPath);
					mGrideAdapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A blocking progress dialog covers the upload, and both callbacks close it.
	 */
	private void uploadPic(){
		showUnClickableProcessDialog(this);
		mService.uploadPic(NativeImageLoader.mSelectList, new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				// The panel is removed from the layout but still referenced, so addPicToView can
				// read its type and introduction; the list is cleared only after addPicToView has
				// copied it into "path".
				mLlPicDetail.removeView(mCurrentAddingView);
				addPicToView((List<String>) resultList);
				NativeImageLoader.mSelectList.clear();
				isAdding = false;
				closeProcessDialog();
			}
			@Override
			public void onError(String error) {
				showShortToast(error);
				closeProcessDialog();
			}
		});
	}
	
	/**
	 * Adds a finished row for an uploaded group and records it as a JSON object with keys id,
	 * description, url and path (the chosen files, which the record sends). For example, two
	 * uploaded files give {"id":"3","description":"...","url":["a","b"],"path":[...]}. Type and
	 * description are read from the editing panel, so this must run before that panel is replaced.
	 */
	private void addPicToView(List<String> picPathList){
		final View view = mInflater.inflate(R.layout.healthy_ask_pics_view, null);
		TextView tvIntroduction = (TextView) mCurrentAddingView
				.findViewById(R.id.introduction);
		String typeName = tvType.getText().toString();
		String typeId = tvTypeId.getText().toString();
		String description = tvIntroduction.getText().toString();
		TextView tvTitle = (TextView)view.findViewById(R.id.title);
		tvTitle.setText(typeName);
		mLlPicDetail.addView(view);
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", typeId);
			jo.put("description", description);
			JSONArray ja = new JSONArray();
			for(int i=0;i<picPathList.size();i++){
				String url = picPathList.get(i);
				ja.put(url);
			}
			jo.put("url", ja);
			// The JSONArray constructor copies the list's values, so clearing the static list
			// afterwards leaves this record intact.
			jo.put("path", new JSONArray(NativeImageLoader.mSelectList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		picJson.add(jo);
		Button btnDelete = (Button)view.findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finds the row's index among the layout's children and removes the picJson entry
				// at that same index when the index is within picJson.
				for(int i=0;i<mLlPicDetail.getChildCount();i++){
					if(view.equals(mLlPicDetail.getChildAt(i))){
						mLlPicDetail.removeView(view);
						if(i<picJson.size()){
							picJson.remove(i);
						}
						break;
					}
				}
				
			}
		});
		
	}
	
	/**
	 * The three menu rows pair a label with the id string "0", "1" or "2" that initFilterSelect
	 * parses.
	 */
	private List<Map<String, Object>> getPicSelect() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("picChoose", "拍照");
		map.put("picChooseId", "0");
		list.add(map);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("picChoose", "从手机相册中选择");
		map1.put("picChooseId", "1");
		list.add(map1);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("picChoose", "取消");
		map2.put("picChooseId", "2");
		list.add(map2);
		return list;
	}
	
	/**
	 * Flattens the paths of every group into one list, so groups of 2 and 1 files give 3 paths;
	 * the record type is TYPE_PICTURE only when that list is non-empty and null for a text-only
	 * message. The screen closes only on success.
	 */
	private void addConsultRecord(){
		String description = mEtContent.getText().toString();
		JSONArray ja = new JSONArray();
		List<String> paths = new ArrayList<String>();
		for(int i=0;i<picJson.size();i++){
			ja.put(picJson.get(i));
			JSONArray path = picJson.get(i).optJSONArray("path");
			for(int j=0;j<path.length();j++){
				paths.add(path.optString(j));
			}
		}
		showUnClickableProcessDialog(this);
		mService.addConsultRecord(mConsultId, description, paths, null, paths.isEmpty() ? null : AskDetailAdapter.TYPE_PICTURE, new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				finish();
			}
			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}
	
	/**
	 * Names the file JPEG_<yyyyMMdd_HHmmss>_ plus the unique digits that createTempFile adds, so
	 * two shots in the same second get different names. The picture directory is created first if
	 * it is missing.
	 */
	public File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = new File(DirectoryUtil.getPicDirectory());
		if(!storageDir.isDirectory()){
			storageDir.mkdirs();
		}
		return File.createTempFile(imageFileName, ".jpg",
				storageDir);
	}
	
	/**
	 * Reuses the cached types when present; otherwise fetches them and opens the chooser only
	 * after the reply arrives.
	 */
	private void getPicTypeInfo(){
		if(mPicTypeList==null||mPicTypeList.isEmpty()){
			mService.getPicTypeInfo(new OnResultListener() {
				@Override
				public void onSuccess(Object resultList) {
					mPicTypeList = (List<Object>) resultList;
					initPicType();
				}
				@Override
				public void onError(String error) {
					showShortToast(error);
				}
			});
		}else{
			initPicType();
		}
	}
	
	/**
	 * Both selection callbacks write the chosen name and id into the current panel; addPicToView
	 * later stores that id as the record's "id".
	 */
	private void initPicType(){
		filter.initPicType(mEtContent, mPicTypeList);
		filter.setListener(new OnResultBackListener() {
			@Override
			public void onBack(Object simple) {
				MSimpleModel s = (MSimpleModel) simple;
				tvType.setText(s.name);
				tvTypeId.setText(String.valueOf(s.id));
			}
			@Override
			public void onBack(MDisease disease, MDepartment dept,
					MDepartmentSub mdeptSub) {
			}
			@Override
			public void onPictypeBack(MSimpleModel simple) {
				tvType.setText(simple.name);
				tvTypeId.setText(String.valueOf(simple.id));
				
			}
		});
	}
	
	/**
	 * Hides the soft keyboard of the given view's window.
	 */
	private void dissSoft(View view){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The selection is saved as one comma-joined string with a trailing comma, e.g.
		// "a.jpg,b.jpg,".
		outState.putString("picPath", picPath);
		outState.putString("mlistPath", ListToString(NativeImageLoader.mSelectList));
		super.onSaveInstanceState(outState);
	}
	
	private String ListToString(List<String> list){
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<list.size();i++){
			String s = list.get(i);
			sb.append(s);
			sb.append(",");
		}
		return sb.toString();
	}
	
	
	/**
	 * Opens a fresh panel first, so a grid adapter exists for later results, then refills the
	 * static list. split drops the trailing empty string, so "a.jpg,b.jpg," gives two paths.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		addingPic();
		String listStr = savedInstanceState.getString("mlistPath");
		if(listStr!=null&&!"".equals(listStr)){
			String[] strs = listStr.split(",");
			NativeImageLoader.mSelectList.addAll(Arrays.asList(strs));
		}
		picPath = savedInstanceState.getString("picPath");
	}
	
	@Override
	protected void onDestroy() {
		// The selection list is static and outlives this activity, so it is emptied here.
		NativeImageLoader.mSelectList.clear();
		super.onDestroy();
	}
}
