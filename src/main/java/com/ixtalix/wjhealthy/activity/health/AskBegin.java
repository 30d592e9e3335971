/*
 * Lets a user write a health question with a title, content, optional disease and department tags,
 * attached picture groups and checked medical records, then submits it through HealthyService.
 * Picture groups are built in one editing panel at a time, which reads the static
 * NativeImageLoader.mSelectList that the camera, gallery and preview screens also fill. A
 * successful upload turns that panel into a summary view and one JSON entry in picJson. On submit,
 * picJson and the ids of the checked records are serialized and sent. Success finishes the screen
 * with result 4 and broadcasts "closeActivity".
 */
package com.ixtalix.wjhealthy.activity.health;

import static com.ixtalix.wjhealthy.common.comment.other.NativeImageLoader.mSelectList;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.ixtalix.wjhealthy.activity.common.ActAlipy;
import com.ixtalix.wjhealthy.activity.common.Filter;
import com.ixtalix.wjhealthy.activity.common.Filter.OnResultBackListener;
import com.ixtalix.wjhealthy.activity.common.PayDailog;
import com.ixtalix.wjhealthy.activity.personal.PayMember;
import com.ixtalix.wjhealthy.adapter.HealthyAskArchiveAdapter;
import com.ixtalix.wjhealthy.common.comment.ImageGroup;
import com.ixtalix.wjhealthy.common.comment.ShowPrimaryImages;
import com.ixtalix.wjhealthy.common.comment.adapter.SelectedAdapter;
import com.ixtalix.wjhealthy.common.comment.other.NativeImageLoader;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.BasePopupWindow;
import com.ixtalix.wjhealthy.commontools.ui.NoScrollGridView;
import com.ixtalix.wjhealthy.commontools.ui.NoScrollListView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.ui.TopBar.ButtonClickListener;
import com.ixtalix.wjhealthy.commontools.utils.DirectoryUtil;
import com.ixtalix.wjhealthy.commontools.utils.PreferenceUtils;
import com.ixtalix.wjhealthy.model.MArchive;
import com.ixtalix.wjhealthy.model.MConsultResult;
import com.ixtalix.wjhealthy.model.MDepartment;
import com.ixtalix.wjhealthy.model.MDepartmentSub;
import com.ixtalix.wjhealthy.model.MDisease;
import com.ixtalix.wjhealthy.model.MSimpleModel;
import com.ixtalix.wjhealthy.service.ArchiveService;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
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

public class AskBegin extends BaseActivity {
	private EditText mEtTitle;//问题标题
	private EditText mEtContent;//问题描述
	private TextView tvType;
	private TextView tvTypeId;
	private Filter filter;
	private LinearLayout mLlPicDetail;
	private LayoutInflater mInflater;
	/**
	 * True while an unsaved picture panel sits in mLlPicDetail; addingPic refuses a second one
	 * until the panel's delete button or a successful upload clears it.
	 */
	private boolean isAdding;// 判断当前是否有未完成的添加
	/**
	 * Stays referenced after the panel is removed on upload success, because addPicToView still
	 * reads its introduction field.
	 */
	private View mCurrentAddingView;//正在添加的视图

	private LinearLayout llDisease;//疾病列表
	private LinearLayout llDepartment;//部门列表
	private LinearLayout llSubDepartment;//亚部门列表
	private int mFlag;

	private BasePopupWindow pWindowPicSelect;//照片类型选择
	/**
	 * Used both for the image preview screen and the gallery picker, so onActivityResult handles
	 * both by refreshing the grid.
	 */
	private static final int REQ_VIEW_IMAGE = 0X110;
	private static final int RESULT_take_pic = 0X111;
	public static final int TYPE_DOCTOR = 1;
	public static final int TYPE_NORMAL = 0;//普通咨询
	/**
	 * One object per uploaded picture group, appended in upload order; a summary's delete button
	 * removes the entry at that view's child index in mLlPicDetail.
	 */
	private List<JSONObject> picJson;//存放图片信息
	private String doctorId;
	private String doctorName;
	private Button mBtnAdd;//增加图片的button

	private SelectedAdapter mGrideAdapter;//添加图片的gridview的适配器

	private HealthyService mService;

	/**
	 * Becomes TYPE_DOCTOR in initView when a non-empty doctorId arrives in the intent.
	 */
	private int mType = TYPE_NORMAL;//咨询的方式
	/**
	 * These three ids are set only from the filter callback and stay null if never chosen;
	 * addConsult passes them as they are.
	 */
	private String mDiseaseId;//疾病id
	private String mDepartmentId;//部门id
	private String mDepartmentSubId;//亚部门id
	private ListView mListView;//病历列表
	private List<Object> mPicTypeList;//图片类型实体类列表
	private List<MArchive> mArchiveList;//病历实体类列表

	private HealthyAskArchiveAdapter mArchiveAdapter;//显示历史病历信息的列表适配器
	/**
	 * Absolute path of the temp file handed to the camera app; kept in the saved state so it
	 * survives if the activity is recreated while the camera is in front.
	 */
	private String picPath;
	/**
	 * Filled from the submit result; 0 is treated as a failed submit, and addOrder sends it with
	 * the order.
	 */
	private int mConsultId; // 用户保存咨询的id

	/**
	 * Read from the "typeDoctor" extra (default TYPE_NORMAL) and only passed through to
	 * addConsult.
	 */
	public int mTypeDoctor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView looks up views, and initEvents must run after
		// initView because it attaches listeners to the fields initView assigns.
		setContentView(R.layout.activity_healthy_ask_begin);
		initView();
		onCreateTitleBar();
		initEvents();
		super.onCreate(savedInstanceState);
	}

	// 初始化控件
	@SuppressWarnings("unused")
	@Override
	protected void initView() {
		mService = new HealthyService();
		picJson = new ArrayList<JSONObject>();
		mPicTypeList = new ArrayList<Object>();
		filter = new Filter(this);
		// 注册视图构建者
		mInflater = LayoutInflater.from(getApplicationContext());

		mBtnAdd = (Button) findViewById(R.id.btn_add);

		mLlPicDetail = (LinearLayout) findViewById(R.id.ll_pic_detail);
		llDisease = (LinearLayout) findViewById(R.id.ll_disease);
		llDepartment = (LinearLayout) findViewById(R.id.ll_department);
		llSubDepartment = (LinearLayout) findViewById(R.id.ll_sub_depart);

		mListView = (NoScrollListView) findViewById(R.id.list_view);
		mEtTitle = (EditText) findViewById(R.id.title);
		mEtContent = (EditText) findViewById(R.id.content);

		// Starts the record list load right away; mListView is assigned just above because the
		// success callback sets its adapter.
		getExamInfo();
		Intent i = getIntent();
		mFlag = i.getFlags();

		if (mFlag == 1) {
		}

		doctorId = i.getStringExtra("doctorId");
		doctorName = i.getStringExtra("doctorName");
		mTypeDoctor = i.getIntExtra("typeDoctor", TYPE_NORMAL);

		// A null or empty doctorId keeps normal mode; otherwise the question goes to that doctor
		// and the label row is hidden.
		if (doctorId != null && !"".equals(doctorId)) {
			mType = TYPE_DOCTOR;
			// 向医生提问时隐藏标签选择
			findViewById(R.id.ll_label).setVisibility(View.GONE);
		}
	}

	// 初始化标题
	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		// Right button submits the question; left button returns RESULT_OK with an empty intent.
		titleBar.setClickListener(new ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				addConsult();
			}

			@Override
			public void leftButtonOnClick() {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press (repeat count 0) finishes; the method returns false and never calls
		// super, whatever the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		return false;
	}

	// 初始化events
	@Override
	protected void initEvents() {

		mBtnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addingPic();
			}
		});

		// All three tag rows open the same combined disease and department picker.
		llDisease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDisAndDeptInfo();
			}
		});
		llDepartment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDisAndDeptInfo();
			}
		});
		llSubDepartment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDisAndDeptInfo();
			}
		});

	}

	/* 获得疾病和科室的信息 */
	private void getDisAndDeptInfo() {
		// Hides the keyboard from both text fields and, if a panel is open, its description field
		// before the modal dialog and popup appear.
		dissSoft(mEtTitle);
		dissSoft(mEtContent);
		if(mCurrentAddingView != null)
			dissSoft(mCurrentAddingView.findViewById(R.id.introduction));
		showUnClickableProcessDialog(this);
		// The lists are fetched again on every tap; unlike picture types they are not cached.
		mService.getDisAndDeptInfo(new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) resultList;
				List<Object> diseaseList = (List<Object>) map.get("diseaseList");
				List<Object> deptList = (List<Object>) map.get("deptList");

				// The shared Filter is anchored on llDisease, and setListener replaces whatever
				// listener initPicType last set, so only the most recently opened picker gets
				// callbacks.
				filter.initDisease(llDisease, diseaseList, deptList);
				// 设置监听，得到返回的数据
				filter.setListener(new OnResultBackListener() {
					@Override
					public void onBack(MDisease disease, MDepartment dept, MDepartmentSub subDept) {

						// Each of the three results may be null; only non-null ones update their
						// row text and id. Picking only a disease therefore keeps any department
						// chosen earlier.
						if (disease != null) {
							// Each row is expected to have a TextView as its first child.
							TextView tvDisease = (TextView) llDisease.getChildAt(0);
							tvDisease.setText(disease.disName);
							mDiseaseId = String.valueOf(disease.disId);

						}
						if (dept != null) {
							TextView tvDept = (TextView) llDepartment.getChildAt(0);
							tvDept.setText(dept.deptName);
							mDepartmentId = String.valueOf(dept.deptId);

						}
						if (subDept != null) {
							TextView tvSub = (TextView) llSubDepartment.getChildAt(0);
							tvSub.setText(subDept.subName);
							mDepartmentSubId = String.valueOf(subDept.subId);
						}

					}

					@Override
					public void onPictypeBack(MSimpleModel simple) {

					}

					@Override
					public void onBack(Object simple) {
						
					}
				});

			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	/**
	 * 获得病历信息
	 */
	private void getExamInfo() {
		ArchiveService service = new ArchiveService();
		service.setResultListener(new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				// The adapter's mChecked flags are later read by index alongside this same list in
				// addConsult.
				mArchiveList = (List<MArchive>) resultList;
				mArchiveAdapter = new HealthyAskArchiveAdapter(getApplicationContext(), mArchiveList, mListView);
				mListView.setAdapter(mArchiveAdapter);
			}

			@Override
			public void onError(String error) {
				showShortToast(error);
			}
		});
		service.getConsultArchiveList();
	}

	/* 获得图片类型信息 */
	private void getPicTypeInfo() {
		// Picture types are fetched once; later taps reuse the cached list without a dialog.
		if(mPicTypeList != null && !mPicTypeList.isEmpty()){
			initPicType();
			return;
		}
		showUnClickableProcessDialog(this);
		mService.getPicTypeInfo(new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				mPicTypeList = (List<Object>) resultList;
				initPicType();
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	/**
	 * 初始化图片类型popupwindow选择
	 */
	private void initPicType() {
		// Also anchored on llDisease, and this replaces the disease listener on the shared Filter.
		filter.initPicType(llDisease, mPicTypeList);
		// 设置监听，得到返回的数据
		filter.setListener(new OnResultBackListener() {
			@Override
			public void onPictypeBack(MSimpleModel simple) {
				// Both callbacks write into tvType and tvTypeId of the current panel; the hidden
				// id text is what addPicToView puts into the JSON.
				tvType.setText(simple.name);
				tvTypeId.setText(String.valueOf(simple.id));
			}

			@Override
			public void onBack(MDisease disease, MDepartment dept, MDepartmentSub subDept) {

			}

			@Override
			public void onBack(Object simple) {
				MSimpleModel s = (MSimpleModel) simple;
				tvType.setText(s.name);
				tvTypeId.setText(String.valueOf(s.id));
			}

		});
	}

	/**
	 * 增加图片添加控件.
	 */
	private void addingPic() {
		if (isAdding) {
			showShortToast("请完成添加");
			return;
		} else {// 添加图片的布局
			// Inflated with no parent, so the layout params are given at addView.
			mCurrentAddingView = mInflater.inflate(R.layout.healthy_ask_view, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mLlPicDetail.addView(mCurrentAddingView, params);
			isAdding = true;

			// 图片显示的Gridview
			final NoScrollGridView grideView = (NoScrollGridView) mCurrentAddingView.findViewById(R.id.grid_view);
			// The adapter wraps the static selection list, so paths added by the camera, gallery
			// or preview screens show up after notifyDataSetChanged.
			mGrideAdapter = new SelectedAdapter(this, mSelectList, grideView);
			grideView.setAdapter(mGrideAdapter);
			// 添加新图片gridview的监听
			grideView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A position equal to the list size is the cell after the last selected image
					// and opens the camera or gallery chooser; any lower position opens the
					// preview.
					if (position == mSelectList.size()) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						// The bottom popup is built once and reused; its list adapter is set only
						// when it is first created.
						if (pWindowPicSelect != null) {
							pWindowPicSelect.showAtLocation(grideView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						} else {
							LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
							View pView = inflater.inflate(R.layout.common_pic_choose_bottom, null);
							pWindowPicSelect = new BasePopupWindow(AskBegin.this, pView, R.style.AnimBottom,
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							pWindowPicSelect.showAtLocation(grideView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							initFilterSelect((ListView) pView.findViewById(R.id.bottom));
						}
					} else {
						// The preview gets all selected paths plus the tapped index and reports
						// back under REQ_VIEW_IMAGE.
						Intent intent = new Intent(AskBegin.this, ShowPrimaryImages.class);
						intent.putStringArrayListExtra("selectedImgsPath", mSelectList);
						intent.putExtra("currentPosition", position);
						startActivityForResult(intent, REQ_VIEW_IMAGE);
					}
				}
			});

			Button btnOk = (Button) mCurrentAddingView.findViewById(R.id.btn_ok);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Checks images first, then a non-empty type, before uploading.
					String type = tvType.getText().toString();
					if (mSelectList.isEmpty()){
						showShortToast("请选择图片");
					}else if (type.equals("")){
						showShortToast("请填写图片类型");
					}else{
						uploadPic();
					}
					
				}
			});

			TextView tvDelete = (TextView) mCurrentAddingView.findViewById(R.id.delete);
			tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Discarding the panel also empties the shared selection, so the next panel
					// starts with no images.
					isAdding = false;
					mLlPicDetail.removeView(mCurrentAddingView);
					mSelectList.clear();

				}
			});

			// 选择图片的类型
			tvType = (TextView) mCurrentAddingView.findViewById(R.id.type);
			tvType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dissSoft(mEtTitle);
					dissSoft(mEtTitle);
					dissSoft(mCurrentAddingView.findViewById(R.id.introduction));
					getPicTypeInfo();
				}
			});

			tvTypeId = (TextView) mCurrentAddingView.findViewById(R.id.tv_type_id);
		}
	}

	/* 上传图片 */
	private void uploadPic() {
		showUnClickableProcessDialog(this);
		// The modal dialog stays up until the service answers; on error the panel and selection
		// are kept so the user can retry.
		mService.uploadPic(mSelectList, new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				// Order matters: the panel leaves the layout, addPicToView reads its type and
				// description, and only then are the selection and isAdding reset.
				mLlPicDetail.removeView(mCurrentAddingView);
				addPicToView((List<String>) resultList);
				NativeImageLoader.mSelectList.clear();
				isAdding = false;

			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	/**
	 * 添加图片信息到视图中
	 * 
	 * @param picPathList
	 */
	private void addPicToView(List<String> picPathList) {
		// Summary view for one uploaded group, showing the type name as its title.
		final View view = mInflater.inflate(R.layout.healthy_ask_pics_view, null);

		TextView tvIntroduction = (TextView) mCurrentAddingView.findViewById(R.id.introduction);
		String typeName = tvType.getText().toString();
		String typeId = tvTypeId.getText().toString();
		String description = tvIntroduction.getText().toString();

		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		tvTitle.setText(typeName);

		mLlPicDetail.addView(view);
		// Shape sent to the server, e.g. type id "3", description "x" and two returned URLs give
		// {"id":"3","description":"x","url":["u1","u2"]}.
		JSONObject jo = new JSONObject();

		try {
			jo.put("id", typeId);
			jo.put("description", description);
			
			JSONArray ja = new JSONArray();
			for (int i = 0; i < picPathList.size(); i++) {
				String url = picPathList.get(i);
				ja.put(url);
			}
			jo.put("url", ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		picJson.add(jo);

		// 添加删除按钮的监听
		Button btnDelete = (Button) view.findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finds the summary's current child index, removes it, and removes the picJson
				// entry at the same index when that index is in range.
				int index = 0;
				for (index = 0; index < mLlPicDetail.getChildCount(); index++) {
					if (view.equals(mLlPicDetail.getChildAt(index))) {
						mLlPicDetail.removeView(view);
						// 同时删除对应的图片信息
						if (index < picJson.size())
							picJson.remove(index);
						break;
					}
				}

			}
		});
	}

	@Override
	protected void onResume() {
		// Refreshes the grid on return because other screens may have changed the shared selection
		// list.
		if (mGrideAdapter != null)
			mGrideAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		
		if (resultCode == RESULT_OK && requestCode == REQ_VIEW_IMAGE) {
			Log.e("zhy", requestCode + "");
			mGrideAdapter.notifyDataSetChanged();
		}else if(requestCode == RESULT_take_pic) {
			if (picPath == null) {
				showLongToast("拍照失败请选择图片上传");
		}else {
			File file = new File(picPath);
			Long size = file.length();
			if(size <= 0) {
				if(file.exists()) {
					file.delete();
				}
					
			}else {
				mSelectList.add(picPath);
				mGrideAdapter.notifyDataSetChanged();
			}
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化拍照、相册选择列表
	 * 
	 * @param view
	 */
	private void initFilterSelect(ListView view) {
		// Binds "picChoose" to the visible name and "picChooseId" to the item_id view; the click
		// handler parses that id text back.
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), getPicSelect(), R.layout.list_view_item_center,
				new String[] { "picChoose", "picChooseId" }, new int[] { R.id.item_name, R.id.item_id });
		view.setAdapter(adapter);
		view.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// If the row has no item_name view, picSelect stays 0 and the camera branch runs.
				int picSelect = 0;
				TextView tv_name = (TextView) view.findViewById(R.id.item_name);
				TextView tv_id = (TextView) view.findViewById(R.id.item_id);
				if (tv_name != null) {
					picSelect = Integer.parseInt(tv_id.getText().toString());
				}
				if (picSelect == 0) {// 拍照
					// On Android M and later a missing permission is requested first; request
					// codes 222 (camera) and 111 (storage) are matched in getPermissionSuccess to
					// resume the same action.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isLackPermission(Manifest.permission.CAMERA)) {
						requestPermissions(222,new String[]{Manifest.permission.CAMERA});
					} else {
						takePhoto();
					}
				} else if (picSelect == 1) {// 从手机相册中选择
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isLackPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						requestPermissions(111,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
					} else {
						choosePicture();
					}
					
				} else if (picSelect == 2) {
					pWindowPicSelect.dismiss();
				}
			}
		});
	}
	
	/***
	 * 选择照片
	 */
	private void choosePicture() {
		// The gallery reports under REQ_VIEW_IMAGE, so its result only triggers a grid refresh;
		// the picker writes into the shared selection list.
		NativeImageLoader.allPicNum=4;
		Intent intent = new Intent(this, ImageGroup.class);
		startActivityForResult(intent, REQ_VIEW_IMAGE);
		pWindowPicSelect.dismiss();
	}
	
	/**
	 * Nothing is launched when no app handles the capture intent or the file cannot be created,
	 * but the popup is still closed. picPath is set before launch so onActivityResult can find the
	 * file.
	 */
	private void takePhoto() {
		try {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				File photoFile = null;
				try {
					photoFile = createImageFile();
					picPath = photoFile.getAbsolutePath();
				} catch (IOException ex) {
					ex.printStackTrace();

				}
				if (photoFile != null) {
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					// Stores the "isPhotoing" flag in the "gesture" preferences just before the
					// camera starts.
					PreferenceUtils.getInstance("gesture").setPrefBoolean("isPhotoing", true);
					startActivityForResult(takePictureIntent, RESULT_take_pic);
				}
				
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Reached on every path, including after an exception.
		pWindowPicSelect.dismiss();
	}
	
	@Override
	public void getPermissionFail(int permissionCode) {
		super.getPermissionFail(permissionCode);
		// A refused permission just closes the chooser popup.
		pWindowPicSelect.dismiss();
	}
	@Override
	public void getPermissionSuccess(int permissionCode) {
		super.getPermissionSuccess(permissionCode);
		if(permissionCode == 111) {
			choosePicture();
		}else if(permissionCode == 222) {
			takePhoto();
		}
	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Both the camera path and the selected paths are saved because the activity can be
		// destroyed while the camera or gallery is in front; the paths are stored as one
		// comma-joined string.
		outState.putString("picPath", picPath);
		String listPath = ListToString(NativeImageLoader.mSelectList);
		// 存储已选图片路径
		outState.putString("mlistPath", listPath);
		super.onSaveInstanceState(outState);
	}

	// 集合转成String
	private String ListToString(List<String> list) {
		// Each path is followed by a comma, e.g. ["a.jpg","b.jpg"] gives "a.jpg,b.jpg,", and an
		// empty list gives "".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			String s = list.get(i);
			sb.append(s);
			sb.append(",");
		}
		return sb.toString();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Rebuilds an editing panel first; its adapter wraps the shared list, so the paths
		// restored below appear in it.
		addingPic();
		// 读取已选图片路径
		String listStr = savedInstanceState.getString("mlistPath");
		if (listStr != null && !"".equals(listStr)) {
			// String.split drops the trailing empty piece, so "a.jpg,b.jpg," restores two paths.
			String[] strs = listStr.split(",");
			NativeImageLoader.mSelectList.addAll(Arrays.asList(strs));
		}
		picPath = savedInstanceState.getString("picPath");
	}

	/* 获得选择拍照和上传图片用的数据Maplist */
	private List<Map<String, Object>> getPicSelect() {
		// The ids are strings "0" camera, "1" gallery and "2" cancel, matching the parseInt
		// branches in initFilterSelect.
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
	 * 拍照路径
	 * 
	 * @return
	 * @throws IOException
	 */
	public File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// createTempFile adds a unique part between this prefix and the ".jpg" suffix, so photos
		// taken in the same second get distinct files.
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = new File(DirectoryUtil.getPicDirectory());
		// Creates the picture directory when it is not already a directory.
		if (!storageDir.isDirectory()) {
			storageDir.mkdirs();
		}
		return File.createTempFile(imageFileName, /* prefix */
				".jpg", /* suffix */
				storageDir /* directory */
		);
	}

	// 保存提交开单的信息
	private void addConsult() {

		String title = mEtTitle.getText().toString();
		String content = mEtContent.getText().toString();

		// Only the content is required; an empty title is sent as is.
		if (content == null || "".equals(content)) {
			showShortToast("咨询内容不能为空");
			return;
		}

		JSONArray ja = new JSONArray();
		for (int i = 0; i < picJson.size(); i++) {
			JSONObject jo = picJson.get(i);
			ja.put(jo);
		}
		// Stays empty when no record is checked or the record list never loaded.
		String checkedReportId = "";
		if(mArchiveAdapter != null){
			// mChecked is indexed like mArchiveList. Checked rows 0 and 2 give "idA,idB", with
			// commas only between ids.
			int size = mArchiveAdapter.mChecked.size();
			boolean checked;
			for (int i = 0; i < size; i++) {
				checked = mArchiveAdapter.mChecked.get(i);
				if(checked){
					if(checkedReportId.length() > 0){
						checkedReportId += ",";
					}
					checkedReportId += mArchiveList.get(i).idRow;
				}
				
			}
		}

		showUnClickableProcessDialog(this);
		// Picture groups go as one JSON array string; the tag ids may be null if never picked.
		mService.addConsult(doctorId, doctorName, mType, title, content, mDiseaseId, mDepartmentId, mDepartmentSubId,
				checkedReportId, ja.toString(),mTypeDoctor, new OnResultListener() {
					@Override
					public void onSuccess(Object resultList) {
						MConsultResult mc = (MConsultResult) resultList;
						closeProcessDialog();
						
						mConsultId = mc.consultId;
						// A returned consultId of 0 counts as failure and keeps the screen open.
						if (mConsultId == 0) {
							showShortToast("提交失败");
						} else {
							showShortToast("提交成功");
							Intent intent = new Intent();
							// Finishes with result 4 and flag 1, then reuses the same intent as a
							// "closeActivity" broadcast so listening screens can close too.
							intent.addFlags(1);
							setResult(4, intent);
							finish();
							intent.setAction("closeActivity");
							sendBroadcast(intent);
						}

					}

					@Override
					public void onError(String error) {
						closeProcessDialog();
						// handleUnLogin deals with the error itself when it returns true;
						// otherwise the error is shown as a toast.
						if(!LoginUnuseHandle.handleUnLogin(AskBegin.this, error)){
							showShortToast(error);
						}
					}
				});
	}

	// 会员支付
	@SuppressWarnings("unused")
	private void showDialog() {
		// Payment choice dialog: member opens PayMember, single payment calls addOrder, and any
		// dismissal, including the ones after these choices, finishes with result 4 and the
		// "closeActivity" broadcast.
		final PayDailog dilog = new PayDailog(this, "请选择支付");
		dilog.show();
		dilog.setClickListener(new PayDailog.ClickListener() {
			@Override
			public void onPayMember() {
				dilog.dismiss();
				Intent intent = new Intent(AskBegin.this, PayMember.class);
				startActivity(intent);
			}

			@Override
			public void onPayAlone() {
				// 单独支付
				addOrder();
				dilog.dismiss();
			}

			@Override
			public void onCancel() {
				dilog.dismiss();
			}
		});

		dilog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Intent intent = new Intent();
				intent.addFlags(1);
				setResult(4, intent);
				finish();
				intent.setAction("closeActivity");
				sendBroadcast(intent);

			}
		});
	}

	// 单独支付
	private void addOrder() {
		// Creates an order tied to mConsultId; the returned order number is put into a relative
		// alipay URL that ActAlipy opens for request code 1.
		mService.addOrder(4, null, null, mConsultId, new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				String orderNumber = (String) resultList;
				String url = "/healthy/alipay/sendOrder.action" + "?orderNumber=" + orderNumber;
				Intent intent = new Intent(AskBegin.this, ActAlipy.class);
				intent.putExtra("url", url);
				startActivityForResult(intent, 1);
			}

			@Override
			public void onError(String error) {
				showShortToast(error);
			}
		});
	}

	// 隐藏输入法
	private void dissSoft(View view) {
		// Uses the given view's window token, so the view must be attached for the keyboard to
		// hide.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static selection so the next screen that uses it starts empty.
		mSelectList.clear();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only delegates to the default handling.
		super.onConfigurationChanged(newConfig);
	}
}
