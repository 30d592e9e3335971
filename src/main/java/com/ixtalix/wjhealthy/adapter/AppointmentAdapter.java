/*
 * Adapts MAppointment records to rows of the list_item_appointment layout, caching each row's
 * seven text views in a ViewHolder stored as the view tag. getView takes the item at the given
 * position and fills in its name, the male and female prices, sex, address id and address. The
 * price views follow one shared rule for missing values.
 */
package com.ixtalix.wjhealthy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.model.MAppointment;

import java.util.List;

public class AppointmentAdapter extends ArrayAdapter<MAppointment> {
	private Context mContext;
	public AppointmentAdapter(Context context, List<MAppointment> objects) {
		super(context, 0, objects);
		mList = objects;
		mContext = context;
	}

	private int current;

	class ViewHolder {
		TextView tvId, tvName, tvPriceMail, tvPriceFemail, tvType, tvAddr, tvHospitalName;
	}

	private List<MAppointment> mList;

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		// The inflater is taken from the context given to the constructor on every call, whether
		// or not the row is recycled.
		LayoutInflater inflater = LayoutInflater.from(mContext);

		ViewHolder holder;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = inflater.inflate(R.layout.list_item_appointment, parent, false);
			holder.tvId = (TextView) rowView.findViewById(R.id.item_id);
			holder.tvName = (TextView) rowView.findViewById(R.id.item_name);
			holder.tvPriceMail = (TextView) rowView.findViewById(R.id.tv_price_mail);
			holder.tvPriceFemail = (TextView) rowView.findViewById(R.id.tv_price_femail);
			holder.tvType = (TextView) rowView.findViewById(R.id.item_type);
			holder.tvAddr = (TextView) rowView.findViewById(R.id.item_addrId);
			holder.tvHospitalName = (TextView) rowView.findViewById(R.id.tv_hospitalName);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		MAppointment appoint = getItem(position);
		// The id view receives the address id as text, while the hospital-name view further down
		// receives addr.
		holder.tvId.setText(String.valueOf(appoint.addrId));
		holder.tvName.setText(appoint.name);
		// A null price and the literal 无 both render as 无 with no currency sign; any other value
		// gets the ￥ prefix, so 200 shows as ￥200.
		if(appoint.priceForMale!=null){
			holder.tvPriceMail.setText(appoint.priceForMale.equals("无")?"无":"￥"+appoint.priceForMale);
		}else{
			holder.tvPriceMail.setText("无");
		}
		// The female price follows the same rule as the male price above.
		if(appoint.priceForFemale!=null){
			holder.tvPriceFemail.setText(appoint.priceForFemale.equals("无")?"无":"￥"+appoint.priceForFemale);
		}else{
			holder.tvPriceFemail.setText("无");
		}
		holder.tvType.setText(String.valueOf(appoint.sex));
		holder.tvAddr.setText(appoint.addrId);
		holder.tvHospitalName.setText(appoint.addr);

		return rowView;
	}

	public void setCurrent(int i) {
		current = i;
	}
	


}
