/*
 * Data holder for a sub-department, with an id and a name.
 */
package com.ixtalix.wjhealthy.model;

public class MDepartmentSub {

	public int subId;
	public String subName;
	
}
