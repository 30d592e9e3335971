/*
 * Message record filled from JSON, where the "message" key becomes content; messageId and isRead
 * are not read from JSON and are left for callers to set.
 */
package com.ixtalix.wjhealthy.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MMessage {
	public String messageId;
	public String content;
	public String time;
	public String title;
	public String extend;
	public int isRead;

	public MMessage() {
	}

	public MMessage(JSONObject jo) throws JSONException {
		if (!jo.isNull("message")) {
			content = jo.getString("message");
		}
		if (!jo.isNull("time")) {
			time = jo.getString("time");
		}
		if (!jo.isNull("title")) {
			title = jo.getString("title");
		}
		if (!jo.isNull("extend")) {
			extend = jo.getString("extend");
		}
	}
}
