package com.ixtalix.wjhealthy.model;

/**
 * A medication record; fields are filled by name from the server's JSON (JSONUtils).
 */
public class MMedication {
	/**
	 * These names must match the JSON keys, since fields are filled by name.
	 */
	private String courseTreatment;
	private String medicationName;
	private String typeName;
	private String time;

	public String getCourseTreatment() {
		return courseTreatment;
	}

	public String getMedicationName() {
		return medicationName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTime() {
		return time;
	}
}
