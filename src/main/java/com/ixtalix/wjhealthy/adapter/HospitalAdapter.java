/*
 * Supplies wheel picker labels from an array of any element type. getItemText uses CharSequence
 * items as they are and reads the name field of MCity, Country and Hospital items. getItemsCount
 * reports the array length.
 */
package com.ixtalix.wjhealthy.adapter;

import android.content.Context;

import com.ixtalix.wjhealthy.commontools.ui.wheelview.adapter.AbstractWheelTextAdapter;
import com.ixtalix.wjhealthy.model.Country;
import com.ixtalix.wjhealthy.model.Hospital;
import com.ixtalix.wjhealthy.model.MCity;

public class HospitalAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;
	
	public HospitalAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		// An index outside the array returns null, and so does an item of any other type.
		if (index >= 0 && index < items.length) {
			 T item = items[index];

			CharSequence result = null;
			if (item instanceof CharSequence) {
				result = (CharSequence) item;
			} else if (item instanceof MCity) {
				MCity city = (MCity) item;
				result = city.name;
			} else if (item instanceof Country) {
				Country country = (Country) item;
				result = country.name;
			} else if (item instanceof Hospital) {
				Hospital hospital = (Hospital) item;
				result = hospital.name;
			}
			return result;
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// A null array counts as zero items.
		return items == null ? 0 : items.length;
	}

}
