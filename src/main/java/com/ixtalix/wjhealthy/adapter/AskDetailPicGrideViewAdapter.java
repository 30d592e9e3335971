/*
 * Fills the picture grid of one consultation message, one cell per MPicture attachment. Each cell
 * shows the image loaded from the server prefix plus the attachment path, with its typeName as a
 * caption. Cells are reused through a ViewHolder kept on each cell's tag.
 */
package com.ixtalix.wjhealthy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.commontools.ImageManager;
import com.ixtalix.wjhealthy.model.MPicture;

import java.util.List;

public class AskDetailPicGrideViewAdapter extends BaseAdapter {

	/**
	 * Must hold only MPicture objects, since getView casts each item.
	 */
	private List<Object> mList;
	private LayoutInflater mInflater;

	public AskDetailPicGrideViewAdapter(List<Object> list) {
		mList = list;
		mInflater = LayoutInflater.from(App.getContext());
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All cells report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gride_item_ask_detail,
					null);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			// The image and caption are set unpressed, disabled and not clickable so they do not
			// take the taps meant for the grid's item click listener.
			holder.tvType.setPressed(false);
			holder.tvType.setEnabled(false);
			holder.tvType.setClickable(false);
			holder.ivPic.setPressed(false);
			holder.ivPic.setEnabled(false);
			holder.ivPic.setClickable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image is loaded through ImageManager on every bind, including for recycled cells.
		MPicture att = (MPicture) getItem(position);
		// 绑定图片
		ImageManager.load("http://203.0.113.10:8082" + att.path, holder.ivPic);
		holder.tvType.setText(att.typeName);

		return convertView;
	}

	static class ViewHolder {
		public ImageView ivPic;
		public TextView tvType;
	}
}
