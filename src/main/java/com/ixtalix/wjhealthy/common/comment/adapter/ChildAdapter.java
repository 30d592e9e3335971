/*
 * Grid adapter for picking images from a list of file paths, with one checkbox per cell backed by
 * a parallel array of checked flags. Choices are written through to the shared
 * NativeImageLoader.mSelectList, and NativeImageLoader.allPicNum is used as the selection limit.
 * Tapping either the checkbox or the image goes through onChoose. That method updates the flag,
 * the shared list, the running count and the "完成" counter text, and it sends message -1 to the
 * handler when a new pick is refused at the limit.
 */
package com.ixtalix.wjhealthy.common.comment.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.comment.other.NativeImageLoader;
import com.ixtalix.wjhealthy.commontools.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class ChildAdapter extends BaseAdapter {
	private GridView mGridView;
	private List<String> list;
	/**
	 * Static, so every instance shares one inflater and each constructor replaces it.
	 */
	protected static LayoutInflater mInflater;
	private Handler handler;
	private TextView complete;
	/**
	 * Starts from the shared selection's size at construction; it is refreshed from it after each
	 * change.
	 */
	private int totalSelected = NativeImageLoader.getSelectSize();
	private boolean[] thumbnailsselection;

	public ChildAdapter(Context context, List<String> list, GridView mGridView,
			Handler handler, TextView complete) {
		if (list == null) {
			this.list = new ArrayList<String>();
		}else{
			this.list = list; 
		}
		
		this.mGridView = mGridView;
		this.handler = handler;
		this.complete = complete;
		mInflater = LayoutInflater.from(context);
		// One checked flag per path, set for the paths already in the shared selection; the array
		// is sized only here, so a list given later through setList keeps the old length.
		thumbnailsselection = new boolean[this.list.size()];
		for (int i = 0; i < thumbnailsselection.length; i++) {
			thumbnailsselection[i] = NativeImageLoader.mSelectList.contains(this.list.get(i));
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Set on each getView call and then used for the view tag and the image load.
	 */
	private volatile String path;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		path = list.get(position);
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.common_grid_child_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.child_image);
			viewHolder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.child_checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A reused cell is reset to the placeholder so the previous image doesn't show while
			// the new one loads.
			viewHolder.mImageView
					.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		viewHolder.mImageView.setTag(path);
		final ViewHolder holder = viewHolder;
		viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onChoose(v, position, holder);
			}
		});

		viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Treats the second child of the cell's FrameLayout as the checkbox, so a tap on
				// the picture toggles the same way as a tap on the box.
				FrameLayout parent = (FrameLayout) v.getParent();
				if (parent != null && parent.getChildCount() > 0) {
					View view = parent.getChildAt(1);
					if (view != null) {
						onChoose(view, position, holder);
					}
				}
			}
		});

		ImageManager.load("file://" + path, viewHolder.mImageView);
		// The checkbox state comes from the flag array, not from the view, because recycled cells
		// carry stale state.
		viewHolder.mCheckBox.setChecked(thumbnailsselection[position]);
		return convertView;
	}

	/**
	 * Below the limit, a tap toggles the flag and adds or removes the path in the shared list. For
	 * example, with allPicNum 9 and 8 selected, checking a ninth image makes totalSelected 9.
	 */
	private void onChoose(View v, int position, ViewHolder viewHolder) {
		CheckBox cb = (CheckBox) v;
		addAnimation(v);
		// Both limit checks compare totalSelected as it stood before this tap, so the toggle and
		// the list update always take the same branch.
		if (totalSelected < NativeImageLoader.allPicNum) {
			if (thumbnailsselection[position]) {
				cb.setChecked(false);
				thumbnailsselection[position] = false;
			} else {
				cb.setChecked(true);
				thumbnailsselection[position] = true;
			}
		}

		String path = list.get(position);
		if (totalSelected < NativeImageLoader.allPicNum) {
			if (thumbnailsselection[position]) {
				NativeImageLoader.mSelectList.add(path);
				totalSelected = NativeImageLoader.getSelectSize();
			} else {
				NativeImageLoader.mSelectList.remove(path);
				totalSelected = NativeImageLoader.getSelectSize();
			}
		} else {
			// Limit reached: only deselecting is allowed
			if (thumbnailsselection[position]) {
				viewHolder.mCheckBox.setChecked(false);
				thumbnailsselection[position] = false;
				NativeImageLoader.mSelectList.remove(path);
				totalSelected = NativeImageLoader.getSelectSize();
			} else {
				viewHolder.mCheckBox.setChecked(false);
				handler.sendEmptyMessage(-1);
			}
		}
		changeCompleteText();
	}

	private void changeCompleteText() {
		// With no selection the plain label is shown; otherwise it shows a count such as
		// "完成(3/9)".
		if (totalSelected == 0) {
			complete.setText("完成");
		} else {
			complete.setText("完成(" + totalSelected + "/"
					+ NativeImageLoader.allPicNum + ")");
		}

	}

	public class ViewHolder {
		public ImageView mImageView;
		public CheckBox mCheckBox;
	}

	public void setmGridView(GridView mGridView) {
		this.mGridView = mGridView;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Scales the view on both axes together from 0.5 up to 1.3 and settles at 1.0 over 150 ms, as
	 * feedback for each tap.
	 */
	private void addAnimation(View view) {
		float[] vaules = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f,
				1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f };
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", vaules),
				ObjectAnimator.ofFloat(view, "scaleY", vaules));
		set.setDuration(150);
		set.start();
	}
}
