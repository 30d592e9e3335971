/*
 * Plain id and name pair; title is not set by either constructor.
 */
package com.ixtalix.wjhealthy.model;

public class MSimpleModel {
	public int id;
	public String name;
	public String title;
	
	public MSimpleModel() {
	}

	public MSimpleModel(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
