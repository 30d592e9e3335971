/*
 * Binds MMessage objects to rows through a ViewHolder that caches the five views of a row, so
 * findViewById runs only when a row is first inflated.
 */
package com.ixtalix.wjhealthy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.model.MMessage;

import java.util.List;

/**
 * System messages; a red dot marks the unread ones (isRead 0). The hidden tv_id holds the
 * message id.
 */
public class MessageAdapter extends ArrayAdapter<MMessage> {

	public MessageAdapter(List<MMessage> list) {
		super(App.getContext(), 0, list);
	}

	class ViewHolder {
		TextView tvId, tvTitle, tvContent, tvTime;
		ImageView ivReadable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(App.getContext()).inflate(R.layout.list_item_message, parent, false);
			holder = new ViewHolder();
			holder.tvId = (TextView) convertView.findViewById(R.id.tv_id);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ivReadable = (ImageView) convertView.findViewById(R.id.iv_readable);
			// The holder rides on the row's tag and is read back when the list hands the same row
			// in again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MMessage message = getItem(position);
		holder.tvId.setText(message.messageId);
		holder.tvTitle.setText(message.title);
		holder.tvContent.setText(message.content);
		holder.tvTime.setText(message.time);
		// Any isRead value other than 0 hides the dot, and INVISIBLE keeps its space so rows line
		// up. Every field is set on each bind, because a recycled row still shows the previous
		// message.
		holder.ivReadable.setVisibility(message.isRead == 0 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
