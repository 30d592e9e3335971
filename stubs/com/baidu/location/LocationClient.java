// Stands in for the Baidu location SDK's client: it reports, on the main thread, the position that the system
// properties wjhealthy.latitude and wjhealthy.longitude give, in the city that wjhealthy.city names.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/** Reports a fix and, with a scan span of at least a second, the next one a span later. */
	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			report();
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for one more fix at once. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				report();
			}
		});
		return 0;
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	private void report() {
		if (!started) {
			return;
		}
		BDLocation location = new BDLocation(
				Double.parseDouble(System.getProperty("wjhealthy.latitude", "30.657")),
				Double.parseDouble(System.getProperty("wjhealthy.longitude", "104.066")), 30f,
				option.needAddress ? System.getProperty("wjhealthy.city", "成都市") : null);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(location);
		}
	}
}
