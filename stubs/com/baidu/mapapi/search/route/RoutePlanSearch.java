// Stands in for the Baidu map SDK's online route planner: each search finds one route straight from its start to its end.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

public class RoutePlanSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	// Each search answers later on the main thread, as the online search does. A node without a
	// location (no position fix yet) has no route.

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult(known(option.from, option.to)
				? new DrivingRouteLine(option.from.location, option.to.location) : null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult(known(option.from, option.to)
				? new TransitRouteLine(option.from.location, option.to.location) : null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetTransitRouteResult(result);
				}
			}
		});
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult(known(option.from, option.to)
				? new WalkingRouteLine(option.from.location, option.to.location) : null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(result);
				}
			}
		});
		return true;
	}

	/** No more answers go to the listener. */
	public void destroy() {
		listener = null;
	}

	private static boolean known(PlanNode from, PlanNode to) {
		return from != null && from.location != null && to != null && to.location != null;
	}
}
