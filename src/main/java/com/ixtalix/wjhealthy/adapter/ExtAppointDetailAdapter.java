/*
 * Feeds an ExpandableListView from a list of departments, each holding its items. A group row
 * shows the department name, and a child row shows an item's id, name and price. Group and child
 * ids are just their positions, which is why hasStableIds returns false.
 */
package com.ixtalix.wjhealthy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.model.MAppointentDetailItem;
import com.ixtalix.wjhealthy.model.MAppointmentDetail;

import java.util.List;

/**
 * The items of an exam package grouped by department: a header per MAppointmentDetail, a row per
 * MAppointentDetailItem. A null list shows nothing.
 */
public class ExtAppointDetailAdapter extends BaseExpandableListAdapter {
	private List<MAppointmentDetail> mList;

	public ExtAppointDetailAdapter(List<MAppointmentDetail> list) {
		mList = list;
	}

	@Override
	public int getGroupCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Precondition: each group's items list must be non-null here.
		return mList.get(groupPosition).items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).items.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows cannot be selected, so the list does not report clicks on them.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(App.getContext()).inflate(R.layout.list_item_appoint_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(mList.get(groupPosition).departmentName);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(App.getContext()).inflate(R.layout.list_item_child, parent, false);
		}
		MAppointentDetailItem item = (MAppointentDetailItem) getChild(groupPosition, childPosition);
		// An item whose itemName is null or empty falls back to its title. A null price leaves the
		// price blank; otherwise it shows with a ￥ prefix.
		boolean noName = item.itemName == null || "".equals(item.itemName);
		((TextView) convertView.findViewById(R.id.item_id)).setText(String.valueOf(item.id));
		((TextView) convertView.findViewById(R.id.item_name)).setText(noName ? item.title : item.itemName);
		((TextView) convertView.findViewById(R.id.tv_price)).setText(item.price == null ? "" : "￥" + item.price);
		return convertView;
	}
}
