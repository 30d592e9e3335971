/*
 * Binds the signed-in user to a hospital by collecting a real name and card number, checking them,
 * and sending them with a hospital code and id to UserService.authentication. The hospital starts
 * as a built-in default, and otherwise only the Filter picker callback in getHospitalData changes
 * mHospitalCode and mHospitalId, which isValidy also reads. Submit takes taps only while the
 * agreement box is ticked. Skip, back and a successful submit all finish the screen, and when the
 * intent marks a fresh registration, onStop then opens gesture-lock setup.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActWebview;
import com.ixtalix.wjhealthy.activity.common.Filter;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.gesture.GestureLockActivity;
import com.ixtalix.wjhealthy.model.Hospital;
import com.ixtalix.wjhealthy.model.MCity;
import com.ixtalix.wjhealthy.model.MDepartment;
import com.ixtalix.wjhealthy.model.MDepartmentSub;
import com.ixtalix.wjhealthy.model.MDisease;
import com.ixtalix.wjhealthy.model.MSimpleModel;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import java.util.List;

/**
 * @ClassName: CompletePersonalInfo
 * @Description:完善个人信息
 * 
 */
public class CompletePersonalInfo extends BaseActivity{
	/**
	 * One service object for the screen; each submit replaces its result listener, while
	 * getHospitalData hands its own listener straight to the call.
	 */
	private UserService mService;
	

	private TextView mTvJumpOver; // 跳过
	private EditText mEtRealName;
	private EditText mEtIdcard;
	private Button mBtnSubmit; // 提交
	private TextView mTvHospital; // 绑定医院
	private TextView mTvPhone;  // 注册手机号
	private LinearLayout mLlHospital;  // 选择医院布局
	private Filter filter;
	/**
	 * Sent with the authentication request; a null or empty code makes isValidy refuse the submit,
	 * and picking a hospital that is not partnered sets it to null.
	 */
	private String mHospitalCode;
	private int mHospitalId;
	private TextView mTvAppeal;  // 申诉

	private EditText mEtItemNo;  //就诊号码
	private TextView mTvNormalProblem; // 常见问题
	/**
	 * Read from the "isRegisterSuccess" extra with default false; only onStop uses it.
	 */
	private boolean mIsRegisterSuccess; // 是否注册成功
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_complete_info);
		super.onCreate(savedInstanceState);
		// initView must run before initEvents, because the listeners go on the views it looks up
		// and setAgreement changes mBtnSubmit.
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mService=new UserService();
        mTvJumpOver = (TextView) findViewById(R.id.tv_jump_over);
        mEtRealName = (EditText) findViewById(R.id.et_real_name);
        mEtIdcard = (EditText) findViewById(R.id.et_idcard);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mLlHospital = (LinearLayout) findViewById(R.id.ll_hospital);
        mTvHospital = (TextView) findViewById(R.id.tv_hospital);
        mTvNormalProblem = (TextView) findViewById(R.id.normal_problem);
        
        // 手机号（中间四位隐藏）
		String phone = Consts.phone;
		// Masks the middle of the number: for "12345678901", characters 0 to 2 and from index 7 on
		// are kept, giving "123****8901"; a number shorter than 11 characters leaves the view's
		// text unchanged.
		if (phone != null && phone.length() >= 11) {
			phone = phone.substring(0, 3) + "****" + phone.substring(7);
			mTvPhone.setText(phone);
		}
		
		filter = new Filter(this);
		
		
		//默认医院
		mTvHospital.setText("四川大学望江医院");
		// Binding used if the picker never changes it; these two values go straight into the
		// authentication call.
		mHospitalCode = "HXBJ";
		mHospitalId = 1361;
		mIsRegisterSuccess = getIntent().getBooleanExtra("isRegisterSuccess", false);
		
		
		this.showLongToast("若盗用他人个人信息恶意绑定体检档案，涉及侵犯他人隐私，当事人保留法律追究的权利！");
		mService.pushMsg();
		
		mTvAppeal = (TextView) findViewById(R.id.tv_appeal);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar)findViewById(R.id.titlebar);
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
		mTvJumpOver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The visit number field is not read, and the fixed non-empty value sent here
				// passes the first check in isValidy.
				String itemNo="wu";
				String realName = mEtRealName.getText().toString();
				String idCard = mEtIdcard.getText().toString();
				//验证
				if (isValidy(itemNo, realName, idCard)) {
					// The blocking progress dialog is closed in both callbacks below.
					showUnClickableProcessDialog(CompletePersonalInfo.this);
					// The listener is set on the shared service before the request is sent, so the
					// reply handling below is the one in place for this submit.
					mService.setResultListener(new OnResultListener(){
						@Override
						public void onSuccess(Object resultList) {
							closeProcessDialog();			
							// A non-null result is shown as its string form, otherwise the stock
							// success text; either way the screen finishes, which runs the check
							// in onStop.
							if (resultList != null) {
								showShortToast(String.valueOf(resultList));
							} else {
								showShortToast(R.string.submit_success);
							}
							finish();
						}

						@Override
						public void onError(String error) {
							closeProcessDialog();
							// The "unLogin" error opens the login screen without finishing this
							// one; any other error is shown as a toast.
							if ("unLogin".equals(error)) {
								Intent intent = new Intent(CompletePersonalInfo.this,Login.class);
								startActivity(intent);
							} else {
								showShortToast(error);
							}
						}
					});
					mService.authentication(realName, itemNo, idCard,mHospitalCode,mHospitalId);
				}
			}
		});
		
		mLlHospital.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		setAgreement();
		
		mTvAppeal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CompletePersonalInfo.this,AddAppeal.class);
				startActivity(intent);
			}
		});
		
		mTvNormalProblem.setOnClickListener(new View.OnClickListener() { // 常见问题
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CompletePersonalInfo.this, ActWebview.class);
				String url = "http://203.0.113.10:8082/healthy/feedback/html_faqListHtml.action";
				intent.putExtra("url", url);
				intent.putExtra("title", "常见问题");
				startActivity(intent);
			}
		});
	}
	
	private void setAgreement(){
        ((LinearLayout)findViewById(R.id.ll_checkbox)).setVisibility(View.VISIBLE);
        CheckBox checkbox = (CheckBox)findViewById(R.id.checkbox);
        // Ticked by default so submit works at first; unticking dims the button background to
        // alpha 100 of 255 and stops it taking taps until the box is ticked again.
        checkbox.setChecked(true);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked){
                    mBtnSubmit.getBackground().setAlpha(100);
                    mBtnSubmit.setClickable(false);
                }else{
                    mBtnSubmit.getBackground().setAlpha(255);
                    mBtnSubmit.setClickable(true);
                }
            }
        });
        
        TextView tvAgreement = (TextView)findViewById(R.id.agreement);
        tvAgreement.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CompletePersonalInfo.this , ActWebview.class);
			    String url = "http://203.0.113.10:8082/healthy/templates/jsp/agreementOfAuthenticationForWJ.jsp";
                intent.putExtra("url", url);
                intent.putExtra("title", "绑定医院协议");
                startActivity(intent);
			}
        });
    }
	
	/**
	 * 获取医院
	 * 
	 */
	private void getHospitalData() {
		showUnClickableProcessDialog(this);
		mService.getHospitalInfo(new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				// The cast expects the service to deliver a list of MCity.
				List<MCity> cities = (List<MCity>)resultList;
				filter.initHospital(mLlHospital, cities, new Filter.OnResultBackListener() {
					
					@Override
					public void onPictypeBack(MSimpleModel simple) {
						
					}
					
					@Override
					public void onBack(MDisease diseaseModel,
							MDepartment departModel,
							MDepartmentSub departSubModel) {
						
					}

					@Override
					public void onBack(Object simple) {
						// A partnered hospital (status true) becomes the binding. Otherwise the
						// code is cleared, the id is set to 0 and the name is blanked, so isValidy
						// refuses the submit until a partnered one is picked. A null selection
						// keeps the previous choice.
						Hospital hp  = (Hospital)simple;
						if (hp != null) {
							if (hp.status) {
								mTvHospital.setText(hp.name);
								mHospitalCode = hp.code;
								mHospitalId = hp.id;
							} else {
								mHospitalCode = null;
								mHospitalId = 0;
								showShortToast("该医院暂时未与本平台合作");
								mTvHospital.setText("");
							}
						}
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
	 * 验证数据合法性
	 * @param itemNo 编号
	 * @param realName 姓名
	 * @param idCard 身份证
	 * @return
	 */
	private boolean isValidy(String itemNo, String realName, String idCard) {
		// Checks run in a fixed order and stop at the first failure, which shows its own message;
		// only the name check also moves focus to its field. With both the name and the card
		// number empty, only the name message appears. The result is true only when all four
		// checks pass.
		boolean blResult = false;
		if (itemNo == null || itemNo.equals("")) {
			showShortToast(R.string.error_no_item_no);
		} else if (realName == null || realName.equals("")) {
			mEtRealName.requestFocus();
			showShortToast(R.string.error_no_real_name);
		} else if (mHospitalCode == null || mHospitalCode.equals("")) {
			showShortToast("请选择医院");
		} else if (idCard == null || idCard.equals("")) {
			showShortToast("请填写一卡通号");
		} else {
			blResult = true;
		}
		return blResult;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Set from the intent extra, so after a fresh registration leaving this screen by skip,
		// submit or back opens the gesture setup; a page opened on top or the background does not.
		if (mIsRegisterSuccess && isFinishing()) {
			Intent intent = new Intent(this,GestureLockActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
