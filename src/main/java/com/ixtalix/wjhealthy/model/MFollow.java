/*
 * Data holder for a follow-up plan: the department, disease, date range, frequency and unit,
 * doctor, and next date.
 */
package com.ixtalix.wjhealthy.model;

public class MFollow {

	public Integer id;
	public String name;
	public Integer deptId;
	public String deptName;
	public String disease;
	public String startDate;
	public String endDate;
	public String freqUnit;
	public String freq;
	public String doctor;
	public String nextDate;
}
