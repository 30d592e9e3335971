/*
 * Binds a list of maps to rows that each show the map's "departName" value, and highlights the one
 * row whose position equals the static currentPosition.
 */
package com.ixtalix.wjhealthy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;

import java.util.List;
import java.util.Map;

/**
 * Department names ("departName") of the left list; the row at currentPosition is drawn selected:
 * grey, with its arrow shown.
 */
public class ConsultDepartmentAdapter extends ArrayAdapter<Map<String, String>> {
	/**
	 * Static, so a single selection is shared by every instance. It starts at 0, which marks the
	 * first row, and a change shows only after the list redraws, for example through
	 * notifyDataSetChanged.
	 */
	public static int currentPosition;

	public ConsultDepartmentAdapter(Context context, int resource, List<Map<String, String>> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_knowledge_left, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		ImageView ivLeft = (ImageView) convertView.findViewById(R.id.iv_left);
		tvName.setText(getItem(position).get("departName"));
		// Background and arrow are set in both cases because rows are recycled; a row reused from
		// the selected one would otherwise stay grey. INVISIBLE keeps the arrow's space so names
		// do not shift.
		boolean selected = position == currentPosition;
		convertView.setBackgroundColor(getContext().getResources().getColor(selected ? R.color.grey : R.color.white));
		ivLeft.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
