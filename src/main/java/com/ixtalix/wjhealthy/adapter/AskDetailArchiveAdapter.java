/*
 * Lists archive records in the ask-detail screen, one row per MArchive, showing its row id,
 * hospital name and final exam date. getView inflates list_item_archive_ask_detail only for new
 * rows and keeps their views in an ArchiveViewHolder on the row's tag. showShortToast shows the
 * toast_layout view at the top of the screen, pushed down by the title bar height.
 */
package com.ixtalix.wjhealthy.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.model.MArchive;

import java.util.List;

/**
 *  详情界面的存档数据列表
 *
 */
public class AskDetailArchiveAdapter extends ArrayAdapter<Object>  {
	Context context;
	/**
	 * Points at the holder of whichever row getView bound last and is reassigned on each call.
	 */
	ArchiveViewHolder holder;
	ListView listView;
	public AskDetailArchiveAdapter(Context context,
									List<Object> archiveList,ListView listView) {
		// Resource id 0 is passed because getView inflates its own layout and never uses one from
		// ArrayAdapter.
		super(context, 0, archiveList);
		this.context = context;
		this.listView = listView;
	}


	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		if (rowView == null) {
			holder = new ArchiveViewHolder();
			rowView = LayoutInflater.from(context).inflate(R.layout.list_item_archive_ask_detail, null);
			/*设置相关控件*/
			holder.mIdRow= (TextView) rowView.findViewById(R.id.archive_item_id);
			holder.mHospitalName=(TextView) rowView.findViewById(R.id.archive_item_title);
			holder.mDateFinalExamed= (TextView) rowView.findViewById(R.id.archive_item_time);
			holder.mThumbnail=(ImageView) rowView.findViewById(R.id.archive_item_thumbnail);
			holder.mCheckBox=(CheckBox) rowView.findViewById(R.id.checkbox);
			rowView.setTag(holder);
		} else {
			holder = (ArchiveViewHolder) rowView.getTag();
		}
		// Every item must be an MArchive; any other object in the list throws ClassCastException
		// here.
		MArchive obj=(MArchive) getItem(position);

		// String.valueOf makes a numeric id show as text instead of being looked up as a string
		// resource id.
		holder.mIdRow.setText(String.valueOf(obj.idRow));
		holder.mHospitalName.setText(obj.hospitalName);
		holder.mDateFinalExamed.setText(obj.dateFinalExamed);
		return rowView;
	}


	static class ArchiveViewHolder {
		TextView mIdRow;
	 	TextView mHospitalName;
		ImageView mThumbnail;
		TextView mExamUserId;
		TextView mDateFinalExamed;
		CheckBox mCheckBox;
	}


	protected void showShortToast(String text) {
		View view = LayoutInflater.from(App.getContext()).inflate(
				R.layout.toast_layout, null);
		Toast toast = new Toast(App.getContext());
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		toast.setView(view);
		// The y offset is the titlebarHeight dimension in pixels, truncated to int, so the toast
		// sits just below the title bar.
		toast.setGravity(Gravity.TOP, 0, (int) App
				.getContext().getResources().getDimension(R.dimen.titlebarHeight));
		toast.show();
	}
}
