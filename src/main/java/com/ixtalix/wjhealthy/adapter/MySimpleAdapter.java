/*
 * Shows MSimpleModel items as two-text rows holding an id and a name. A row is inflated once and
 * its views are cached in a Holder kept as the view's tag. getView reads items from the list
 * passed to the constructor, which is the same list handed to ArrayAdapter.
 */
package com.ixtalix.wjhealthy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.model.MSimpleModel;

import java.util.List;

public class MySimpleAdapter extends ArrayAdapter<Object> {
	private List<Object> dataList;
	Context context;

	Holder holder;
	private int current;

	public MySimpleAdapter(Context context, List<Object> dataList) {
		// Resource id 0 is passed because getView inflates its own layout.
		super(context,0,dataList);
		this.context = context;
		this.dataList = dataList;
		current = 0;
	}

	public void setCurrent(int index){
		current = index;
	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context); 
		if (rowView == null) {
			holder = new Holder();
			rowView = inflater.inflate(R.layout.list_item_simple,
					null);
			holder.tvId = (TextView) rowView.findViewById(R.id.item_id);
			holder.tvText1 = (TextView) rowView.findViewById(R.id.item_name);
			rowView.setTag(holder);

		} else {
			holder = (Holder) rowView.getTag();
		}
			// Every element must be an MSimpleModel; any other type fails this cast.
			MSimpleModel o = (MSimpleModel)dataList.get(position);
		holder.tvId.setText(String.valueOf(o.id));
		// String.valueOf makes a null name show as the word null.
		holder.tvText1.setText(String.valueOf(o.name));

		return rowView;
	}


	class Holder {
		TextView tvId;
		TextView tvText1;
		TextView tvText2;
	}
}
