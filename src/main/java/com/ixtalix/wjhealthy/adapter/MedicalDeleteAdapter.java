/*
 * Lists exam items, each with a checkbox bound to its isSelection flag plus its name and price,
 * and writes the box's state back into the item when the user taps it.
 */
package com.ixtalix.wjhealthy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.model.MAppointentDetailItem;

import java.util.List;

/**
 * The exam items that may be left out; unchecking a row clears the item's isSelection.
 */
public class MedicalDeleteAdapter extends ArrayAdapter<MAppointentDetailItem> {

	public MedicalDeleteAdapter(List<MAppointentDetailItem> list) {
		// Resource 0 is never used, because getView inflates its own layout.
		super(App.getContext(), 0, list);
	}

	class ViewHolder {
		CheckBox cbSelect;
		TextView tvName, tvPrice;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(App.getContext()).inflate(R.layout.list_item_medical_delete, parent, false);
			holder = new ViewHolder();
			holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MAppointentDetailItem item = getItem(position);
		holder.tvName.setText(item.itemName);
		holder.tvPrice.setText(item.price == null ? "" : "￥" + item.price);
		holder.cbSelect.setChecked(item.isSelection);
		// The listener is replaced on every bind, so a recycled row writes to the item it now
		// shows. A click listener is used because the setChecked call above does not fire it, so
		// binding never changes an item.
		holder.cbSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.isSelection = ((CheckBox) v).isChecked();
			}
		});
		return convertView;
	}
}
