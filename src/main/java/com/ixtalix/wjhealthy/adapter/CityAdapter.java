/*
 * Shows one selectable list of cities, countries, hospitals, departments or sub-departments,
 * taking the id and name fields according to each item's runtime type. The row at the index passed
 * to setCurrent is highlighted. City and department rows show the tag view and the normal
 * background; other kinds turn the name red. Other rows get black text, and city and department
 * rows are repainted white on each bind, so a recycled row loses an earlier highlight.
 */
package com.ixtalix.wjhealthy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.model.Country;
import com.ixtalix.wjhealthy.model.Hospital;
import com.ixtalix.wjhealthy.model.MCity;
import com.ixtalix.wjhealthy.model.MDepartment;
import com.ixtalix.wjhealthy.model.MDepartmentSub;

import java.util.List;

public class CityAdapter<E> extends ArrayAdapter<E> {
	
	Context context;
	Holder holder;
	private List<E> dataList;
	/**
	 * Selected position, 0 at start, so the first row is highlighted until setCurrent is called.
	 */
	private int current;

	public CityAdapter(Context context, List<E> dataList) {
		super(context, 0, dataList);
		this.context = context;
		this.dataList = dataList;
		current = 0;
	}

	/**
	 * 设置当前选中的位置，用于颜色区分
	 */
	public void setCurrent(int current) {
		// Only stores the index; rows change the next time getView runs, for example after
		// notifyDataSetChanged.
		this.current = current;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		if (rowView == null) {
			holder = new Holder();
			rowView = inflater.inflate(R.layout.list_item_simple,
					null);
			holder.tvId = (TextView) rowView
					.findViewById(R.id.item_id);
			holder.tvText1 = (TextView) rowView
					.findViewById(R.id.item_name);
			holder.vTag = rowView
					.findViewById(R.id.v_simple_tag);
			rowView.setTag(holder);
		} else {
			holder = (Holder) rowView.getTag();
		}
		// The tag is hidden on every bind; only a selected city or department row shows it again.
		holder.vTag.setVisibility(View.INVISIBLE);
		E o = dataList.get(position);
		if (o instanceof MCity) {
			holder.tvId.setText(String.valueOf(((MCity) o).id));
			// String.valueOf turns a null name into the text "null" rather than failing.
			holder.tvText1.setText(String.valueOf(((MCity) o).name));
			rowView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		} else if (o instanceof Country) {
			holder.tvId.setText(String.valueOf(((Country) o).id));
			holder.tvText1.setText(String.valueOf(((Country) o).name));
		} else if (o instanceof Hospital) {
			holder.tvId.setText(String.valueOf(((Hospital) o).id));
			holder.tvText1.setText(String.valueOf(((Hospital) o).name));
		} else if (o instanceof MDepartment) {
			holder.tvId.setText(String.valueOf(((MDepartment) o).deptId));
			holder.tvText1.setText(String.valueOf(((MDepartment) o).deptName));
			rowView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		} else if (o instanceof MDepartmentSub) {
			holder.tvId.setText(String.valueOf(((MDepartmentSub) o).subId));
			holder.tvText1
					.setText(String.valueOf(((MDepartmentSub) o).subName));
		}
		// Selecting a country, hospital or sub-department only recolors its text; this method
		// never sets a background for those rows.
		if (current == position) {
			if (o instanceof MCity || o instanceof MDepartment) {
				holder.vTag.setVisibility(View.VISIBLE);
				rowView.setBackgroundColor(context.getResources().getColor(
						R.color.background_normal));
			} else {
				holder.tvText1.setTextColor(context.getResources().getColor(
						R.color.red));
			}
		} else {
			holder.tvText1.setTextColor(context.getResources().getColor(
					R.color.textBlack));
		}
		return rowView;
	}

	class Holder {
		TextView tvId;
		TextView tvText1;
		TextView tvText2;
		View vTag;
	}
}
