// Stands in for the Baidu map SDK's planned route: start, end and steps.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.Locale;

public class RouteLine<T extends RouteStep> {

	private final RouteNode starting;
	private final RouteNode terminal;
	private final List<T> steps;

	protected RouteLine(LatLng start, LatLng end, List<T> steps) {
		starting = new RouteNode(start);
		terminal = new RouteNode(end);
		this.steps = steps;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public List<T> getAllStep() {
		return steps;
	}

	/** The plain instruction of a route's first step. */
	protected static String leaving(LatLng start) {
		return "从" + place(start) + "出发";
	}

	/** The plain instruction of a route's last step. */
	protected static String arriving(LatLng end) {
		return "到达" + place(end);
	}

	private static String place(LatLng p) {
		return String.format(Locale.US, "(%.5f, %.5f)", p.latitude, p.longitude);
	}
}
