// Stands in for the Baidu map SDK's route step with its spoken instruction.
package com.baidu.mapapi.search.core;

public class RouteStep {

	private final String instructions;

	protected RouteStep(String instructions) {
		this.instructions = instructions;
	}

	public String getInstructions() {
		return instructions;
	}
}
