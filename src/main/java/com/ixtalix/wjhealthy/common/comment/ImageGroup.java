/*
 * Lists the device's JPEG and PNG pictures grouped by folder and hands the chosen pictures back.
 * onCreate builds the list, then scanImages queries MediaStore on a new thread to fill mGroupMap
 * and signals mHandler. mHandler copies the folder keys into mGroups and refreshes GroupAdapter on
 * the main thread. Tapping a folder opens ShowImageActivity with that folder's paths; when it
 * returns RESULT_OK, its data is passed on and this screen closes too.
 */
package com.ixtalix.wjhealthy.common.comment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.comment.other.NativeImageLoader;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.utils.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表: the phone's pictures grouped by folder. A folder opens in ShowImageActivity; the pictures
 * chosen there are left in NativeImageLoader.mSelectList, and RESULT_OK goes back to the opener.
 */
public class ImageGroup extends BaseActivity {
	/**
	 * The request code that onActivityResult matches to recognise ShowImageActivity's answer.
	 */
	private static final int REQ_SHOW_IMAGE = 1;

	private ListView mListView;
	private GroupAdapter mAdapter;
	/** Folder path to the pictures in it, newest first. */
	private Map<String, ArrayList<String>> mGroupMap = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * Folder keys by list position. GroupAdapter reads only this and mGroupMap, and this list is
	 * filled only in handleMessage, after the scan has finished.
	 */
	private List<String> mGroups = new ArrayList<String>();

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeProcessDialog();
			mGroups.clear();
			// The LinkedHashMap keeps folders in the order they were first met. Since the query
			// sorts newest first, the folder holding the newest picture comes first.
			mGroups.addAll(mGroupMap.keySet());
			mAdapter.notifyDataSetChanged();
			if (mGroups.isEmpty()) {
				showShortToast("没有找到图片");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_common_image_group);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		scanImages();
	}

	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.lv_image_group);
		mAdapter = new GroupAdapter();
		mListView.setAdapter(mAdapter);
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
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String dir = mGroups.get(position);
				Intent intent = new Intent(ImageGroup.this, ShowImageActivity.class);
				intent.putStringArrayListExtra("data", mGroupMap.get(dir));
				intent.putExtra("dirName", new File(dir).getName());
				startActivityForResult(intent, REQ_SHOW_IMAGE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The folder grid may have left the loader limited to its own visible range.
		NativeImageLoader.getInstance().setFirst();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_SHOW_IMAGE && resultCode == RESULT_OK) {
			// Any other result, such as a back press, leaves this list open so another folder can
			// be chosen.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/** Reads the pictures from MediaStore on a worker thread and groups them by folder. */
	private void scanImages() {
		showUnClickableProcessDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA },
						MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " desc");
				// A null cursor skips the loop but still sends the message below, so the dialog
				// closes and the empty-list toast appears.
				if (c != null) {
					while (c.moveToNext()) {
						// Column 0 is DATA, the picture's file path; its parent directory is the
						// group key.
						String path = c.getString(0);
						String dir = new File(path).getParent();
						ArrayList<String> paths = mGroupMap.get(dir);
						if (paths == null) {
							paths = new ArrayList<String>();
							mGroupMap.put(dir, paths);
						}
						paths.add(path);
					}
					c.close();
				}
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/** One row per folder: the newest picture as cover, the folder name and the count. */
	private class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGroups.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated with a null parent, so the layout's root layout parameters are dropped
				// and the list supplies its own.
				convertView = LayoutInflater.from(ImageGroup.this).inflate(R.layout.list_item_image_group, null);
			}
			String dir = mGroups.get(position);
			List<String> paths = mGroupMap.get(dir);
			((TextView) convertView.findViewById(R.id.tv_group_name)).setText(new File(dir).getName());
			((TextView) convertView.findViewById(R.id.tv_group_count)).setText(paths.size() + "张");

			final ImageView cover = (ImageView) convertView.findViewById(R.id.iv_group_cover);
			// Every folder holds at least one path, because a group is created only when its first
			// picture is added, so index 0, the newest picture, always exists.
			String coverPath = paths.get(0);
			// The tag records which picture this row currently wants, and the callback below
			// checks it.
			cover.setTag(coverPath);
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(position, coverPath, DensityUtil.dip2px(64),
					new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							// The row may have been reused for another folder meanwhile.
							if (path.equals(cover.getTag())) {
								cover.setImageBitmap(bitmap);
							}
						}
					});
			// A bitmap returned at once is shown directly; otherwise the placeholder stays until
			// the callback delivers one for this same path.
			if (bitmap != null) {
				cover.setImageBitmap(bitmap);
			} else {
				cover.setImageResource(R.drawable.friends_sends_pictures_no);
			}
			return convertView;
		}
	}
}
