/*
 * Data holder for one body measurement: a date, a user id, the measure and equipment types, and up
 * to two numeric values.
 */
package com.ixtalix.wjhealthy.model;

public class MBody {

	public MBody() {

	}

	/**
	 * The boxed arguments may be null, and so may the fields they set.
	 */
	public MBody(int id, String date, String userid, Integer typeMeasure, Integer typeEquipment, Double value,
			Double value1) {
		this.id = id;
		this.date = date;
		this.userid = userid;
		this.typeMeasure = typeMeasure;
		this.typeEquipment = typeEquipment;
		this.value = value;
		this.value1 = value1;
	}

	public int id;
	public String date;
	public String userid;
	public Integer typeMeasure;
	public Integer typeEquipment;
	public Double value;
	public Double value1;
}
