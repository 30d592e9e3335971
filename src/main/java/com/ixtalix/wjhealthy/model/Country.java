/*
 * Data holder for a country with an id, a name and an untyped child list that starts empty.
 */
package com.ixtalix.wjhealthy.model;

import java.util.ArrayList;
import java.util.List;

public class Country {

	public List<Object> list = new ArrayList<Object>();

	public int id;
	public String name;
}
