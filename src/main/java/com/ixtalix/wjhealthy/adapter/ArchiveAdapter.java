/*
 * Shows archive records as rows of list_item_archive and, in report-compare mode, lets the user
 * tick at most two rows for comparison. mChecked holds one flag per item; the constructor seeds it
 * and getCount extends it when items are added, so the first two items start ticked and later ones
 * unticked. mCheckedCount starts at 2 to match those seeded ticks. Both the checkbox click
 * listener and the list's item click listener update it and report the new count through
 * OnCheckedListener. showShortToast shows the limit warning as a custom toast below the title bar.
 */
package com.ixtalix.wjhealthy.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.commontools.ui.BasePopupWindow;
import com.ixtalix.wjhealthy.model.MArchive;
import com.ixtalix.wjhealthy.service.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class ArchiveAdapter extends ArrayAdapter<MArchive> {
	/**
	 * Mode codes for the four-argument constructor; the three-argument constructor uses
	 * FIRST_PAGE_TYPE, in which no checkboxes are shown and mChecked stays null.
	 */
	public static int FIRST_PAGE_TYPE = 1;
	public static int REPORT_COMPARE_TYPE = 2;
	Context context;
	ListView listView;
	private int mType;
	public List<Boolean> mChecked;
	/**
	 * Starts at 2 to match the two items the constructor marks as ticked.
	 */
	private int mCheckedCount = 2;
	private OnCheckedListener listener;

	public void setListener(OnCheckedListener listener)
	{
		this.listener = listener;
	}

	public ArchiveAdapter(Context context, List<MArchive> archiveList, ListView listView) {
		this(context, archiveList, listView, FIRST_PAGE_TYPE);
	}

	public ArchiveAdapter(Context context, List<MArchive> archiveList, ListView listView, int type) {
		super(context, 0, archiveList);
		this.context = context;
		this.listView = listView;
		this.mType = type;
		if(mType == REPORT_COMPARE_TYPE) {
			mChecked = new ArrayList<Boolean>();
			// Indexes 0 and 1 are ticked, so five archives give the flags true, true, false,
			// false, false.
			for(int i=0; i<archiveList.size(); i++) {
				if(i<=1) {
					mChecked.add(true);
				} else {
					mChecked.add(false);
				}
			}
		}
	}

	@Override
	public int getCount() {
		if(mType == REPORT_COMPARE_TYPE) {
			// Appends flags for items added after construction so that mChecked.get(position) in
			// getView stays in range; items already flagged keep their state.
			for(int i=mChecked.size(); i<super.getCount(); i++) {
				if(i<=1) {
					mChecked.add(true);
				} else {
					mChecked.add(false);
				}
			}
		}
		return super.getCount();
	}

	static class ArchiveViewHolder {
		TextView mIdRow;
		TextView mHospitalName;
		TextView mDateFinalExamed;
		ImageView mThumbnail;
		CheckBox mCheckBox;
		ImageView mArrowRight;
		ImageView mExample;
	}

	/**
	 * A single holder field is rebound on every getView call, so the click listeners below work on
	 * the view passed to them rather than on this field.
	 */
	ArchiveViewHolder holder;

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {

		if (rowView == null) {
			holder = new ArchiveViewHolder();
			rowView = LayoutInflater.from(context).inflate(R.layout.list_item_archive, null);
			holder.mIdRow = (TextView) rowView.findViewById(R.id.archive_item_id);
			holder.mHospitalName = (TextView) rowView.findViewById(R.id.archive_item_title);
			holder.mDateFinalExamed = (TextView) rowView.findViewById(R.id.archive_item_time);
			holder.mThumbnail = (ImageView) rowView.findViewById(R.id.archive_item_thumbnail);
			holder.mCheckBox = (CheckBox) rowView.findViewById(R.id.checkbox);
			holder.mArrowRight = (ImageView) rowView.findViewById(R.id.arrow_right);
			holder.mExample = (ImageView) rowView.findViewById(R.id.archive_example);
			rowView.setTag(holder);
		} else {
			holder = (ArchiveViewHolder) rowView.getTag();
		}

		MArchive obj = getItem(position);

		holder.mIdRow.setText(String.valueOf(obj.idRow));
		// The thumbnail view's tag carries the full image address, built from a fixed server
		// prefix plus thumbnailPath.
		holder.mThumbnail.setTag("http://203.0.113.10:8082" + obj.thumbnailPath);
		holder.mHospitalName.setText(obj.hospitalName);
		holder.mDateFinalExamed.setText(obj.dateFinalExamed);

		String path = "http://203.0.113.10:8082" + obj.thumbnailPath;

		// 替代用户
		Boolean replaceUser = UserService.replace();
		// The example marker is hidden only when UserService.replace() is true and
		// Consts.authenticationFlag equals 1; otherwise it is shown.
		if(replaceUser && Consts.authenticationFlag==1){
			holder.mExample.setVisibility(View.INVISIBLE );
		}else
			holder.mExample.setVisibility(View.VISIBLE);

		if (mType == REPORT_COMPARE_TYPE) {
			holder.mArrowRight.setVisibility(View.INVISIBLE);
			holder.mCheckBox.setVisibility(View.VISIBLE);
			// A new listener is attached each time a row is bound, capturing this call's position
			// so the tick is written to the matching mChecked slot.
			holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CheckBox cb = (CheckBox) arg0;
					if(cb.isChecked()) {
						// The checkbox has already toggled when onClick runs, so a new tick first
						// raises the count; with two already ticked it reaches 3, drops back to 2,
						// the box is unticked again and the limit toast is shown.
						mCheckedCount++;
						if(mCheckedCount > 2) {
							mCheckedCount--;
							cb.setChecked(false);
							showShortToast(ArchiveAdapter.this.context.getResources().getString(R.string.compare_tips));
					    } else {
							cb.setChecked(true);
					    }
					} else {
						mCheckedCount--;
					}
					mChecked.set(position, cb.isChecked());
					if(ArchiveAdapter.this.listener != null)
						ArchiveAdapter.this.listener.onChecked(mCheckedCount);
				}
			});
			// Each bind in compare mode sets the list's item click listener again; every instance
			// does the same work.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
					// Row clicks index mChecked with position - 1, so list position 1 maps to item
					// 0; the toggle is done by hand here because the click lands on the row, not
					// on the box.
					if(mChecked.get(position-1)) {
						cb.setChecked(false);
						mCheckedCount--;
					} else {
						mCheckedCount++;
						if(mCheckedCount > 2) {
							mCheckedCount--;
							cb.setChecked(false);
							showShortToast(ArchiveAdapter.this.context.getResources().getString(R.string.compare_tips));
					    } else {
							cb.setChecked(true);
					    }
					}
					mChecked.set(position - 1, cb.isChecked());
					if(ArchiveAdapter.this.listener != null)
						ArchiveAdapter.this.listener.onChecked(mCheckedCount);
				}
			});
			// Restores the stored tick on a possibly recycled checkbox, skipped when no flags
			// exist.
			if(!mChecked.isEmpty()){
			holder.mCheckBox.setChecked(mChecked.get(position));
			}
		}
		return rowView;
	}

	private BasePopupWindow window;

	public interface OnCheckedListener {
		void onChecked(int mCheckedCount);
	}

	/**
	 * Dismisses the popup window on any message it receives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			window.dismiss();
		}
	};
	Timer timer;

	/**
	 * Builds a toast from toast_layout with the given text, stretched to fill its parent and
	 * anchored at the top, offset down by the titlebarHeight dimension so it sits below the title
	 * bar.
	 */
	protected void showShortToast(String content) {
		LayoutInflater mInflater = LayoutInflater.from(App.getContext());
		View view = mInflater.inflate(R.layout.toast_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.pop_view);
		tv.setText(content);
		Toast toast = new Toast(App.getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		view.setLayoutParams(lp);
		toast.setView(view);
		toast.setGravity(Gravity.TOP, 0, (int) App.getContext().getResources().getDimension(R.dimen.titlebarHeight));
		toast.show();
	}

}
