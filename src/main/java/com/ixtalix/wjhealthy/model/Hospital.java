/*
 * A hospital record built from JSON. Each of id, name, code and status is read only when its key
 * is present and not null; otherwise the field keeps its Java default.
 */
package com.ixtalix.wjhealthy.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Hospital {

	public int id;
	public String name;
	public String code;
	public boolean status;

	/**
	 * Throws JSONException when a present value has the wrong type.
	 */
	public Hospital(JSONObject json) throws JSONException {
		if (!json.isNull("id")) {
			this.id = json.getInt("id");
		}
		if (!json.isNull("name")) {
			this.name = json.getString("name");
		}
		if (!json.isNull("code")) {
			this.code = json.getString("code");
		}
		if (!json.isNull("status")) {
			this.status = json.getBoolean("status");
		}

	}

	public Hospital() {
	}
}
