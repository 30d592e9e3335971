// Stands in for the Baidu map demo's route overlay base: it marks a route's start and end on the map.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

	private final BaiduMap map;
	protected RouteLine<?> route;

	public OverlayManager(BaiduMap map) {
		this.map = map;
	}

	public void addToMap() {
		if (route != null) {
			map.addOverlay(new MarkerOptions().position(route.getStarting().getLocation()));
			map.addOverlay(new MarkerOptions().position(route.getTerminal().getLocation()));
		}
	}

	/** Centres the map between the route's start and end. */
	public void zoomToSpan() {
		if (route != null) {
			LatLng a = route.getStarting().getLocation();
			LatLng b = route.getTerminal().getLocation();
			// The zoom level stays as it is; the real zoomToSpan also zooms to fit the route.
			map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
					(a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2)));
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
