/*
 * Drives a category list in which one row is marked as current. That row gets a grey background, a
 * visible left arrow and a text slide to the right; the previously marked row is reset to white
 * with its arrow hidden. setCurrent records the old and new positions, and getView compares each
 * position against both. Rows are inflated anew on every getView call, so each bind starts from
 * the layout's defaults.
 */
package com.ixtalix.wjhealthy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.App;

import java.util.List;
import java.util.Map;

public class KnowledgeLeftAdapter extends BaseAdapter {
	/**
	 * Each map supplies the row label under the key "belong".
	 */
	private List<Map<String, String>> mList;
	private LayoutInflater mInflater;
	private int current;
	private int lastPosition;
	
	public KnowledgeLeftAdapter(List<Map<String, String>> list) {
		mList = list;
		mInflater = LayoutInflater.from(App.getContext());
		current = 0;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Call before refreshing the list: the old current becomes lastPosition so its row can be
	 * reset.
	 */
	public void setCurrent(int index){
		lastPosition = current;
		
		current = index;
	}
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; a fresh row each call carries no leftover background or
		// arrow from another position.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.list_item_knowledge_left, parent, false);
		holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
		holder.ivLeft = (ImageView)convertView.findViewById(R.id.iv_left);
		convertView.setTag(holder);
		
		Map<String,String> map = (Map<String,String>)this.getItem(position);
		holder.tvName.setText(map.get("belong"));
		
		// Current wins when both match: calling setCurrent(2) twice leaves current and
		// lastPosition both at 2, and the row stays highlighted.
		if(current == position) {
			currentAnimation(position, holder.tvName, convertView);
		} else if(lastPosition == position) {
			clearBackgroud(position, holder.tvName, convertView);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		ImageView ivLeft;
	}

	private void currentAnimation(int position, TextView tvName, View convertView) {
		//位置，背景色以及字体包括左侧小箭头
		if(convertView != null) {
			convertView.setBackgroundDrawable(App.getContext().getResources().getDrawable(R.color.grey));
			convertView.findViewById(R.id.iv_left).setVisibility(View.VISIBLE);
			//开始动画, 影响字体的位置
			TranslateAnimation animation = new TranslateAnimation(0, 30, 0, 0);
			animation.setDuration(1000);//动画时间
			// Keeps the text at its end place, 30 pixels to the right, once the one-second slide
			// finishes.
			animation.setFillAfter(true);
			tvName.setAnimation(animation);
		}
	}
	
	private void clearBackgroud(int position, TextView tvName, View convertView) {
		if(convertView != null) {
			ImageView ivLeft = ((ImageView)convertView.findViewById(R.id.iv_left));
			// The reset runs only if the arrow is visible in this view.
			if(ivLeft.getVisibility() == View.VISIBLE) {
				convertView.setBackgroundDrawable(App.getContext().getResources().getDrawable(R.color.white));
				ivLeft.setVisibility(View.INVISIBLE);
			
				// Slides the text from 30 pixels right to 30 pixels left of its resting place over
				// one second and keeps it there.
				TranslateAnimation animation = new TranslateAnimation(30, -30, 0, 0);
				animation.setDuration(1000);//动画时间
				animation.setFillAfter(true);
				tvName.setAnimation(animation);
			}
		}
	}
}
