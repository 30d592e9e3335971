// Stands in for the support library's RecyclerView, only as the owner of ViewHolder (a type bound).
package android.support.v7.widget;

import android.view.View;

public class RecyclerView {

	public static abstract class ViewHolder {

		public final View itemView;

		public ViewHolder(View itemView) {
			// A null itemView is kept here; RecyclerView itself throws IllegalArgumentException.
			this.itemView = itemView;
		}
	}
}
