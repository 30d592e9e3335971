/*
 * Binds MFollow records into follow-up list rows. Each row is inflated once, and its four
 * TextViews are cached in a FollowViewHolder kept as the view's tag. Every getView call copies id,
 * name, next date and department name from the item at that position.
 */
package com.ixtalix.wjhealthy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.model.MFollow;

import java.util.List;

public class FollowAdapter extends ArrayAdapter<MFollow> {
	private Context context;

	/**
	 * Overwritten on every getView call; it only refers to the row being bound.
	 */
	private FollowViewHolder holder;
	private ListView listView;

	public FollowAdapter(Context context, List<MFollow> followList,
                         ListView listView) {
		// Resource id 0 is passed because getView is overridden and inflates its own layout.
		super(context, 0, followList);
		this.context = context;
		this.listView = listView;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		if (rowView == null) {
			holder = new FollowViewHolder();
			rowView = LayoutInflater.from(context).inflate(
					R.layout.list_item_follow, null);
			holder.mId = (TextView) rowView.findViewById(R.id.tv_id);
			holder.mFollowName = (TextView) rowView.findViewById(R.id.tv_name);
			holder.mNextDate = (TextView) rowView.findViewById(R.id.tv_next_time);
			holder.mDepartName = (TextView) rowView.findViewById(R.id.tv_depart_name);
			rowView.setTag(holder);

		} else {
			holder = (FollowViewHolder) rowView.getTag();
		}
		MFollow obj = getItem(position);
		// String.valueOf turns the id into text before it is displayed.
		holder.mId.setText(String.valueOf(obj.id));
		holder.mFollowName.setText(obj.name);
		holder.mNextDate.setText(obj.nextDate);
		holder.mDepartName.setText(obj.deptName);

		return rowView;
	}
	
	static class FollowViewHolder {
		TextView mId;
		TextView mFollowName;
		TextView mNextDate;
		TextView mDepartName;
	}
}
