// Stands in for the Baidu map SDK's driving route with its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.Arrays;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

	public static class DrivingStep extends RouteStep {
		DrivingStep(String instructions) {
			super(instructions);
		}
	}

	DrivingRouteLine(LatLng start, LatLng end) {
		super(start, end, Arrays.asList(new DrivingStep(leaving(start)), new DrivingStep(arriving(end))));
	}
}
