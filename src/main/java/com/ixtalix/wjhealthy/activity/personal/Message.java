/*
 * Shows the locally stored messages in a pull-to-refresh list and asks the server for unread
 * messages. On create, the stored messages are shown first, and then getData sends the request;
 * its success handler does not read the reply but reloads the list from the MessageHelper
 * database. Tapping an item marks it read in memory and in the database and opens its detail, a
 * long press deletes it, and the title bar's right button clears every stored message after
 * confirmation. The page counter is shared by getData and getLocalMessage, which both increment
 * it.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.adapter.MessageAdapter;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.common.MyDialog;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.model.MMessage;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;
import com.ixtalix.wjhealthy.sqlite.MessageHelper;

import java.util.ArrayList;
import java.util.List;

public class Message extends BaseActivity {
	private MessageAdapter mAdapter;
	private AutoListView mListView;
	/**
	 * Backing list handed to mAdapter; it is cleared and refilled in place, so the adapter keeps
	 * the same reference.
	 */
	private List<MMessage> mMessageList;
	private UserService mService;
	private ProgressBar mProgressBar;
	private MessageHelper mHelper;
	/**
	 * Shared counter raised by both getData and getLocalMessage; a refresh resets it to zero.
	 */
	private int page;

	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.actvity_message);
		super.onCreate(arg0);
		initView();
		onCreateTitleBar();
		initEvents();
		// Stored messages appear at once, before the network call returns.
		getLocalMessage();
		getData();
	}

	@Override
	protected void initView() {
		mService = new UserService();
		mHelper=new MessageHelper(getApplicationContext());
		mListView = (AutoListView) findViewById(R.id.listView_message);
		mMessageList = new ArrayList<MMessage>();
		mAdapter = new MessageAdapter(mMessageList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {
				final MyDialog dialog = new MyDialog(Message.this, "您确定要清空所有消息吗？");
				dialog.show();
				dialog.setClickListener(new MyDialog.ClickListener() {
					@Override
					public void onButtonOk() {
						// Clearing affects only the local database, and the list is then rebuilt
						// from it.
						mHelper.clear();
						getLocalMessage();
						dialog.dismiss();
					}

					@Override
					public void onButtonCancel() {
						dialog.dismiss();
					}
				});
			}

			@Override
			public void leftButtonOnClick() {
				Message.this.finish();
			}
		});
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	protected void initEvents() {
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			public void onRefresh() {
				// Reset so that getData raises it to 1 and its success handler sees page == 1 and
				// clears the list: 0 becomes 1 in getData, then 2 in getLocalMessage.
				page = 0;
				getData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
				TextView tvId = (TextView) view.findViewById(R.id.tv_id);
				// Rows without a tv_id view are ignored.
				if (tvId != null) {
					String idStr = tvId.getText().toString();
					ImageView ivReadable = (ImageView) view.findViewById(R.id.iv_readable);
					ivReadable.setVisibility(View.INVISIBLE);
					// The click position is shifted down by one to index mMessageList.
					MMessage ms=mMessageList.get(position-1);
					ms.isRead=1;
					// The last entry is replaced, at the same place, by a field-by-field copy of
					// itself before the adapter is refreshed.
					MMessage message=mMessageList.remove(mMessageList.size()-1);
					MMessage m=new MMessage();
					m.content=message.content;
					m.extend=message.extend;
					m.isRead=message.isRead;
					m.messageId=message.messageId;
					m.time=message.time;
					m.title=message.title;
					mMessageList.add(m);
					mAdapter.notifyDataSetChanged();
					// The read flag is saved using the id text shown in the row.
					mHelper.updateRead(idStr);
					
					
					Intent intent = new Intent(Message.this, MessageDetail.class);
					intent.putExtra("title", ms.title);
					intent.putExtra("content", ms.content);
					Message.this.startActivity(intent);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long arg3) {

				TextView tvId = (TextView) view.findViewById(R.id.tv_id);
				if (tvId != null) {
					final String ids = tvId.getText().toString();

					final MyDialog dialog = new MyDialog(Message.this, "您确定要删除这条消息吗？");
					dialog.show();
					dialog.setClickListener(new MyDialog.ClickListener() {
						@Override
						public void onButtonOk() {
							// The row's id text is parsed as an integer, and the list is reloaded
							// from the database afterwards.
							mHelper.delete(Integer.valueOf(ids));
							getLocalMessage();
							dialog.dismiss();
						}

						@Override
						public void onButtonCancel() {
							dialog.dismiss();
						}
					});

				}

				// Returning true consumes the long press, so the normal click does not fire as
				// well.
				return true;
			}
		});
	}

	private void getData() {
		mService.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				mListView.onRefreshComplete();
				mListView.onLoadComplete();
				// Only the reply to the first request after a refresh, at page 1, clears the list;
				// getLocalMessage then refills it from the database.
				if (page == 1) {
					mMessageList.clear();
				}
				BaseActivity.endProgress(mProgressBar);
				getLocalMessage();
			}

			@Override
			public void onError(String error) {
				mListView.onRefreshComplete();
				mListView.onLoadComplete();
				BaseActivity.endProgress(mProgressBar);
				mListView.setResultSize(0);
				// handleUnLogin gets the error first, and a toast is shown only when it returns
				// false.
				if (!LoginUnuseHandle.handleUnLogin(Message.this, error)) {
					showShortToast(error);
				}
			}
		});
		startProgress(mProgressBar);
		// page is raised before the request, so the success handler compares against the new
		// value.
		page++;
		mService.getUnreaderMessage(Consts.userId,2);
	}
	private void getLocalMessage(){
		// page is incremented before querying, but queryAll reads every stored message whatever
		// the page, so the count changes nothing shown.
		page++;
		mMessageList.clear();
		List<MMessage> list = mHelper.queryAll(page, 10);
		mMessageList.addAll(list);
		// Result size 1 or 0 only signals whether any stored message was found.
		if (mMessageList.size() == 0) {
			mListView.setResultSize(0);
		} else {
			mListView.setResultSize(1);
		}
		mAdapter.notifyDataSetChanged();
	}
}
