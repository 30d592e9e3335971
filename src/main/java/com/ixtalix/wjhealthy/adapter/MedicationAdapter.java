/*
 * Binds MMedication records into medication list rows. A row is inflated once and its four
 * TextViews are cached in a MedicationViewHolder kept as the view's tag. Each getView call fills
 * course of treatment, drug name, type name and time through the record's getters.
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
import com.ixtalix.wjhealthy.model.MMedication;

import java.util.List;

public class MedicationAdapter extends ArrayAdapter<MMedication> {
	private Context context;

	/**
	 * Overwritten on every getView call; it only refers to the row being bound.
	 */
	private MedicationViewHolder holder;
	private ListView listView;

	public MedicationAdapter(Context context, List<MMedication> medicationList,
                             ListView listView) {
		// Resource id 0 is passed because getView inflates its own layout.
		super(context, 0, medicationList);
		this.context = context;
		this.listView = listView;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		if (rowView == null) {
			holder = new MedicationViewHolder();
			rowView = LayoutInflater.from(context).inflate(
					R.layout.list_item_medication, null);
			// The course of treatment goes into the view with id tv_id.
			holder.mCourseTreatment = (TextView) rowView.findViewById(R.id.tv_id);
			holder.mMedicationName = (TextView) rowView.findViewById(R.id.tv_medication_name);
			holder.mTypeName = (TextView) rowView.findViewById(R.id.tv_type_name);
			holder.mTime = (TextView) rowView.findViewById(R.id.tv_time);
			rowView.setTag(holder);

		} else {
			holder = (MedicationViewHolder) rowView.getTag();
		}
		MMedication obj = getItem(position);
		// Wrapped in String.valueOf, so a null returned by any of these three getters reaches the
		// screen as the word null.
		holder.mCourseTreatment.setText(String.valueOf(obj.getCourseTreatment()));
		holder.mMedicationName.setText(String.valueOf(obj.getMedicationName()));
		holder.mTypeName.setText(String.valueOf(obj.getTypeName()));
		// The time is passed straight through without conversion.
		holder.mTime.setText(obj.getTime());

		return rowView;
	}

	static class MedicationViewHolder {
		TextView mCourseTreatment;
		TextView mMedicationName;
		TextView mTypeName;
		TextView mTime;
	}
}
