/*
 * Shows a paged list of consultations for one type and keeps it current. All loading goes through
 * getData, which requests page mPage from AskService. On success it clears askDataList when mPage
 * is 1 and then appends the page. Pull-to-refresh, push notifications, the timer and most activity
 * results reset mPage to 1, while load-more increments it. A tapped row's hidden status and read
 * texts decide whether the queue is queried, the payment dialog opens, or AskDetail opens. The
 * results that come back patch, drop or reload rows.
 */
package com.ixtalix.wjhealthy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.common.PayDailog;
import com.ixtalix.wjhealthy.activity.common.PayResult;
import com.ixtalix.wjhealthy.activity.health.AskDetail;
import com.ixtalix.wjhealthy.activity.health.AskList;
import com.ixtalix.wjhealthy.activity.health.ConsultChooseDoctorList;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.activity.personal.PayMember;
import com.ixtalix.wjhealthy.adapter.AskAdapter;
import com.ixtalix.wjhealthy.common.PushService;
import com.ixtalix.wjhealthy.commontools.BaseFragment;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;
import com.ixtalix.wjhealthy.commontools.ui.BaseDialog;
import com.ixtalix.wjhealthy.model.MAsk;
import com.ixtalix.wjhealthy.service.AskService;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnFragmentCallBack;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DealingAsk extends BaseFragment {

	/**
	 * Read from the "type" argument and passed to getAskList. It also decides whether onResume
	 * enables timer refreshes and whether a result in case 2 drops the row.
	 */
	private int mType;
	/**
	 * One-based page for the next getAskList call. Every full reload sets it to 1 so that
	 * onSuccess clears the list first.
	 */
	private int mPage;
	private View mView;
	private AutoListView mListView;
	private HealthyService mService;
	/**
	 * Backing list shared with AskAdapter. Rows are updated by removing the entry and inserting an
	 * edited copy at the same index, so the adapter sees a new object there.
	 */
	private List<MAsk> askDataList = null;
	private AskAdapter askAdt = null;
	private AskService askService = new AskService();
	private OnFragmentCallBack fragmentCallBack = null;
	/**
	 * Becomes true on the first onActivityResult. From then on onResume stops reloading, even when
	 * isFromBegin is set.
	 */
	private boolean isCompleteOnactivity;
	private Timer mTimer;
	private TimerTask mTask;
	private boolean isTimerPause; // 定时刷新
	/**
	 * Comes from the arguments. When true, each resume reloads page 1 until an activity result has
	 * arrived.
	 */
	private boolean isFromBegin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so attributes that need the container are not
		// applied.
		mView = inflater.inflate(R.layout.fragment_ask_list, null);
		// initView must run before initEvents, because initEvents uses mListView and its first
		// getData fills the adapter created here.
		initView();
		onCreateTitleBar();
		initEvents();
		return mView;
	}

	@Override
	protected void initView() {
		mListView = (AutoListView) mView.findViewById(R.id.list_view);
		askDataList = new ArrayList<MAsk>();
		askAdt = new AskAdapter(getActivity(), askDataList, mListView);
		mService = new HealthyService();
		mListView.setAdapter(askAdt);
		Bundle b = getArguments();
		if (b != null) {
			// With no arguments, mType stays 0 and isFromBegin stays false, so neither the timer
			// refresh nor the resume reload happens.
			mType = getArguments().getInt("type");
			isFromBegin = b.getBoolean("isFromBegin");
		}

		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		// Runs on the Timer's background thread, first after 3 s and then every 30 s. It reloads
		// page 1 only while isTimerPause is true. That flag is set in onResume only when mType is
		// 1 and cleared in onPause, so only a visible type-1 list auto-refreshes. A new view's
		// timer replaces the one of the view before it.
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (isTimerPause) {
					mPage = 1;
					getData();
				}
			}
		}, 3000, 30000);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 on every resume while isFromBegin is set and no result has come back yet.
		if(isFromBegin && !isCompleteOnactivity){
			mPage = 1;
			getData();
		}
		if (mType == 1) {
			isTimerPause = true;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the timer from reloading while the fragment is not in the foreground.
		isTimerPause = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is cancelled so its thread stops calling getData, and the push listener is
		// cleared so PushService no longer calls back into this fragment.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if(mTask != null){
			mTask.cancel();
			mTask = null;
		}
		PushService.setAskRefreshListener(null);
	}

	@Override
	protected void onCreateTitleBar() {
	}

	@Override
	protected void initEvents() {
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mPage = 1;
				getData();
			}
		});

		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				mPage++;
				getData();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// itemClick uses id, not position, as the index into askDataList and as the
				// position sent to other screens.
				itemClick(parent, view, position, id);
			}
		});
		// The first load happens here, once the refresh, load and click listeners are attached.
		mPage = 1;
		getData();
		
		// The push listener is installed here and replaced with null in onDestroy.
		PushService.setAskRefreshListener(new PushService.AskListRefreshListener() {
			
			@Override
			public void onRefresh() {
				// 收到推送后刷新列表
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				mPage = 1;
				getData();
			}
		});
	}
	
	private void itemClick(AdapterView<?> parent, View view,
			int position, long id) {
		TextView tvStatus = (TextView) view.findViewById(R.id.status);
		// Rows without a status view are ignored.
		if (tvStatus == null) {
			return;
		}
		String status = tvStatus.getText().toString();
		TextView idtv = (TextView) view.findViewById(R.id.ask_item_id);
		String idstr = idtv.getText().toString();
		TextView tvIsRead = (TextView) view.findViewById(R.id.is_read);
		String isReadStr = tvIsRead.getText().toString();
		TextView askItemTitle = (TextView) view.findViewById(R.id.ask_item_title);
		TextView askItemContent = (TextView) view.findViewById(R.id.ask_item_content);
		String title = askItemTitle.getText().toString();
		String content = askItemContent.getText().toString();
		// Integer.valueOf needs the hidden status and read texts to hold integers. A row with
		// status "3" goes to the queue lookup and one with "20" to the payment dialog. Any other
		// status, such as "1", opens AskDetail with request code 1.
		int sta = Integer.valueOf(status);
		int isRead = Integer.valueOf(isReadStr);
		if (sta == 3) {
			getWatingNum(idstr, (int) id, view);
			return;
		} else if (sta == 20) {//收费
			showDialog(idstr, (int) id);
		} else {
			if (isRead == 0) {
				// An unread row is replaced by a copy with isRead set to 1, so the list shows it
				// as read before the detail screen opens.
				MAsk ask = askDataList.remove((int)id);
				MAsk ma = MAsk.copyMask(ask);
				ma.isRead = 1;
				askDataList.add((int)id, ma);
				askAdt.notifyDataSetChanged();
			}
			Intent i = new Intent(getActivity(), AskDetail.class);
			i.putExtra("consultId", idstr);
			i.putExtra("status", status);
			i.putExtra("position", (int) id);
			i.putExtra("title", title);
			i.putExtra("content", content);
			startActivityForResult(i, 1);
		}
	}
	
	
	
	
	private void show(int waitNum, final Integer status, final String consultId, final int position, final View itemView) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_show_waitnum,
				null);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		// This count is the default text. It stays as shown when waitNum is above 0, and the
		// button then only closes the dialog.
		tvContent.setText("您的前面还有" + String.valueOf(waitNum) + "人");
		final BaseDialog dialog = new BaseDialog(getActivity(), view);
		dialog.show();
		Button btnOk = (Button) view.findViewById(R.id.button_ok);
		if (waitNum == 0) {
			if(status != null && status == 12){ //拒绝咨询
				tvContent.setText("医生已拒绝您的咨询请求，请重新选择医生！");
				btnOk.setText("重新选择");
				TextView tvStatus = (TextView) itemView.findViewById(R.id.status);
				// The row's hidden status becomes "12", so calling itemClick again with that row
				// and position as id takes the last branch and opens AskDetail with status 12.
				tvStatus.setText(String.valueOf(12));
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						itemClick(null, itemView, 0, position);
						dialog.dismiss();
					}
				});
			}else if(status != null && status == 1){ //接诊
				tvContent.setText("医生已接诊，请进入咨询");
				btnOk.setText("进入咨询");
				TextView tvStatus = (TextView) itemView.findViewById(R.id.status);
				// The status text is set to "1" (accepted), so the button opens the detail screen
				// the same way as the branch above, with the accepted status.
				tvStatus.setText(String.valueOf(1));
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						itemClick(null, itemView, 0, position);
						dialog.dismiss();
					}
				});
			}else{
				tvContent.setText("医生已接受您的咨询，请立即支付！");
				btnOk.setText("立即支付");
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showDialog(consultId, position);
						dialog.dismiss();
					}
				});
			}
		} else {
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
		}
	}

	private void getWatingNum(final String consultId, final int position, final View view) {
		askService.getQueueByConsult(consultId, new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				// 获取等待人数
				Map<String, Object> map = (Map<String, Object>) resultList;
				// The casts require consultFee to be a Double and waitingNum and status to be
				// Integers. A fee of exactly 0.0 triggers a full reload instead of a dialog.
				if (map.containsKey("consultFee") && (Double)map.get("consultFee") == 0.0) {
					//变为免费咨询需要刷新
					mPage = 1;
					getData();
				} else if(map.containsKey("status")){
					show((Integer) map.get("waitingNum"), (Integer)map.get("status"), consultId, position, view);
				} else {
					// With no status in the map, show gets null for both status and itemView. It
					// then either offers payment or only closes, and never touches the row view.
					show((Integer) map.get("waitingNum"), null, consultId ,position, null);
				}
			}

			@Override
			public void onError(String error) {
				showShortToast(error);
			}
		});
	}

	private void getData() {
		// When UserService.replace() returns false, no request is made: Login opens and the host
		// activity finishes.
		if (UserService.replace()) {
			askService.setResultListener(new OnResultListener() {

				@Override
				public void onSuccess(Object resultList) {
					mListView.onLoadComplete();
					mListView.onRefreshComplete();
					// Example: a refresh returning 8 rows over 10 old rows leaves 8. A later load
					// of page 2 returning 10 rows makes 18.
					if (mPage == 1) {
						askDataList.clear();
					}
					askDataList.addAll((List<MAsk>) resultList);
					askAdt.notifyDataSetChanged();
					mListView.setResultSize(((List<MAsk>) resultList).size());
				}

				@Override
				public void onError(final String error) {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					// Error handling is posted to the UI thread because it updates the list view
					// and shows toasts.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mListView.onLoadComplete();
							mListView.onRefreshComplete();
							mListView.setResultSize(0);
							// When handleUnLogin returns true it has dealt with the error, so no
							// toast is shown.
							if (LoginUnuseHandle.handleUnLogin(
									getActivity(), error)) {
							} else {
								showShortToast(error);
							}
						}
					});

				}
			});
			askService.getAskList(mPage, mType);
		} else {
			Intent intent = new Intent(getActivity(),Login.class);
			startActivity(intent);
			getActivity().finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result disables the reload that onResume does for isFromBegin.
		isCompleteOnactivity = true;
		// The switch is on resultCode, not requestCode. Activity.RESULT_CANCELED is 0, so
		// returning by back reloads page 1. RESULT_OK, which is -1, falls to default and reloads
		// too.
		switch (resultCode) {
		case 0:
			mPage = 1;
			getData();
		break;
			
		case 1:
			if (data != null) {
				try {
					int state = Integer.valueOf(data.getStringExtra("state"));
					// If the position extra is missing it defaults to -1, so remove throws and the
					// catch below leaves the list unchanged.
					int position = data.getIntExtra("position", -1);
					if (state == 11) { 
						MAsk ask = askDataList.remove(position);
						MAsk ma = MAsk.copyMask(ask);
						ma.status = 1;
						ma.ispaid = true;
						askDataList.add(position, ma);
						askAdt.notifyDataSetChanged();
						Intent i = new Intent(getActivity(), AskDetail.class);
						i.putExtra("consultId", String.valueOf(ask.id));
						i.putExtra("status", String.valueOf(ma.status));
						i.putExtra("position", position);
						i.putExtra("title", ask.title);
						i.putExtra("content", ask.content);
						// isRead is set on the copy that is already in the list, so it shows on
						// the next redraw of the adapter.
						ma.isRead = 1;
						startActivityForResult(i, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			if (data != null) {
				try {
					int status = Integer.valueOf(data
							.getStringExtra("status"));
					int position = data.getIntExtra("position", -1);
					String score = data.getStringExtra("score");
					// Out-of-range positions are skipped, so a result for a row that no longer
					// exists changes nothing.
					if (position >= 0 && position < askDataList.size()) {
						MAsk ask = askDataList.remove(position);
						// For list type 1, statuses 5, 4 and 2 leave the row removed instead of
						// re-inserting it.
						if (mType == 1
								&& (status == 5 || status == 4 
								|| status == 2)) {
							askAdt.notifyDataSetChanged();
							break;
						}
						MAsk ma = MAsk.copyMask(ask);
						ma.status = status;
						// A returned score is parsed into the copy. A non-numeric score throws and
						// is caught, and the row stays removed.
						if (score != null) {
							ma.score = Integer.valueOf(score);
						}
						askDataList.add(position, ma);
						askAdt.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// Only case 2 without data reaches this return, which skips the super call.
			return;
		
		// Same full reload as default.
		case 4:
			mPage = 1;
			getData();
			break;
			
		default:
			mPage = 1;
			getData();
			break;
			
		}
		// Every other path ends with the base class handling the result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fragmentCallBack = (AskList) activity;
	}
	/**
	 * 咨询支付
	 */
	private void showDialog(String idstr ,final int position) {
		final PayDailog dilog = new PayDailog(getActivity(), "请选择支付");
		dilog.show();
		final String str = idstr;
		dilog.setClickListener(new PayDailog.ClickListener() {

			@Override
			public void onPayMember() {
				dilog.dismiss();
				Intent intent = new Intent(getActivity(), PayMember.class);
				// PayMember is started with request code 1, and its resultCode picks the branch in
				// onActivityResult.
				startActivityForResult(intent, 1);
			}

			@Override
			public void onPayAlone() {
				dilog.dismiss();
				// continuePay returns the order string that the Alipay PayTask needs.
				mService.continuePay(str, 
						new OnResultListener() {
					
					@Override
					public void onSuccess(Object resultList) {
						
						final String orderInfo = (String) resultList;
						
				        Runnable payRunnable = new Runnable() {

				            @Override
				            public void run() {
				            	PayTask alipay = new PayTask(getActivity());
				            	// payV2 blocks until the payment flow ends, and true asks it to
				            	// show its loading indicator.
				            	Map<String, String> result = alipay.payV2(orderInfo, true);
				                Log.i("msp", result.toString());
				                
				                Message msg = new Message();
				                msg.what = 5;
				                // The row position travels in arg1 so the handler can patch the
				                // paid row.
				                msg.arg1 = position;
				                msg.obj = result;
				                mHandler.sendMessage(msg);
				            }
				        };
				        // 必须异步调用
				        Thread payThread = new Thread(payRunnable);
				        payThread.start();
					}
					
					@Override
					public void onError(String error) {
						showShortToast(error);
					}
				});
			}

			@Override
			public void onCancel() {
				dilog.dismiss();

			}
		});
	}
	/**
	 * 咨询
	 */
	public void openBegainAsk() {
		Intent intent = new Intent(getActivity(), ConsultChooseDoctorList.class);
		startActivityForResult(intent, 1);
	}

	// 继续支付
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 5: {
				// The raw result map from payV2 is wrapped so that its status and result fields
				// can be read.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
	                Toast.makeText(getActivity(), "支付成功",
	                        Toast.LENGTH_SHORT).show();
	                try {
						int position = msg.arg1;
						// Same in-place replacement as in onActivityResult. The intent reads the
						// paid status from the copy now in the list, and isRead is set on that
						// copy. A stale position throws and is caught below.
						MAsk ask = askDataList.remove(position);
						MAsk ma = MAsk.copyMask(ask);
						ma.status = 1;
						ma.ispaid = true;
						askDataList.add(position, ma);
						askAdt.notifyDataSetChanged();
						Intent i = new Intent(getActivity(), AskDetail.class);
						i.putExtra("consultId", String.valueOf(ask.id));
						i.putExtra("status", String.valueOf(ma.status));
						i.putExtra("position", position);
						i.putExtra("title", ask.title);
						i.putExtra("content", ask.content);
						ma.isRead = 1;
						startActivityForResult(i, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					 Toast.makeText(getActivity(), "支付失败",
							 Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
			default:
				break;
			}
		};
	};
}
