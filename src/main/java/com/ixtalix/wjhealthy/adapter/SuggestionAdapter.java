/*
 * Shows feedback entries as rows with id, content, time and a reply status badge. A row is
 * inflated once and its four TextViews are cached in a Holder kept as the view's tag. For
 * MSuggestion items, getView fills the texts and picks the badge label and rounded background from
 * dealFlag.
 */
package com.ixtalix.wjhealthy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.model.MSuggestion;

import java.util.List;

public class SuggestionAdapter<E> extends ArrayAdapter<E> {
	private List<E> dataList;
	Context context;

	Holder holder;

	public SuggestionAdapter(Context context, List<E> dataList) {
		// Resource id 0 is passed because getView inflates its own layout; the same list is also
		// kept in dataList for direct reads.
		super(context,0,dataList);
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context); 
		if (rowView == null) {
			holder = new Holder();
			rowView = inflater.inflate(R.layout.list_item_suggestion,
					null);
			holder.tvId = (TextView) rowView.findViewById(R.id.item_id);
			holder.tvTitle = (TextView) rowView.findViewById(R.id.item_name);
			holder.tvDate = (TextView) rowView.findViewById(R.id.item_date);
			holder.tvStatus = (TextView)rowView.findViewById(R.id.item_status);
			rowView.setTag(holder);

		} else {
			holder = (Holder) rowView.getTag();
		}
		Object o = dataList.get(position);
		// Items of any other type leave the row's views untouched, so a recycled row keeps the
		// texts it showed before.
		if(o instanceof MSuggestion){//如果是意见反馈对象
			MSuggestion suggestion = (MSuggestion)o;
			holder.tvId.setText(String.valueOf(suggestion.id));
			holder.tvTitle.setText(String.valueOf(suggestion.content));
			holder.tvDate.setText(suggestion.time);
			
			// When dealFlag is true, the badge reads "replied" on the green rounded drawable;
			// otherwise it reads "not replied" on the grey one.
			if(suggestion.dealFlag){
				holder.tvStatus.setText("已回复");
				//设置背景为圆角绿色
				holder.tvStatus.setBackground(getContext().getResources().getDrawable(R.drawable.corner_online));
			}else{
				holder.tvStatus.setText("未回复");
				//设置背景为未回复，灰色圆角
				holder.tvStatus.setBackground(getContext().getResources().getDrawable(R.drawable.corner_offine));
			}
		}

		return rowView;
	}


	class Holder {
		TextView tvId;
		TextView tvTitle;
		TextView tvDate;
		TextView tvStatus;
	}
}
