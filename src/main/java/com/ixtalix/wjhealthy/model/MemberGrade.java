/*
 * Plain membership grade record with public fields and no parsing.
 */
package com.ixtalix.wjhealthy.model;

public class MemberGrade {
	public int id;
	public String name;
	public int monthPrice;
	public String discount;
	public String description;
}
