/*
 * Holds an id and name read as strings from a JSON object; an absent or null key leaves the field
 * null.
 */
package com.ixtalix.wjhealthy.model;

import org.json.JSONObject;

public class MHealthyAnswer {
	public String id;
	public String name;

	public MHealthyAnswer(JSONObject jo) throws Exception {
		if (!jo.isNull("id")) {
			id = jo.getString("id");
		}
		if (!jo.isNull("name")) {
			name = jo.getString("name");
		}
	}
}
