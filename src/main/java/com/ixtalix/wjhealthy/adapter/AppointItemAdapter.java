/*
 * Binds a list of appointment detail items into rows of the list_item_child layout, reusing row
 * views through a ViewHolder kept in each view's tag. The adapter is generic in E, but getView
 * casts every element to MAppointentDetailItem, so the list passed in must hold only that type or
 * a ClassCastException is thrown.
 */
package com.ixtalix.wjhealthy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.model.MAppointentDetailItem;

import java.util.List;

public class AppointItemAdapter<E> extends ArrayAdapter<E> {
	List<E> mList;
	/**
	 * Keeps its own reference to the list so getView can read items directly, and builds on the
	 * context from App rather than on a caller's context.
	 */
	public AppointItemAdapter(List<E> subList) {
		super(App.getContext(), 0, subList);
		mList = subList;
	}
	class ViewHolder{
		TextView tvId, tvName, tvPrice;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its three text views looked up once; recycled rows get the
		// same holder back from the tag and skip findViewById.
		if(convertView == null){
			convertView = LayoutInflater.from(App.getContext()).inflate(R.layout.list_item_child, parent, false);
			holder = new ViewHolder();
			holder.tvId = (TextView)convertView.findViewById(R.id.item_id);
			holder.tvName = (TextView)convertView.findViewById(R.id.item_name);
			holder.tvPrice = (TextView)convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		MAppointentDetailItem item = (MAppointentDetailItem)mList.get(position);
		// A row with no item name shows the title instead and no price.
		if(item.itemName == null || "".equals(item.itemName)){
			holder.tvName.setText(item.title);
			holder.tvPrice.setText("");
		}else{
			holder.tvName.setText(item.itemName);
			// The price gets a leading minus sign, so a price of 30 displays as -30.
			holder.tvPrice.setText("-"+item.price);
		}
		return convertView;
	}
	
}
