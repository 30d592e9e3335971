/*
 * Grid adapter for the picked pictures. getCount reports one cell more than the list holds, and
 * getView turns that last cell into the "add" cell by hiding the picture and showing the text.
 * Picture cells load their path as a file URI through ImageManager.
 */
package com.ixtalix.wjhealthy.common.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.ImageManager;

import java.util.List;

/**
 * A cell per picked picture, then one more "add" cell at position list.size().
 */
public class SelectedAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> mList;

	public SelectedAdapter(Context context, List<String> list, GridView gridView) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		// An empty list still gives one cell: the add cell at position 0.
		return mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so position list.size() yields null.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.common_grid_selected_item, parent, false);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tvAdd = (TextView) convertView.findViewById(R.id.tv_add);
			convertView.setTag(holder);
		} else {
			// A recycled view may come from a picture cell or from the add cell, so both branches
			// below set the visibility of both views. Leaving one out would let a reused cell show
			// the wrong view.
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == mList.size()) {
			holder.ivPic.setVisibility(View.GONE);
			holder.tvAdd.setVisibility(View.VISIBLE);
		} else {
			holder.tvAdd.setVisibility(View.GONE);
			holder.ivPic.setVisibility(View.VISIBLE);
			ImageManager.load("file://" + mList.get(position), holder.ivPic);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivPic;
		TextView tvAdd;
	}
}
