/*
 * Builds a survey page group from a JSON object: first the group's own keys, then each entry of
 * its "arr" array as a Question, and inside each Question each "items" entry as an Item. A key is
 * read only when it is present and not JSON null, so an absent key leaves the field at 0, false or
 * null. A value of the wrong type, or an array element that is not an object, throws and aborts
 * the whole group. All three levels are Serializable, so a parsed tree can be stored or passed as
 * one object.
 */
package com.ixtalix.wjhealthy.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String title;
	public String pageId;
	public String rule;
	/**
	 * Starts empty and only grows in the constructor, so it is not null after construction, and
	 * its order follows the JSON array.
	 */
	public List<Question> arr = new ArrayList<Question>();

	public MGroup(JSONObject job) throws Exception {
		if (!job.isNull("id")) {
			id = job.getInt("id");
		}
		if (!job.isNull("title")) {
			title = job.getString("title");
		}
		if (!job.isNull("pageId")) {
			pageId = job.getString("pageId");
		}
		if (!job.isNull("rule")) {
			rule = job.getString("rule");
		}
		if (!job.isNull("arr")) {
			JSONArray ja = job.getJSONArray("arr");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				Question q = new Question(jo);
				arr.add(q);
			}
		}
	}

	public static class Question implements Serializable {
		private static final long serialVersionUID = 1L;

		public int index;
		public int id;
		/**
		 * Read as a number here, whereas the enclosing group reads its own pageId as a string.
		 */
		public int pageId;
		public int type;
		public int group;
		public String prompt;
		public boolean required;
		public String title;
		public List<Item> items = new ArrayList<Item>();
		public String rule;
		public String limit;
		public int next;
		public String row;
		public String column;
		public String disable;

		public Question(JSONObject jo) throws Exception {
			if (!jo.isNull("index")) {
				index = jo.getInt("index");
			}
			if (!jo.isNull("id")) {
				id = jo.getInt("id");
			}
			if (!jo.isNull("next")) {
				next = jo.getInt("next");
			}
			if (!jo.isNull("pageId")) {
				pageId = jo.getInt("pageId");
			}
			if (!jo.isNull("group")) {
				group = jo.getInt("group");
			}
			if (!jo.isNull("prompt")) {
				prompt = jo.getString("prompt");
			}
			if (!jo.isNull("required")) {
				required = jo.getBoolean("required");
			}
			if (!jo.isNull("title")) {
				title = jo.getString("title");
			}
			if (!jo.isNull("limit")) {
				limit = jo.getString("limit");
			}
			if (!jo.isNull("rule")) {
				rule = jo.getString("rule");
			}
			if (!jo.isNull("row")) {
				row = jo.getString("row");
			}
			if (!jo.isNull("column")) {
				column = jo.getString("column");
			}
			if (!jo.isNull("disable")) {
				disable = jo.getString("disable");
			}
			
			if (!jo.isNull("type")) {
				type = jo.getInt("type");		
			}
			// Items are added in array order, so a list index matches the option's position in the
			// JSON.
			if (!jo.isNull("items")) {
				JSONArray ja = jo.getJSONArray("items");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject job = ja.getJSONObject(i);
					Item item = new Item(job);
					items.add(item);
				}
			}
		}

		/**
		 * Answer option of a question; any field missing from the JSON stays 0 or null.
		 */
		public static class Item implements Serializable {
			private static final long serialVersionUID = 1L;

			public int id;
			public String title;
			public int score;
			public int jump;
			public int arrId;
			public String prompt;

			public Item(JSONObject jo) throws Exception {
				if (!jo.isNull("id")) {
					id = jo.getInt("id");
				}
				if (!jo.isNull("jump")) {
					jump = jo.getInt("jump");
				}
				if (!jo.isNull("arrId")) {
					arrId = jo.getInt("arrId");
				}
				if (!jo.isNull("score")) {
					score = jo.getInt("score");
				}
				if (!jo.isNull("title")) {
					title = jo.getString("title");
				}
				if (!jo.isNull("prompt")) {
					prompt = jo.getString("prompt");
				}
			}
		}
	}
}
