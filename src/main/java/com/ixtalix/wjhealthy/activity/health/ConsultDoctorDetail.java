/*
 * Loads one doctor's profile, fills the detail views, and lets the user start a consultation with
 * that doctor. The doctor is identified by the idStr and type extras; getDoctorInfo supplies the
 * name and userId that the consult button needs. A tap sends users who are not logged in to Login,
 * and sends users whose authenticationFlag is not 1 straight to AskBegin. Users with flag 1 first
 * see a confirm dialog that either opens AskBegin or submits the consult directly with addConsult.
 * A successful submit broadcasts closeActivity, and the receiver registered in initView finishes
 * this screen and any other listener for that action.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.adapter.ConsultDoctorAdapter;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.BaseDialog;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.ui.roundedImageView.RoundedImageView;
import com.ixtalix.wjhealthy.model.MConsultResult;
import com.ixtalix.wjhealthy.model.MDoctor;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

/**
 * 
 * 咨询详情页，可发起聊天
 * 
 */

public class ConsultDoctorDetail extends BaseActivity {

	private TextView mTvName;
	private TextView mTvDepart;
	private TextView mTvLevel;
	private TextView mTvSkilled;
	private TextView mTvIntro;
	private RoundedImageView mIvThumb;
	private Button mBtnStartConsult;
	private HealthyService mService;
	private String mDoctorId;
	private String mDoctorName;
	private String mId;

	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_consult_doctor_detail);
		initView();
		onCreateTitleBar();
		initEvents();
		getData();
	}

	@Override
	protected void initView() {
		mService = new HealthyService();
		mId = getIntent().getStringExtra("idStr");
		// Defaults to -1 when the extra is absent; the same value is passed to getDoctorInfo, to
		// addConsult and to AskBegin as typeDoctor.
		mType = getIntent().getIntExtra("type", -1);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvDepart = (TextView) findViewById(R.id.tv_depart);
		mTvIntro = (TextView) findViewById(R.id.tv_intro);
		mTvLevel = (TextView) findViewById(R.id.tv_level);
		mTvSkilled = (TextView) findViewById(R.id.tv_skilled);
		mIvThumb = (RoundedImageView) findViewById(R.id.iv_thumb);
		mBtnStartConsult = (Button) findViewById(R.id.btn_start_consult);

		// Registered here and unregistered in onDestroy; any closeActivity broadcast, including
		// the one this screen sends, finishes it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("closeActivity");
		registerReceiver(receiver, filter);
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
				ConsultDoctorDetail.this.finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mBtnStartConsult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mDoctorId is set only when getDoctorInfo succeeds, so taps before the profile
				// has loaded, or after a load error, do nothing.
				if (mDoctorId != null) {
					// 发起咨询
					if (Consts.userId == null && !UserService.replace()) {
						Intent i = new Intent(ConsultDoctorDetail.this, Login.class);
						startActivity(i);
					} else {
						// Only flag value 1 gets the confirm dialog; any other value, including 0,
						// skips straight to AskBegin.
						if (Consts.authenticationFlag == 1) {						
							View view = LayoutInflater.from(App.getContext()).inflate(R.layout.dialog_consult_confirm, null);
							final BaseDialog dialog = new BaseDialog(ConsultDoctorDetail.this, view);
							dialog.show();
							
							TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
							tvContent.setText("\u54a8\u8be2\u987b\u77e5\n\u53d1\u8d77\u54a8\u8be2\u540e\u7cfb\u7edf\u4f1a\u5c06\u54a8\u8be2\u8bf7\u6c42\u53d1\u9001\u7ed9\u533b\u751f\u3002\u533b\u751f\u540c\u610f\u63a5\u8bca\u540e\uff0c\u60a8\u67095\u5206\u949f\u652f\u4ed8\u65f6\u95f4\u30025\u5206\u949f\u5185\u672a\u652f\u4ed8\uff0c\u7cfb\u7edf\u5c06\u81ea\u52a8\u5173\u95ed\u54a8\u8be2\u3002\u652f\u4ed8\u6210\u529f\u540e\u53ef\u5f00\u59cb\u53d1\u8d77\u54a8\u8be2\u3010\u6bcf\u6b21\u54a8\u8be2\u670d\u52a1\u53ea\u670910\u5206\u949f\u3011\uff0c\u8d85\u65f6\u54a8\u8be2\u5c06\u81ea\u52a8\u7ec8\u6b62\u3002\u662f\u5426\u53d1\u8d77\u54a8\u8be2\uff1f");
							
							// button1 and button2 are two ways to proceed: button1 opens AskBegin
							// like the no-dialog path, and button2 submits the consult immediately
							// from here.
							Button button1 = (Button) view.findViewById(R.id.button1);
							Button button2 = (Button) view.findViewById(R.id.button2);
							Button buttonCancel = (Button) view.findViewById(R.id.btn_cancel);
							
							button1.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									
									Intent intent = new Intent(ConsultDoctorDetail.this, AskBegin.class);
									intent.putExtra("doctorId", mDoctorId);
									intent.putExtra("doctorName", mDoctorName);
									intent.putExtra("typeDoctor", mType);
									startActivity(intent);			
								}
							});
							
							button2.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									showUnClickableProcessDialog(ConsultDoctorDetail.this);
									// Sends the loaded doctor id, name and type together with
									// fixed values; the result is cast to MConsultResult.
									mService.addConsult(mDoctorId, mDoctorName, 1, null, null, null, null, null, "all", null, mType, new OnResultListener() {

										@Override
										public void onSuccess(Object resultList) {
											dialog.dismiss();
											MConsultResult mc = (MConsultResult) resultList;
											closeProcessDialog();
											int consultId = mc.consultId;
											// A consultId of 0 counts as a failed submit; the
											// dialog is already dismissed, and the screen stays
											// open.
											if (consultId == 0){
												showShortToast("提交失败");							
											}else{
												showShortToast("提交成功");
												Intent i = new Intent();
												// This broadcast also reaches this activity's own
												// receiver; finish is still called directly
												// afterwards.
												i.setAction("closeActivity");
												sendBroadcast(i);
											    finish();		
											}
										}

										@Override
										public void onError(String error) {
											// The confirm dialog is not dismissed on error, so it
											// stays open after the toast.
											showShortToast(error);
											closeProcessDialog();
										}
									});
								}
							});
							
							buttonCancel.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});										
						} else {
							Intent intent = new Intent(ConsultDoctorDetail.this, AskBegin.class);
							intent.putExtra("doctorId", mDoctorId);
							intent.putExtra("doctorName", mDoctorName);
							intent.putExtra("typeDoctor", mType);
							startActivity(intent);		
						}
					}
				}
			}
		});
	}

	/**
	 * Created with the instance, so it already exists when initView registers it.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	

	private void getData() {
		showUnClickableProcessDialog(this);
		mService.getDoctorInfo(mId, mType, new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				MDoctor doctor = (MDoctor) resultList;
				mTvName.setText(doctor.realname);
				mTvDepart.setText(doctor.depart);
				mTvIntro.setText(doctor.intro);
				mTvLevel.setText(doctor.expertLevel);
				mTvSkilled.setText(doctor.skilled);
				mDoctorName = doctor.realname;
				mDoctorId = doctor.userId;

				ImageLoader.getInstance().displayImage(doctor.icon, mIvThumb, ConsultDoctorAdapter.options);
				// An offline doctor (online 0) gets the button dimmed to alpha 100 of 255 and made
				// non-clickable; this runs after initEvents, so it overrides the clickable state
				// set by setOnClickListener.
				if (doctor.online == 0) {
					mBtnStartConsult.getBackground().setAlpha(100);
					mBtnStartConsult.setClickable(false);
				}
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(receiver);
	}
	
}
