/*
 * Parses a satisfaction questionnaire from JSON into a map holding an optional "typeTitle" string
 * and a "question" list of Questions trees. Each Questions node is either a leaf at level 1 with
 * its own fields, or a group whose "descriptions" array is parsed recursively into mList.
 */
package com.ixtalix.wjhealthy.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 满意度调查问卷
 *
 */
public class MStatisfactionResearch {
	public class Questions {
		public String description; /* 描述 */
		public int isFill;
		public int level;  //层级级别
		public String options; /* 可填选项 */
		public String reason; /* 原因 */
		public int statisfactionId; /* Id */
		public List<Questions> mList; //子层级集合
		public String satisfactionGroup;

		public Questions(JSONObject jo) throws JSONException {
			if (!jo.isNull("level")) {
				level = jo.getInt("level");
			}
			// Any level other than 1, including 0 when "level" is absent, is treated as a group.
			// For example, {"level":2,"descriptions":[{"level":1,"description":"x"}]} yields a
			// group whose mList holds one leaf with description "x".
			if (level == 1) {
				getObject(jo);
			} else {
				mList = new ArrayList<Questions>();
				if (!jo.isNull("satisfactionGroup")) {
					satisfactionGroup = jo.getString("satisfactionGroup");
				}
				// Required for group nodes: getJSONArray throws when "descriptions" is missing.
				final JSONArray ja = jo.getJSONArray("descriptions");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject job = ja.getJSONObject(i);
					mList.add(new Questions(job));
				}
			}
		}

		/**
		 * The constructor does not use the return value; this call only fills the leaf's fields.
		 */
		private Questions getObject(JSONObject jo) throws JSONException {
			if (!jo.isNull("description")) {
				description = jo.getString("description");
			}
			if (!jo.isNull("isFill")) {
				isFill = jo.getInt("isFill");
			}
			if (!jo.isNull("level")) {
				level = jo.getInt("level");
			}
			if (!jo.isNull("options")) {
				options = jo.getString("options");
			}
			if (!jo.isNull("reason")) {
				reason = jo.getString("reason");
			}
			if (!jo.isNull("satisfactionId")) {
				statisfactionId = jo.getInt("satisfactionId");
			}
			return this;
		}
	}

	public String id; /* 问卷编号 */
	public String name; /* 问卷标题 */
	public String type; /* 问卷类型 */
	/**
	 * The values have different types (String and List<Questions>), so readers must cast by key.
	 */
	public Map<String, Object> question = new HashMap<String, Object>();

	public MStatisfactionResearch(JSONObject jo) throws JSONException {
		if (!jo.isNull("id")) {
			id = jo.getString("id");
		}
		if (!jo.isNull("name")) {
			name = jo.getString("name");
		}
		if (!jo.isNull("type")) {
			type = jo.getString("type");
		}
		if (!jo.isNull("content")) {
			// Once "content" exists, its "research" object is required.
			final JSONObject job = jo.getJSONObject("content").getJSONObject(
					"research");
			if (!job.isNull("typeTitle")) {
				question.put("typeTitle", job.getString("typeTitle"));
			}
			if (!job.isNull("survey")) {
				final JSONArray ja = job.getJSONArray("survey");
				final List<Questions> list = new ArrayList<Questions>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jobj = ja.getJSONObject(i);
					Questions q = new Questions(jobj);
					list.add(q);
				}
				question.put("question", list);
			}
		}
	}
}
