/*
 * Renders MAsk consultation records as rows of list_item_ask, showing title, times, content, an
 * unread badge and a coloured status line. Hidden text views in each row also carry the id, the
 * status code and the read flag as strings. getView binds the shared holder field to the current
 * row before calling setBadge, which acts on that field. The status line is then chosen by a fixed
 * order of checks.
 */
package com.ixtalix.wjhealthy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.ui.BadgeView;
import com.ixtalix.wjhealthy.model.MAsk;

import java.util.List;

public class AskAdapter extends ArrayAdapter<MAsk> {
	private Context context;
	private ListView listView;

	public AskAdapter(Context context, List<MAsk> askList, ListView listView) {
		super(context, 0, askList);
		this.context = context;
		this.listView = listView;
	}

	static class AskViewHolder {
		TextView mId;
		TextView mTitle;
		TextView mCreateTime;
		TextView mLatestTime;
		ImageView mThumbnail;
		TextView mStatus;
		TextView mIsRead;
		TextView mContent;
		TextView mStatusStr;
		TextView mBadgeView;
	}

	/**
	 * Status codes compared against MAsk.status; STATUS_READ and STATUS_GOING_ON share the value
	 * 1, and UN_PAY (20) is only written into the hidden status view for unpaid items.
	 */
	public static final int STATUS_UNREAD = 0;
	public static final int STATUS_READ = 1;
	public static final int STATUS_GOING_ON = 1;
	public static final int STATUS_OVER = 2;
	public static final int STATUS_WAITING = 3;
	public static final int STATUS_NO_SCORE = 4;
	public static final int STATUS_IS_REFUND = 6;
	public static final int STATUS_MONEY_BACKING = -2;
	public static final int STATUS_MONEY_BACK_SUCCESS = -3;
	public static final int STATUS_CHANGE_DOCTOR = 10;
	public static final int STATUS_NOPAY_CHANGE = 12;
	public static final int STATUS_SCORE = 5;
	public static final int UN_PAY = 20;
	/**
	 * Reassigned on every getView call; setBadge depends on it pointing at the row being bound.
	 */
	private AskViewHolder holder;

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		if (rowView == null) {
			holder = new AskViewHolder();
			rowView = LayoutInflater.from(context).inflate(R.layout.list_item_ask, null);
			holder.mId = (TextView) rowView.findViewById(R.id.ask_item_id);
			holder.mTitle = (TextView) rowView.findViewById(R.id.ask_item_title);
			holder.mCreateTime = (TextView) rowView.findViewById(R.id.tv_create_time);
			holder.mLatestTime = (TextView) rowView.findViewById(R.id.tv_latest_time);
			holder.mThumbnail = (ImageView) rowView.findViewById(R.id.ask_item_thumbnail);
			holder.mStatusStr = (TextView) rowView.findViewById(R.id.ask_item_status);
			holder.mStatus = (TextView) rowView.findViewById(R.id.status);
			holder.mContent = (TextView) rowView.findViewById(R.id.ask_item_content);
			holder.mIsRead = (TextView) rowView.findViewById(R.id.is_read);
			holder.mBadgeView = (BadgeView) rowView.findViewById(R.id.badge_view);
			rowView.setTag(holder);
		} else {
			holder = (AskViewHolder) rowView.getTag();
		}

		MAsk obj = getItem(position);
		holder.mId.setText(String.valueOf(obj.id));
		// The raw status code and read flag are stored as text in views of the row.
		holder.mStatus.setText(String.valueOf(obj.status));
		holder.mIsRead.setText(String.valueOf(obj.isRead));

		holder.mCreateTime.setText(obj.createTime);
		holder.mLatestTime.setText("最后更新：" + obj.latestTime);
		holder.mContent.setText(obj.content);

		// An isRead of 1 hides the badge; any other value, including 0, shows it.
		setBadge(obj.isRead);

		// Checks run in this order, so a refused or queued item shows that text even if unpaid,
		// while an unpaid item (ispaid false, not null) wins over the read, scored and refund
		// codes and also overwrites the hidden status with UN_PAY.
		if (obj.status == STATUS_NOPAY_CHANGE) {
			holder.mStatusStr.setVisibility(View.VISIBLE);
			holder.mStatusStr.setText("医生拒接");
			holder.mStatusStr.setTextColor(context.getResources().getColor(R.color.priceYellow));
		} else if (obj.status == STATUS_WAITING) {
			holder.mStatusStr.setVisibility(View.VISIBLE);
			// The queue text includes waitNum, so a waitNum of 3 reports three people ahead.
			holder.mStatusStr.setText("排队中，您前面还有" + obj.waitNum + "人");
			holder.mStatusStr.setTextColor(context.getResources().getColor(R.color.priceYellow));
		} else if (obj.ispaid != null && !obj.ispaid) {
			holder.mStatusStr.setTextColor(context.getResources().getColor(R.color.priceYellow));
			holder.mStatusStr.setVisibility(View.VISIBLE);
			holder.mStatusStr.setText("待支付，请您在五分钟内完成支付");
			holder.mStatus.setText(String.valueOf(UN_PAY));
		} else if (obj.status == STATUS_READ) {
			holder.mStatusStr.setVisibility(View.VISIBLE);
			holder.mStatusStr.setText("正在咨询");
			holder.mStatusStr.setTextColor(context.getResources().getColor(R.color.priceYellow));
		} else if (obj.status == STATUS_SCORE) {
			holder.mStatusStr.setVisibility(View.VISIBLE);
			holder.mStatusStr.setText(obj.score + "分");
			holder.mStatusStr.setTextColor(context.getResources().getColor(R.color.grey));
		} else if (obj.status == STATUS_NO_SCORE) {
			holder.mStatusStr.setText("");
			holder.mStatusStr.setTextColor(context.getResources().getColor(R.color.grey));
		} else if (obj.status == STATUS_MONEY_BACKING) {
			holder.mStatusStr.setTextColor(context.getResources().getColor(R.color.btn_blue));
			holder.mStatusStr.setVisibility(View.VISIBLE);
			holder.mStatusStr.setText("退款中");
		} else if (obj.status == STATUS_MONEY_BACK_SUCCESS) {
			holder.mStatusStr.setTextColor(context.getResources().getColor(R.color.btn_blue));
			holder.mStatusStr.setVisibility(View.VISIBLE);
			holder.mStatusStr.setText("退款成功");
		} else {
			holder.mStatusStr.setVisibility(View.VISIBLE);
			holder.mStatusStr.setText("");
		}

		// A null or empty title falls back to the placeholder 无标题.
		if (obj.title != null && !obj.title.equals("")) {
			holder.mTitle.setText(obj.title);
		} else {
			holder.mTitle.setText("无标题");
		}

		return rowView;
	}

	private void setBadge(int isRead) {
		if (isRead == 1) {
			holder.mBadgeView.setVisibility(View.GONE);
		} else {
			holder.mBadgeView.setVisibility(View.VISIBLE);
		}
	}

}
