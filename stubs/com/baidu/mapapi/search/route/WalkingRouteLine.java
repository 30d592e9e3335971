// Stands in for the Baidu map SDK's walking route with its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.Arrays;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

	public static class WalkingStep extends RouteStep {
		WalkingStep(String instructions) {
			super(instructions);
		}
	}

	WalkingRouteLine(LatLng start, LatLng end) {
		super(start, end, Arrays.asList(new WalkingStep(leaving(start)), new WalkingStep(arriving(end))));
	}
}
