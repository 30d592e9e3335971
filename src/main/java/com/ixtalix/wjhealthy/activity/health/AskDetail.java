/*
 * Keeps one consultation screen in step with the server. getData pulls records newer than mLastId
 * and calls itself again while pages come back full or a call was queued, and pushes from
 * PushService reach it on the UI thread only while the screen is resumed. Rating, ending,
 * refunding and changing doctor each go through AskService and then setStatus, which rewrites the
 * activity result and shows or hides the actions. Voice rows are downloaded, then played on one
 * MediaPlayer at a time, which is released on the next play or on destroy.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.archive.Conclution;
import com.ixtalix.wjhealthy.activity.common.ActImageShow;
import com.ixtalix.wjhealthy.adapter.AskAdapter;
import com.ixtalix.wjhealthy.adapter.AskDetailAdapter;
import com.ixtalix.wjhealthy.adapter.AskDetailArchiveAdapter;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.common.MyDialog;
import com.ixtalix.wjhealthy.common.PushService;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.NoScrollListView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.ui.TopBar.ButtonClickListener;
import com.ixtalix.wjhealthy.model.MArchive;
import com.ixtalix.wjhealthy.model.MConsult;
import com.ixtalix.wjhealthy.service.AskService;
import com.ixtalix.wjhealthy.service.DownloadFile;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One consultation: its messages, oldest first, loaded after the last record id held (a page of
 * 10 at a time until a short page), and the reports attached to it. While the consultation goes on
 * the patient can ask again or end it; the doctor's rows ask for a score or whether to take another
 * doctor. Every change of status is handed back to DealingAsk as result 2 with "status",
 * "position" and, once rated, "score".
 */
public class AskDetail extends BaseActivity {
	/**
	 * Request codes that onActivityResult tells apart.
	 */
	private static final int REQ_ASK_AGAIN = 1;
	private static final int REQ_CHANGE_DOCTOR = 2;
	/**
	 * A reply of at least this many records means more may wait, so getData fetches again.
	 */
	private static final int PAGE_SIZE = 10;
	/** refundOrChangeDoctor's type: the patient takes another doctor, or wants the fee back. */
	private static final String TYPE_CHANGE_DOCTOR = "1";
	private static final String TYPE_REFUND = "0";
	private TopBar mTitleBar;
	private ListView mListView;
	private NoScrollListView mLvArchive;
	private View mLlArchive;
	private TextView mTvDoctor;
	private Button mBtnAskAgain;
	private List<MConsult> mList;
	private List<Object> mArchiveList;
	private AskDetailAdapter mAdapter;
	private AskDetailArchiveAdapter mArchiveAdapter;
	private HealthyService mService;
	private AskService mAskService;
	/**
	 * At most one player exists; stopVoice releases it.
	 */
	private MediaPlayer mPlayer;
	private String mConsultId;
	private String mDoctorId;
	/**
	 * Null until a score is sent; once set, it goes into every later result.
	 */
	private String mScore;
	/**
	 * Compared with AskAdapter's status constants to decide which actions show.
	 */
	private int mStatus;
	/**
	 * The caller's row, -1 if none was given, handed back unchanged.
	 */
	private int mPosition;
	/**
	 * Highest record id received so far; 0 means nothing is loaded yet, which makes the next reply
	 * fill the header too.
	 */
	private int mLastId;
	private boolean isLoading;
	/**
	 * Set when getData is called during a load, so one more load follows it.
	 */
	private boolean isLoadAgain;
	/**
	 * True between onResume and onPause; push refreshes are taken only while it is true.
	 */
	private boolean isShowing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_ask_detail);
		initView();
		onCreateTitleBar();
		initEvents();
		// super.onCreate runs last, after the views, the listeners and the first load are set up.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		mConsultId = intent.getStringExtra("consultId");
		// The status extra must be a decimal string; a missing or non-numeric one throws
		// NumberFormatException here.
		mStatus = Integer.parseInt(intent.getStringExtra("status"));
		mPosition = intent.getIntExtra("position", -1);
		((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.tv_content)).setText(intent.getStringExtra("content"));
		mTvDoctor = (TextView) findViewById(R.id.tv_doctor);
		mLlArchive = findViewById(R.id.ll_archive);
		mLvArchive = (NoScrollListView) findViewById(R.id.lv_archive);
		mListView = (ListView) findViewById(R.id.list_view);
		mBtnAskAgain = (Button) findViewById(R.id.btn_ask_again);
		mList = new ArrayList<MConsult>();
		mAdapter = new AskDetailAdapter(mList);
		mListView.setAdapter(mAdapter);
		mArchiveList = new ArrayList<Object>();
		mArchiveAdapter = new AskDetailArchiveAdapter(this, mArchiveList, mLvArchive);
		mLvArchive.setAdapter(mArchiveAdapter);
		mService = new HealthyService();
		mAskService = new AskService();
	}

	@Override
	protected void onCreateTitleBar() {
		mTitleBar = (TopBar) findViewById(R.id.titlebar);
		mTitleBar.setClickListener(new ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				endConsult();
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
		// Runs after mTitleBar is assigned and after initView found the button, since it sets the
		// visibility of both views.
		showActions();
	}

	@Override
	protected void initEvents() {
		mBtnAskAgain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AskDetail.this, AskAgain.class);
				intent.putExtra("consultId", mConsultId);
				// Whatever the result code, onActivityResult loads the records added since.
				startActivityForResult(intent, REQ_ASK_AGAIN);
			}
		});
		mLvArchive.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AskDetail.this, Conclution.class);
				// Assumes every entry of the archive list is an MArchive.
				intent.putExtra("idRow", ((MArchive) mArchiveList.get(position)).idRow);
				startActivity(intent);
			}
		});
		mAdapter.setClickListener(new AskDetailAdapter.GrideViewOnItemClick() {
			@Override
			public void onItemClick(List<Object> picList, int position) {
				Intent intent = new Intent(AskDetail.this, ActImageShow.class);
				// Copied into an ArrayList so it goes into the extra as a Serializable.
				intent.putExtra("pictureList", new ArrayList<Object>(picList));
				intent.putExtra("currentPosition", position);
				startActivity(intent);
			}
		});
		mAdapter.setVoiceClickListener(new AskDetailAdapter.VoiceClick() {
			@Override
			public void onLeftVoiceClick(String voiceUrl, TextView tv) {
				playVoice(voiceUrl);
			}

			@Override
			public void onRightVoiceClick(String voiceUrl, TextView tv) {
				// Either side's voice plays the same way.
				playVoice(voiceUrl);
			}
		});
		mAdapter.setScoreListener(new AskDetailAdapter.ScoreListener() {
			@Override
			public void onScore(String score) {
				score(score);
			}

			@Override
			public void onChoice(int option) {
				// The row's buttons are 接受 (take another doctor) then 不接受 (refund).
				refundOrChangeDoctor(option == 0 ? TYPE_CHANGE_DOCTOR : TYPE_REFUND);
			}
		});
		// Pushes arrive on the socket's thread; they are taken here only while this screen shows.
		PushService.setRefreshListener(new PushService.RefreshListener() {
			@Override
			public boolean onRefresh() {
				// Returns false while the screen is not in front, so nothing is loaded then.
				if (!isShowing) {
					return false;
				}
				// Moves to the UI thread because getData touches views and the loading flags.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getData();
					}
				});
				return true;
			}
		});
		// The first load, with mLastId 0, also fills the doctor line and the reports.
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShowing = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShowing = false;
	}

	/**
	 * Appends the records after mLastId; a full page asks for the next one. A call while a load is
	 * running is done after it.
	 */
	private void getData() {
		if (isLoading) {
			// Several calls during one load still add only one extra load.
			isLoadAgain = true;
			return;
		}
		isLoading = true;
		mService.getConsultInfo(mConsultId, mLastId, new OnResultListener() {
			@Override
			public void onSuccess(Object result) {
				isLoading = false;
				Map<String, Object> map = (Map<String, Object>) result;
				List<MConsult> list = (List<MConsult>) map.get("consultList");
				// Only the first reply after a start or reload sets the header part.
				if (mLastId == 0) {
					mDoctorId = (String) map.get("doctorId");
					// A null doctor name leaves just the label; the paid time is added only when
					// present.
					String doctor = "医生：" + (map.get("doctorName") == null ? "" : map.get("doctorName"));
					if (map.get("paidTime") != null) {
						doctor += "    支付时间：" + map.get("paidTime");
					}
					mTvDoctor.setText(doctor);
					mArchiveList.clear();
					// The reply must carry an archive list, since addAll of null throws.
					mArchiveList.addAll((List<Object>) map.get("archiveList"));
					mArchiveAdapter.notifyDataSetChanged();
					mLlArchive.setVisibility(mArchiveList.isEmpty() ? View.GONE : View.VISIBLE);
				}
				for (MConsult consult : list) {
					mList.add(consult);
					// For records 11, 12 and 13, mLastId becomes 13, the start of the next
					// request.
					mLastId = Math.max(mLastId, consult.recordId);
				}
				mAdapter.notifyDataSetChanged();
				if (!list.isEmpty()) {
					// Scrolls to the newest record.
					mListView.setSelection(mList.size() - 1);
				}
				// E.g. a full page of 10 fetches again after the new mLastId, while a page of 7
				// with nothing queued stops.
				if (list.size() >= PAGE_SIZE || isLoadAgain) {
					// Cleared before the call so the queued request is served once.
					isLoadAgain = false;
					getData();
				}
			}

			@Override
			public void onError(String error) {
				isLoading = false;
				// An error also drops a queued load.
				isLoadAgain = false;
				// When handleUnLogin returns false, the error is shown as a toast.
				if (!LoginUnuseHandle.handleUnLogin(AskDetail.this, error)) {
					showShortToast(error);
				}
			}
		});
	}

	private void reload() {
		mList.clear();
		// Resetting to 0 makes the next reply refill the header and the reports.
		mLastId = 0;
		getData();
	}

	private void endConsult() {
		final MyDialog dialog = new MyDialog(this, "确定结束本次咨询吗？");
		dialog.show();
		dialog.setClickListener(new MyDialog.ClickListener() {
			@Override
			public void onButtonOk() {
				dialog.dismiss();
				showUnClickableProcessDialog(AskDetail.this);
				mAskService.updateConsultStatus(mConsultId, new OnResultListener() {
					@Override
					public void onSuccess(Object resultList) {
						closeProcessDialog();
						// Then pulls any records added since.
						setStatus(AskAdapter.STATUS_NO_SCORE);
						getData();
					}

					@Override
					public void onError(String error) {
						closeProcessDialog();
						showShortToast(error);
					}
				});
			}

			@Override
			public void onButtonCancel() {
				dialog.dismiss();
			}
		});
	}

	private void score(final String score) {
		showUnClickableProcessDialog(this);
		mAskService.score(mConsultId, score, new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				showShortToast("评价成功");
				// Set before setStatus so the result carries the score.
				mScore = score;
				setStatus(AskAdapter.STATUS_SCORE);
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	/**
	 * A refund leaves the consultation refunding; taking another doctor goes on to the doctor list
	 * in its change mode, which ends with result 3 once the doctor is changed.
	 */
	private void refundOrChangeDoctor(final String type) {
		showUnClickableProcessDialog(this);
		mAskService.refundOrChangeDoctor(mConsultId, type, new OnResultListener() {
			@Override
			public void onSuccess(Object message) {
				closeProcessDialog();
				showShortToast((String) message);
				if (TYPE_REFUND.equals(type)) {
					// A refund only changes the status; no other screen opens.
					setStatus(AskAdapter.STATUS_MONEY_BACKING);
				} else {
					setStatus(AskAdapter.STATUS_CHANGE_DOCTOR);
					Intent intent = new Intent(AskDetail.this, ConsultChooseDoctorList.class);
					// The change mode is passed as the intent's flags value.
					intent.setFlags(ConsultChooseDoctorList.TYPE_CHANGE_DOCTOR);
					intent.putExtra("doctorId", mDoctorId);
					intent.putExtra("consultId", mConsultId);
					startActivityForResult(intent, REQ_CHANGE_DOCTOR);
				}
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	private void setStatus(int status) {
		mStatus = status;
		Intent data = new Intent();
		data.putExtra("status", String.valueOf(mStatus));
		data.putExtra("position", mPosition);
		if (mScore != null) {
			data.putExtra("score", mScore);
		}
		// Each call replaces the previous result, so the caller sees only the latest status.
		setResult(2, data);
		showActions();
	}

	/** Asking again and ending are offered only while the consultation goes on. */
	private void showActions() {
		int visibility = mStatus == AskAdapter.STATUS_UNREAD || mStatus == AskAdapter.STATUS_GOING_ON
				|| mStatus == AskAdapter.STATUS_CHANGE_DOCTOR ? View.VISIBLE : View.GONE;
		mBtnAskAgain.setVisibility(visibility);
		// The title bar's right text is the end button, hidden together with the ask-again button.
		mTitleBar.getRightTextView().setVisibility(visibility);
	}

	/** Voices are fetched into the app's amr folder (kept there), then played. */
	private void playVoice(String voiceUrl) {
		DownloadFile download = new DownloadFile();
		download.setListener(new DownloadFile.OnDownloadListener() {
			@Override
			public void onSuccess(String localUrl) {
				// A download that finishes after the screen has begun to close plays nothing.
				if (isFinishing()) {
					return;
				}
				// Releases any earlier player, so only one voice plays at a time.
				stopVoice();
				mPlayer = new MediaPlayer();
				try {
					mPlayer.setDataSource(localUrl);
					// prepare blocks until the local file is ready to play.
					mPlayer.prepare();
					mPlayer.start();
				} catch (IOException e) {
					showShortToast("语音播放失败");
				}
			}

			@Override
			public void onError() {
				showShortToast("语音下载失败");
			}
		});
		download.down(Consts.serverUrl(voiceUrl));
	}

	private void stopVoice() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_ASK_AGAIN) {
			getData();
		} else if (requestCode == REQ_CHANGE_DOCTOR && resultCode == 3) {
			reload();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Cleared so pushes stop reaching this screen; the player is then released.
		PushService.setRefreshListener(null);
		stopVoice();
		super.onDestroy();
	}
}
