// Stands in for the Baidu map SDK's map controller: it keeps the overlays, the location data and the map centre it is given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private MyLocationData locationData;
	private LatLng center;
	private OnMarkerClickListener markerClickListener;

	public Overlay addOverlay(OverlayOptions options) {
		overlays.add(options);
		return options instanceof MarkerOptions ? new Marker() : new Overlay();
	}

	public void clear() {
		overlays.clear();
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		center = update.target;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		// This listener is never called here; the real map calls it on marker taps.
		markerClickListener = listener;
	}
}
