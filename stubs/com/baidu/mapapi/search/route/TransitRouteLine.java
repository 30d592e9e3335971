// Stands in for the Baidu map SDK's transit route with its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.Arrays;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

	public static class TransitStep extends RouteStep {
		TransitStep(String instructions) {
			super(instructions);
		}
	}

	TransitRouteLine(LatLng start, LatLng end) {
		super(start, end, Arrays.asList(new TransitStep(leaving(start)), new TransitStep(arriving(end))));
	}
}
