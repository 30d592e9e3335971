/*
 * Shows exam archive rows, each with an id, an exam date and a checkbox, and keeps each position's
 * checked state in the public mChecked list so it survives row recycling. The constructor seeds
 * that list with the first entry checked. getCount tops the list up when the adapter holds more
 * items than flags, and getView restores each checkbox from it. A tap on the checkbox or on the
 * row writes the new state back into mChecked.
 */
package com.ixtalix.wjhealthy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.model.MArchive;

import java.util.ArrayList;
import java.util.List;

/**
 *  体检档案列表
 */
public class HealthyAskArchiveAdapter extends ArrayAdapter<MArchive>{
	ArchiveViewHolder holder;
	Context context;
	/**
	 * Indexed by list position; callers read it to find the selected archives.
	 */
	public List<Boolean> mChecked;
	ListView listView;

	public HealthyAskArchiveAdapter(Context context, List<MArchive> archiveList, ListView listView){
		super(context, 0, archiveList);
		this.context = context;
		this.listView = listView;
		mChecked = new ArrayList<Boolean>();
		// For 3 archives this yields [true, false, false, false]: index 0 adds true and then
		// false, so positions 0, 1 and 2 read true, false and false.
		for (int i = 0; i < archiveList.size(); i++) {
			if(i == 0){
				mChecked.add(true);
			}
			mChecked.add(false);
		}
	}

	@Override
	public int getCount() {
		// Adds flags only for items beyond the current list size, so items added after
		// construction get an entry before getView reads it.
		for (int i = mChecked.size(); i < super.getCount(); i++) {
			if(i == 0){
				mChecked.add(true);
			}
			mChecked.add(false);
		}
		return super.getCount();
	}
	

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		if (rowView == null) {
			holder = new ArchiveViewHolder();
			rowView = LayoutInflater.from(context).inflate(
					R.layout.list_item_healthy_archive, null);
			holder.mIdRow = (TextView) rowView.findViewById(R.id.archive_item_id);
			holder.mDateFinalExamed = (TextView) rowView.findViewById(R.id.archive_item_time);
			holder.mCheckBox = (CheckBox) rowView.findViewById(R.id.checkbox);
			rowView.setTag(holder);

		} else {
			holder = (ArchiveViewHolder) rowView.getTag();
		}
		MArchive obj = getItem(position);
		holder.mIdRow.setText(String.valueOf(obj.idRow));
		holder.mDateFinalExamed.setText(obj.dateFinalExamed);
		holder.mCheckBox.setVisibility(View.VISIBLE);
		
		// The listener is replaced on each bind so it captures this call's position; otherwise a
		// recycled checkbox would write to the slot of the row it last showed.
		holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v;
				mChecked.set(position, cb.isChecked());
			}
		});
		
		// Set on the whole ListView during every bind, so the most recent one handles all row
		// taps, using the position the ListView passes in.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				CheckBox cb = (CheckBox)view.findViewById(R.id.checkbox);
	            // Flips the stored state for the tapped row and mirrors it onto that row's
	            // checkbox.
	            if (mChecked.get(position))
	            {
	            		cb.setChecked(false);
	            }
	            else
	            {	
	            		cb.setChecked(true);
	            }
	            mChecked.set(position, cb.isChecked());
			}
		});

		// Applied last, so a recycled row shows this position's flag rather than the previous
		// row's.
		if(!mChecked.isEmpty()){
			holder.mCheckBox.setChecked(mChecked.get(position));
		}
		return rowView;
	}
	
	

	static class ArchiveViewHolder {
		TextView mIdRow;
		TextView mDateFinalExamed;
		CheckBox mCheckBox;
	}
}
