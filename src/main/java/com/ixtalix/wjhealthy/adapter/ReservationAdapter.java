/*
 * Binds appointments to rows through a ViewHolder, writing the id, package name, exam date,
 * address and total price into cached text views.
 */
package com.ixtalix.wjhealthy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.model.MAppointment;

import java.util.List;

/**
 * The user's exam appointments (MAppointment): package, exam date, address and paid amount. The
 * hidden tv_id holds the appointment id.
 */
public class ReservationAdapter extends ArrayAdapter<Object> {

	/**
	 * The list is typed Object, yet getView casts each element to MAppointment, so any other
	 * element throws ClassCastException when its row is drawn.
	 */
	public ReservationAdapter(List<Object> list) {
		super(App.getContext(), 0, list);
	}

	class ViewHolder {
		TextView tvId, tvName, tvDate, tvAddr, tvPrice;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(App.getContext()).inflate(R.layout.list_item_reservation, parent, false);
			holder = new ViewHolder();
			holder.tvId = (TextView) convertView.findViewById(R.id.tv_id);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvAddr = (TextView) convertView.findViewById(R.id.tv_addr);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MAppointment appoint = (MAppointment) getItem(position);
		holder.tvId.setText(String.valueOf(appoint.id));
		holder.tvName.setText(appoint.name);
		holder.tvDate.setText(appoint.examDate);
		holder.tvAddr.setText(appoint.addr);
		// A null total leaves the price blank; otherwise the value follows a ￥ prefix, so 300
		// shows as ￥300.
		holder.tvPrice.setText(appoint.totalPrice == null ? "" : "￥" + appoint.totalPrice);
		return convertView;
	}
}
