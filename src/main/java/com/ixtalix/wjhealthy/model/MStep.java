/*
 * Plain step record; steps, distance and calorie are boxed and may be null, so unboxing them
 * unchecked can throw NullPointerException.
 */
package com.ixtalix.wjhealthy.model;

public class MStep {
	public int id;
	public String date;
	public String userid;
	public Integer steps;
	public Double distance;
	public Double calorie;

	public MStep() {
	}

	public MStep(int id, String date, String userid, Integer steps, Double distance,Double calorie) {
		super();
		this.id = id;
		this.date = date;
		this.userid = userid;
		this.steps = steps;
		this.distance = distance;
		this.calorie = calorie;
	}
}
