/*
 * Data holder for a department with an id, a name and an untyped list of sub-entries.
 */
package com.ixtalix.wjhealthy.model;

import java.util.List;

public class MDepartment {

	public int deptId;
	public String deptName;
	public List<Object> subList;
	
}
