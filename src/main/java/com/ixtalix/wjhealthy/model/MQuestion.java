/*
 * Parses a questionnaire header from JSON, where "content" and "introduce" are strings that
 * themselves hold JSON text and are parsed a second time. The rows of the content become MGroup
 * objects, and the introduce text becomes a Description. JSON errors are caught and printed
 * instead of thrown, so a caller may get a partly filled object with no sign of failure.
 */
package com.ixtalix.wjhealthy.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MQuestion implements Serializable {
	private static final long serialVersionUID = 1L;

	public class Description implements Serializable {
		private static final long serialVersionUID = 1L;

		public String title;
		public String left;
		public String right;
		public String[] p;

		public Description(JSONObject jo) {
			try {
				if (!jo.isNull("title")) {
					title = jo.getString("title");
				}
				if (!jo.isNull("left")) {
					left = jo.getString("left");
				}
				if (!jo.isNull("right")) {
					right = jo.getString("right");
				}
				if (!jo.isNull("p")) {
					JSONArray ja = jo.getJSONArray("p");
					// Sized from the array first, so if an element fails, the later slots stay
					// null.
					p = new String[ja.length()];
					for (int i = 0; i < ja.length(); ++i) {
						p[i] = ja.getString(i);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int id;
	public int createTime;
	public int createUserId;
	public boolean hasAnswered;
	public String hospitalCode;
	public String introduce;
	public String name;
	public int state;
	public int updateUserId;
	public int updatedTime;
	/**
	 * Null when "content" is absent; if a row fails to parse, the rows added before it are kept
	 * and the later rows are skipped.
	 */
	public List<MGroup> groups;
	public Description desc;

	public MQuestion(JSONObject jo) {
		try {
			if (!jo.isNull("createTime")) {
				createTime = jo.getInt("createTime");
			}
			if (!jo.isNull("createUserId")) {
				createUserId = jo.getInt("createUserId");
			}
			if (!jo.isNull("hasAnswered")) {
				hasAnswered = jo.getBoolean("hasAnswered");
			}
			if (!jo.isNull("hospitalCode")) {
				hospitalCode = jo.getString("hospitalCode");
			}
			if (!jo.isNull("id")) {
				id = jo.getInt("id");
			}
			// Keeps the raw introduce string, which is also parsed into desc below.
			if (!jo.isNull("introduce")) {
				introduce = jo.getString("introduce");
			}
			if (!jo.isNull("name")) {
				name = jo.getString("name");
			}
			if (!jo.isNull("state")) {
				state = jo.getInt("state");
			}
			if (!jo.isNull("updateUserId")) {
				updateUserId = jo.getInt("updateUserId");
			}

			if (!jo.isNull("content")) {
				String contentStr = jo.getString("content");
				JSONObject content = new JSONObject(contentStr);
				groups = new ArrayList<MGroup>();
				try {
					// Catches any Exception because MGroup declares Exception, so a bad row still
					// lets desc be parsed below. A content string that is not valid JSON instead
					// reaches the outer catch and skips desc.
					final JSONArray ja = content.getJSONArray("rows");
					for (int i = 0; i < ja.length(); ++i) {
						JSONObject jobj = ja.getJSONObject(i);
						groups.add(new MGroup(jobj));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!jo.isNull("introduce")) {
				String introduce = jo.getString("introduce");
				JSONObject jobj = new JSONObject(introduce);
				desc = new Description(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
