/*
 * Contract for supplying RecyclerView section headers: a header id for each row position, plus
 * creating and binding a header holder of type T.
 */
package com.ixtalix.wjhealthy.common.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
	long getHeaderId(int position);

	T onCreateHeaderViewHolder(ViewGroup parent);

	void onBindHeaderViewHolder(T viewholder, int position);

}
