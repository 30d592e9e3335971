/*
 * Data holder for a disease, with an id, a name and an untyped list of departments.
 */
package com.ixtalix.wjhealthy.model;

import java.util.List;

public class MDisease {

	public int  disId;
	public String disName;
	public List<Object> departmentList;
}
